/*
 * Drives the video composition tool panel: it binds time labels and a trim slider, wires a quick
 * option list to playback and local undo/redo, and slides the panel in or out as the tool stack
 * changes. State objects are read once from the StateHandler, and views are bound in preAttach and
 * onAttached. Events then drive the panel: history, mute and playback events refresh the toggles,
 * trim and composition edits save a local history entry, and presentation-time and trim events
 * rewrite the time labels.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import androidx.annotation.MainThread
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.video_composition.R
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews
import kotlin.math.floor

/**
 * The panel keeps the editor open while there is nothing to compose, and uses its own history
 * level for undo and redo.
 */
open class VideoCompositionToolPanel @Keep constructor(
    stateHandler: StateHandler
) : AbstractToolPanel(stateHandler) {

    /**
     * These state objects are looked up once when the panel is built, and every handler below
     * reads them.
     */
    private val videoComposition = stateHandler[VideoCompositionSettings::class]
    private val trimSettings = stateHandler[TrimSettings::class]
    private val videoState = stateHandler[VideoState::class]
    private val loadState = stateHandler[LoadState::class]
    private val uiConfig = stateHandler[UiConfigComposition::class]

    /**
     * Both labels are bound in preAttach and stay null if the layout lacks them; updateTimeViews
     * skips any that are null.
     */
    private var currentTimeTextView: TextView? = null
    private var durationTextView: TextView? = null

    private var trimView: TrimSlider? = null

    /**
     * This list is filled in onAttached and read again by onMenuChanged, which does nothing while
     * it is null.
     */
    private var quickOptionList: ArrayList<OptionItem>? = null
    private var quickListAdapter: DataSourceListAdapter? = null
    /**
     * This holds the last visibility animator so the next visibility change can cancel it before
     * starting its own.
     */
    private var visibilityAnimationSet: Animator? = null

    override val historySettings: Nothing? get() = null
    /**
     * Level 1 is the history level used by saveLocalState, undoLocalState and redoLocalState, and
     * by the hasUndoState and hasRedoState checks.
     */
    override val historyLevel: Int get() = 1

    protected override val layoutResource: Int get() = LAYOUT

    final override fun feature(): Feature = Feature.COMPOSITION

    override fun isCancelable(): Boolean = false

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)

        durationTextView = view.findViewById(ly.img.android.pesdk.ui.video_trim.R.id.duration)
        currentTimeTextView = view.findViewById(ly.img.android.pesdk.ui.video_trim.R.id.currentTime)

        // The trim slider defaults to advanced information mode unless its theme sets that
        // attribute.
        trimView = view.findViewById<TrimSlider>(R.id.trimSlider)?.apply {
            themeReader.setDefaultValue(ly.img.android.pesdk.ui.video_trim.R.styleable.TrimSlider_advancedInformationMode, true)
        }
    }

    /**
     * The read lock is held while the video list is checked, and the finally block releases it
     * even though the return happens inside the try.
     */
    override fun canDetach(): Boolean {
        videoComposition.acquirePartListReadLock()
        try {
            // Detaching is blocked only when the composition has no videos and the loaded source
            // is of the EMPTY type; either condition alone still allows it.
            return !(videoComposition.videos.isEmpty() &&
                    loadState.videoSource?.sourceType == VideoSource.SOURCE_TYPE.EMPTY)
        } finally {
            videoComposition.releasePartListReadLock()
        }
    }

    override fun onDetachPrevented(isCancel: Boolean?) {
        super.onDetachPrevented(isCancel)
        // A blocked detach is passed on as a close click on the menu, so the editor handles it as
        // a request to close.
        stateHandler[UiStateMenu::class].notifyCloseClicked()
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        // If the layout has no quick option list, no adapter is set up and the toggles never
        // refresh.
        panelView.findViewById<HorizontalListView>(R.id.quickOptionList)?.apply {
            quickOptionList = createQuickOptionList()
            quickListAdapter = DataSourceListAdapter().apply {
                setData(quickOptionList)
                setOnItemClickListener { item ->
                    when ((item as? OptionItem)?.id ?: -1) {
                        OPTION_PLAY_PAUSE -> {
                            if (videoState.isPlaying) {
                                videoState.stopVideo()
                            } else {
                                videoState.startVideo()
                            }
                        }
                        OPTION_UNDO -> undoLocalState()
                        OPTION_REDO -> redoLocalState()
                    }
                }
            }.also {
                setAdapter(it)
            }
        }
    }

    /**
     * Subclasses can override this to supply a different set of quick options; the default takes
     * the list from the composition UI config.
     */
    protected open fun createQuickOptionList(): ArrayList<OptionItem> {
        return uiConfig.quickOptionList
    }

    @MainThread
    @OnEvent(value = ["UiStateMenu.TOOL_STACK_CHANGED"], ignoreReverts = true, doInitCall = false)
    fun onUpdateVisibility(menu: UiStateMenu) {
        // Without a tool view there is nothing to animate.
        val view = toolView ?: return
        // Cancelling first stops a running show or exit animation from fighting the new one.
        visibilityAnimationSet?.cancel()

        visibilityAnimationSet = if (menu.currentTool == this)
            createShowAnimator(view)
        else
            createExitAnimator(view)

        visibilityAnimationSet?.start()
    }

    @MainThread
    @OnEvent(value = [
        "HistoryState.UNDO",
        "HistoryState.REDO",
        "HistoryState.HISTORY_CREATED",
        "TrimSettings.MUTE_STATE",
        "VideoState.VIDEO_START",
        "VideoState.VIDEO_STOP"])
    /**
     * Every listed event can change the play state or the undo and redo availability, so all of
     * them rebuild the toggle states.
     */
    protected open fun onMenuChanged(historyState: HistoryState) {
        quickOptionList?.forEach {
            if (it is ToggleOption) {
                // Every ToggleOption gets a fresh value: play/pause is always enabled and toggled on
                // only while playing, and undo/redo are enabled only when history level 1 has a
                // state to go to. Any other toggle ends up disabled.
                it.toggled = it.id == OPTION_PLAY_PAUSE && videoState.isPlaying
                it.enabled = it.id == OPTION_PLAY_PAUSE
                        || (it.id == OPTION_UNDO && historyState.hasUndoState(historyLevel))
                        || (it.id == OPTION_REDO && historyState.hasRedoState(historyLevel))
                // Each changed item is redrawn on its own instead of the whole list being
                // reloaded.
                quickListAdapter?.invalidateItem(it)
            }
        }
    }

    @OnEvent(value = [
        "TrimSettings.START_TIME",
        "TrimSettings.END_TIME",
        "VideoCompositionSettings.VIDEO_START_TIME",
        "VideoCompositionSettings.VIDEO_LIST_CHANGED"], ignoreReverts = true, doInitCall = false,
        triggerDelay = 100)
    /**
     * The annotation delays this call with a triggerDelay of 100, so one trim or composition edit
     * can raise several of these events before a local history entry is saved.
     */
    open fun createHistoryEntry() {
        saveLocalState()
    }

    @MainThread
    @OnEvent(value = [
        "VideoState.PRESENTATION_TIME",
        "TrimSettings.START_TIME",
        "TrimSettings.END_TIME"])
    open fun updateTimeViews() {
        val presentationTime = butMin(videoState.resultFramePresentationTimeInNano, 0L)
        // A negative trim end means no end was set, so the full video duration is used.
        val presentationEnd = if (trimSettings.endTimeInNanoseconds < 0) videoState.durationInNano
        else trimSettings.endTimeInNanoseconds
        // The duration is measured from the trim start, so trimming changes the shown duration but
        // not the current time.
        val presentationDuration = butMin(presentationEnd - trimSettings.startTimeInNanoseconds, 0L)

        currentTimeTextView?.apply {
            // For example, 125.7E9 ns gives 125 whole seconds, then floor(125 / 60) = 2 minutes
            // and 125 - 120 = 5 seconds, and both go to the format string.
            val secondsTotal = (presentationTime / 1E9).toLong()
            val minutes = floor(secondsTotal / 60.0f).toLong()
            val seconds = (secondsTotal - minutes * 60.0f).toLong()
            text = resources.getString(ly.img.android.pesdk.ui.video_trim.R.string.vesdk_trim_current_time, minutes, seconds)
        }
        durationTextView?.apply {
            val secondsTotal = (presentationDuration / 1E9).toLong()
            val minutes = floor(secondsTotal / 60.0f).toLong()
            val seconds = (secondsTotal - minutes * 60.0f).toLong()
            text = resources.getString(ly.img.android.pesdk.ui.video_trim.R.string.vesdk_trim_duration, minutes, seconds)
        }
    }

    /**
     * Detaching does no cleanup here, and the base class version is not called.
     */
    protected override fun onDetached() {}

    protected open fun createShowAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            val alpha = ObjectAnimator.ofFloat(panelView, "alpha", 0.0f, 1.0f)
            // The panel starts shifted down by its own height and moves back to 0 while it fades
            // in.
            val translation = ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0.0f)

            playTogether(alpha, translation)
            addListener(SetHardwareAnimatedViews(panelView))
            // When composition is the only tool, the panel appears at once instead of over 300 ms.
            duration = if (stateHandler[UiStateMenu::class].singleToolId == TOOL_ID) 0 else 300
        }
    }

    protected open fun createExitAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            val alpha = ObjectAnimator.ofFloat(panelView, "alpha", 1.0f, 0.0f)
            // The exit animation mirrors the show animation. It slides down by the view's height
            // while fading out, over 600 ms in every case.
            val translation = ObjectAnimator.ofFloat(panelView, "translationY", 0.0f, panelView.height.toFloat())

            playTogether(alpha, translation)
            addListener(SetHardwareAnimatedViews(panelView))
            duration = 600
        }
    }

    companion object {
        private val LAYOUT = R.layout.imgly_panel_tool_video_composition
        /**
         * TOOL_ID is compared with the menu's singleToolId, and the option constants must match
         * the ids of the OptionItems in the quick list.
         */
        const val TOOL_ID = "imgly_tool_composition"
        const val OPTION_PLAY_PAUSE = 0
        private const val OPTION_UNDO = 1
        private const val OPTION_REDO = 2
    }
}
