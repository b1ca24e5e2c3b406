/*
 * A RecyclerView with a horizontal, non-reversed LinearLayoutManager that hands the editor's state
 * handler to two hooks: onAttachedToUI runs after the view joins a window, and onDetachedFromUI
 * runs before it leaves one.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.ImgLyContext

/**
 * A horizontal list inside the editor.
 */
open class HorizontalListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Read from the context on every access, so the view must be created with an ImgLyContext, or
     * the cast throws.
     */
    val stateHandler: StateHandler get() = (context as ImgLyContext).stateHandler

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAttachedToUI(stateHandler)
    }

    override fun onDetachedFromWindow() {
        // Runs before super, so subclasses let go of the handler before RecyclerView's own detach
        // work.
        onDetachedFromUI(stateHandler)
        super.onDetachedFromWindow()
    }

    open fun onAttachedToUI(stateHandler: StateHandler?) {}

    open fun onDetachedFromUI(stateHandler: StateHandler?) {}
}

/**
 * The item's holder behind an adapter row: the adapters here bind the rows with it directly.
 */
fun RecyclerView.ViewHolder.unwrapViewHolder(): RecyclerView.ViewHolder = this
