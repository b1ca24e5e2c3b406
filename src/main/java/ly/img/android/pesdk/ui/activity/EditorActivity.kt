/*
 * Builds the editor's state handler from the intent and opens the composition tool as the only
 * starting tool. Back presses go to UiStateMenu, which finishes the activity once its tool stack
 * is empty. Tools can also start another activity and receive its result through a callback.
 */
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import kotlin.concurrent.thread
import ly.img.android.PESDK
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel

/**
 * The editor. An app starts it with an Intent whose data is the video to load, if any, and whose
 * extra EXTRA_CONFIG may hold a UiConfigComposition.
 */
class EditorActivity : Activity(), ImgLyContext {
    override lateinit var stateHandler: StateHandler
    override val activity: EditorActivity get() = this
    private var resultCallback: ((Int, Intent?) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs first so that VideoSource reads have a context.
        PESDK.init(this)
        @Suppress("DEPRECATION")
        stateHandler = StateHandler(listOfNotNull(intent.getParcelableExtra<UiConfigComposition>(EXTRA_CONFIG)))
        // When the intent has no data, this gives VideoSource.EMPTY.
        stateHandler[LoadState::class].videoSource = VideoSource.create(intent.data)
        stateHandler[UiStateMenu::class].apply {
            // The container must be set before openSubTool, because the tool is attached to it.
            container = FrameLayout(this@EditorActivity).also { setContentView(it) }
            singleToolId = VideoCompositionToolPanel.TOOL_ID
            openSubTool(VideoCompositionToolPanel.TOOL_ID)
        }
    }

    /**
     * Starts the intent for a result and hands the result to the callback on a worker thread.
     */
    fun getActivityResult(intent: Intent, callback: (resultCode: Int, data: Intent?) -> Unit) {
        resultCallback = callback
        @Suppress("DEPRECATION")
        startActivityForResult(intent, 1)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code is ignored; the latest callback receives every result and stays set.
        resultCallback?.let { thread { it(resultCode, data) } }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = stateHandler[UiStateMenu::class].notifyBackPressed()

    companion object {
        const val EXTRA_CONFIG = "UiConfigComposition"
    }
}
