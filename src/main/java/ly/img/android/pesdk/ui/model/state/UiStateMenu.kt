/*
 * Owns the stack of open tool panels in container. openSubTool builds the panel for a known id,
 * attaches it and pushes it; back presses pop the top panel unless it refuses, and an empty stack
 * ends the editor.
 */
package ly.img.android.pesdk.ui.model.state

import android.app.Activity
import android.view.ViewGroup
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel

/**
 * The editor's stack of open tools; the newest one is shown above the others.
 */
class UiStateMenu : ImglyState() {
    lateinit var container: ViewGroup
    var singleToolId: String? = null
    private val toolStack = ArrayList<AbstractToolPanel>()

    val currentTool: AbstractToolPanel? get() = toolStack.lastOrNull()

    fun openSubTool(id: String) {
        val stateHandler = stateHandler!!
        // An unknown id returns before anything is attached or dispatched; a known one is attached
        // before it is pushed.
        toolStack += when (id) {
            VideoCompositionToolPanel.TOOL_ID -> VideoCompositionToolPanel(stateHandler)
            VideoCompositionTrimToolPanel.TOOL_ID -> VideoCompositionTrimToolPanel(stateHandler)
            else -> return
        }.also { it.attach(container) }
        dispatchEvent("UiStateMenu.TOOL_STACK_CHANGED")
    }

    /**
     * Closes the current tool if it can be left, else tells it that it stays; the editor ends with
     * RESULT_OK once no tool is left.
     */
    fun notifyBackPressed() {
        val tool = currentTool ?: return
        if (!tool.canDetach()) return tool.onDetachPrevented(false)
        toolStack.remove(tool)
        tool.detach()
        // Popping the starting tool empties the stack and finishes the editor with RESULT_OK.
        if (toolStack.isEmpty()) closeEditor(Activity.RESULT_OK) else dispatchEvent("UiStateMenu.TOOL_STACK_CHANGED")
    }

    /**
     * Ends the editor without a result.
     */
    fun notifyCloseClicked() = closeEditor(Activity.RESULT_CANCELED)

    /**
     * The container's context must be the Activity; EditorActivity builds the container from
     * itself.
     */
    private fun closeEditor(resultCode: Int) = (container.context as Activity).run {
        setResult(resultCode)
        finish()
    }
}
