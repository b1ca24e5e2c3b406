/*
 * Wraps a video Uri and reads its metadata and frames through a fresh MediaMetadataRetriever for
 * each query; a null Uri maps to the one shared EMPTY instance.
 */
package ly.img.android.pesdk.backend.decoder

import android.media.MediaMetadataRetriever
import android.net.Uri
import ly.img.android.PESDK

/**
 * A video, read through the device's media retriever; EMPTY stands for no video.
 */
class VideoSource private constructor(private val uri: Uri?) {

    enum class SOURCE_TYPE { EMPTY, URI }

    val sourceType: SOURCE_TYPE get() = if (uri == null) SOURCE_TYPE.EMPTY else SOURCE_TYPE.URI

    /**
     * The retriever reports duration in milliseconds, so "1500" becomes 1_500_000_000; a missing
     * or non-numeric answer gives 0. The value is computed once, on first read.
     */
    val durationInNano: Long by lazy {
        (retrieve { extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() } ?: 0L) * 1_000_000L
    }

    /**
     * The first frame of the video.
     */
    fun getThumbnailImageSource(): ImageSource = ImageSource(0, uri)

    /**
     * Asks the media retriever about this video; null when it has no answer or fails.
     */
    fun <T> retrieve(block: MediaMetadataRetriever.() -> T?): T? = try {
        // use releases the retriever after the block, also when the block throws.
        MediaMetadataRetriever().use {
            it.setDataSource(PESDK.getAppContext(), uri)
            it.block()
        }
    } catch (e: Exception) {
        null
    }

    companion object {
        @JvmField
        val EMPTY = VideoSource(null)

        @JvmStatic
        fun create(uri: Uri?): VideoSource = if (uri == null) EMPTY else VideoSource(uri)
    }
}
