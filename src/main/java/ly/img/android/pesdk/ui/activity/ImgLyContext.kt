/*
 * EditorActivity implements this by returning itself and its own state handler.
 */
package ly.img.android.pesdk.ui.activity

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * What the views inside the editor get from their context.
 */
interface ImgLyContext {
    val stateHandler: StateHandler
    val activity: EditorActivity
}
