/*
 * A model's dispatchEvent does nothing until a StateHandler binds it and sets stateHandler.
 */
package ly.img.android.pesdk.backend.model.state.manager

/**
 * The base of all state models: a model dispatches its events through the handler it belongs to.
 */
abstract class ImglyState {
    var stateHandler: StateHandler? = null
        internal set

    protected fun dispatchEvent(event: String, isRevert: Boolean = false) {
        stateHandler?.dispatch(event, isRevert)
    }
}
