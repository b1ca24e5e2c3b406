/*
 * Sorts a Uri into VIDEO or UNKNOWN; each check opens a new media retriever on the Uri through
 * VideoSource.retrieve and compares its has-video answer with "yes".
 */
package ly.img.android

import android.media.MediaMetadataRetriever
import android.net.Uri
import ly.img.android.pesdk.backend.decoder.VideoSource

enum class SourceType {
    VIDEO, UNKNOWN;

    companion object {
        /**
         * VIDEO when the media retriever finds a video track in the source, UNKNOWN otherwise or on
         * any failure.
         */
        @JvmStatic
        fun detectTypeSafe(uri: Uri): SourceType =
            if (VideoSource.create(uri).retrieve { extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) } == "yes") VIDEO else UNKNOWN
    }
}
