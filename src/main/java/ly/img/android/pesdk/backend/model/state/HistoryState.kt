/*
 * Keeps, for each level, a list of settings snapshots and a cursor into it; save appends after the
 * cursor, while undo and redo move the cursor and write that snapshot back into the settings
 * objects.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * Saved states of settings, one history for each level, to step back and forth through.
 */
class HistoryState : ImglyState() {
    private class Level {
        val states = ArrayList<Map<ImglySettings, List<Any?>>>()
        var position = -1
    }

    private val levels = HashMap<Int, Level>()

    private fun level(level: Int) = levels.getOrPut(level, ::Level)

    fun hasState(level: Int) = level(level).states.isNotEmpty()

    /**
     * Snapshot 0 is the baseline, so undo needs a position above 0.
     */
    fun hasUndoState(level: Int) = level(level).position > 0

    fun hasRedoState(level: Int) = level(level).run { position < states.size - 1 }

    /**
     * Saves the settings' values as the newest state of the level; the states that were undone are
     * dropped.
     */
    fun save(level: Int, settings: List<ImglySettings>) {
        level(level).apply {
            // Example: with states [s0,s1,s2] at position 0 after two undos, save drops s1 and s2
            // and leaves [s0,s3] at position 1.
            states.subList(position + 1, states.size).clear()
            states += settings.associateWith { it.snapshot() }
            position = states.size - 1
        }
        dispatchEvent("HistoryState.HISTORY_CREATED")
    }

    fun undo(level: Int) = step(level, -1, "HistoryState.UNDO")

    fun redo(level: Int) = step(level, 1, "HistoryState.REDO")

    private fun step(level: Int, by: Int, event: String) {
        val history = level(level)
        if (history.position + by !in history.states.indices) return
        history.position += by
        history.states[history.position].map { (settings, values) -> settings.revertTo(values) }.forEach { it() }
        dispatchEvent(event)
    }
}
