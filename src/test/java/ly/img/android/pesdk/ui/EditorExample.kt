/*
 * Fakes the metadata that Robolectric's retriever returns for one file uri, so the editor treats
 * it as a video. It then opens EditorActivity on that uri with ACTION_EDIT and walks the content
 * view recursively, one line per visible view.
 */
package ly.img.android.pesdk.ui

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ly.img.android.pesdk.ui.activity.EditorActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * Starts the editor as an app would, with a 90 s video, and prints what the screen shows.
 * Run it with: mvn -B test -Dtest=EditorExample
 */
@RunWith(RobolectricTestRunner::class)
class EditorExample {
    @Test
    fun start() {
        val video = Uri.parse("file:///sdcard/Movies/holiday.mp4")
        val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), video)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes")
        // Duration metadata is in milliseconds.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "90000")

        // setup takes the activity through create, start and resume; idling the main looper then
        // runs what the editor posted.
        val activity = Robolectric.buildActivity(EditorActivity::class.java, Intent(Intent.ACTION_EDIT, video)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        show(activity.findViewById<View>(android.R.id.content)!!, "")
    }

    private fun show(view: View, indent: String) {
        // Invisible and gone views are left out together with their whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Ids of 0 or below, such as NO_ID, have no resource name and are not printed.
        val id = if (view.id > 0) " #" + view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}$id$text ${view.width}x${view.height}")
        // Each level of children is indented by two more spaces.
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it), "$indent  ") }
    }
}
