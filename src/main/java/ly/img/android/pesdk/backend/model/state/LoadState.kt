/*
 * Set by EditorActivity; VideoState falls back to its duration while the composition has no clips.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * What the editor was started with.
 */
class LoadState : ImglyState() {
    var videoSource: VideoSource? = null
}
