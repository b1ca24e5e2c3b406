/*
 * Playback state: start and stop set isPlaying and dispatch events, the presentation time
 * dispatches on every write, and durationInNano is computed from the composition's clips on each
 * read.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.CompositionPart
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The video's playback. The renderer, which is not part of this module, reports the shown frame's
 * time in resultFramePresentationTimeInNano.
 */
class VideoState : ImglyState() {
    var isPlaying = false
        private set

    var resultFramePresentationTimeInNano = 0L
        set(value) {
            field = value
            // Fires even when the new value equals the old one.
            dispatchEvent("VideoState.PRESENTATION_TIME")
        }

    /**
     * The clips' total, or the loaded video's while there is no clip.
     */
    val durationInNano: Long
        get() {
            val videos = stateHandler!![VideoCompositionSettings::class].videos
            // Needs a bound handler; two clips of 2000 ms and 500 ms give 2_500_000_000.
            return if (videos.isEmpty()) stateHandler!![LoadState::class].videoSource?.durationInNano ?: 0L
            else videos.sumOf { it.videoSource.durationInNano }
        }

    var selectedPart: CompositionPart? = null

    fun startVideo() {
        isPlaying = true
        dispatchEvent("VideoState.VIDEO_START")
    }

    fun stopVideo() {
        isPlaying = false
        dispatchEvent("VideoState.VIDEO_STOP")
    }
}
