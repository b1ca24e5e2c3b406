/*
 * Fills its quick option row from UiConfigComposition and reacts to clicks: play/pause toggles
 * playback, and delete removes the selected clip and then closes the panel through the back path.
 * On history, trim and playback events, it redraws the toggle options so that only play/pause is
 * enabled and only it shows as pressed, and only while playing.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.annotation.MainThread
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.video_trim.R
import ly.img.android.pesdk.ui.widgets.HorizontalListView

/**
 * The trim sub-tool of the composition: the selected clip can be deleted here. Its time views and
 * trim slider are those of the composition tool; its quick options are its own.
 */
class VideoCompositionTrimToolPanel @Keep constructor(
    stateHandler: StateHandler
) : VideoCompositionToolPanel(stateHandler) {

    /**
     * Fetched once at construction; the handler keeps one instance per class, so these stay the
     * shared models.
     */
    private val videoState = stateHandler[VideoState::class]
    private val quickOptionList = stateHandler[UiConfigComposition::class].quickOptionListTrimView
    private val quickListAdapter = DataSourceListAdapter()

    override val layoutResource: Int get() = R.layout.imgly_panel_tool_video_composition_trim

    /**
     * Always true, so a back press always closes this panel when it is on top.
     */
    override fun canDetach(): Boolean = true

    override fun onAttached(context: Context, panelView: View) {
        (panelView.findViewById<View>(R.id.quickOptionList) as HorizontalListView).adapter = quickListAdapter.apply {
            setData(quickOptionList)
            setOnItemClickListener { item ->
                when ((item as? OptionItem)?.id) {
                    OPTION_PLAY_PAUSE -> if (videoState.isPlaying) videoState.stopVideo() else videoState.startVideo()
                    OPTION_DELETE -> {
                        // With no selected clip, nothing is removed, but the panel still closes.
                        videoState.selectedPart?.let { stateHandler[VideoCompositionSettings::class].removeCompositionPart(it) }
                        stateHandler[UiStateMenu::class].notifyBackPressed()
                    }
                }
            }
        }
    }

    @MainThread
    @OnEvent(value = [
        "HistoryState.UNDO",
        "HistoryState.REDO",
        "HistoryState.HISTORY_CREATED",
        "TrimSettings.MUTE_STATE",
        "VideoState.VIDEO_START",
        "VideoState.VIDEO_STOP"])
    override fun onMenuChanged(historyState: HistoryState) {
        quickOptionList.forEach {
            if (it is ToggleOption) {
                // Play/pause shows as pressed only while playing, and every other toggle option is
                // disabled.
                it.toggled = it.id == OPTION_PLAY_PAUSE && videoState.isPlaying
                it.enabled = it.id == OPTION_PLAY_PAUSE
                // The adapter holds these same objects, so their rows are rebound to show the new
                // flags.
                quickListAdapter.invalidateItem(it)
            }
        }
    }

    companion object {
        /**
         * openSubTool matches this id to create the panel.
         */
        const val TOOL_ID = "imgly_tool_composition_trim"
        /**
         * Compared against the OptionItem.id of the clicked item.
         */
        const val OPTION_PLAY_PAUSE = 2
        const val OPTION_DELETE = 3
    }
}
