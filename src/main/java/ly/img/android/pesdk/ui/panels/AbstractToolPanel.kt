/*
 * A panel inflates its layout into a container on attach, registers for events and, the first time
 * a history level is used, saves a baseline snapshot; detach undoes these steps in reverse. The
 * local history methods forward to HistoryState at historyLevel.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * A tool of the editor: a view, shown while the tool is open, and a local history.
 */
abstract class AbstractToolPanel(val stateHandler: StateHandler) {

    /**
     * The settings that the local history saves; null: all settings.
     */
    open val historySettings: List<Class<out ImglySettings>>? get() = null
    /**
     * All panels share level 0 unless they override this.
     */
    open val historyLevel: Int get() = 0
    protected abstract val layoutResource: Int

    var toolView: View? = null
        private set

    private val historyState get() = stateHandler[HistoryState::class]

    abstract fun feature(): Feature

    open fun isCancelable(): Boolean = true

    open fun preAttach(context: Context?, view: View) {}

    open fun onAttached(context: Context, panelView: View) {}

    open fun canDetach(): Boolean = true

    open fun onDetachPrevented(isCancel: Boolean?) {}

    protected abstract fun onDetached()

    fun attach(container: ViewGroup) {
        val view = LayoutInflater.from(container.context).inflate(layoutResource, container, false)
        preAttach(container.context, view)
        container.addView(view)
        toolView = view
        // toolView is set first, so the init call run during registration can reach the view.
        stateHandler.registerSettingsEventListener(this)
        onAttached(container.context, view)
        // The baseline lets the first undo return to the state the tool opened with.
        if (!historyState.hasState(historyLevel)) saveLocalState()
    }

    fun detach() {
        // Unregistered first, so no events reach the panel while it is torn down.
        stateHandler.unregisterSettingsEventListener(this)
        onDetached()
        (toolView?.parent as ViewGroup?)?.removeView(toolView)
        toolView = null
    }

    /**
     * Classes listed in historySettings are created if they are not yet bound.
     */
    fun saveLocalState() = historyState.save(historyLevel, historySettings?.map { stateHandler.getStateModel(it) } ?: stateHandler.settings)

    fun undoLocalState() = historyState.undo(historyLevel)

    fun redoLocalState() = historyState.redo(historyLevel)
}
