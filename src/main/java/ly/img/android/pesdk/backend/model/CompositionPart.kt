/*
 * Clips of a composition; each holds its video source, and VideoPart builds one from a Uri.
 */
package ly.img.android.pesdk.backend.model

import android.net.Uri
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * One clip of the composition.
 */
open class CompositionPart(val videoSource: VideoSource)

class VideoPart(uri: Uri) : CompositionPart(VideoSource.create(uri))
