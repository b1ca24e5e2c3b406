/*
 * Turns a web uri into a local file copy, so later code can read it as a file.
 */
package ly.img.android.pesdk.utils

import android.net.Uri
import java.io.File
import java.net.URL
import ly.img.android.PESDK
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

object DownloadUtils {

    /**
     * Copies an http or https source into the app's cache and returns the copy's file uri; any other
     * uri is returned as it is. Blocks while it downloads: call it off the main thread.
     */
    @JvmStatic
    fun downloadIfNeeded(stateHandler: StateHandler, uri: Uri): Uri {
        if (uri.scheme != "http" && uri.scheme != "https") return uri
        // The cache file name is the whole uri percent-encoded, so each url has one cache file,
        // and a later call overwrites it.
        val file = File(PESDK.getAppContext().cacheDir, Uri.encode(uri.toString()))
        URL(uri.toString()).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        return Uri.fromFile(file)
    }
}
