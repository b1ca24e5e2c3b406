/*
 * Base holder for option list rows. Null data draws nothing, and only ToggleOption items touch the
 * row's alpha and background; other kinds leave both as they are.
 */
package ly.img.android.pesdk.ui.viewholder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption

/**
 * Shows an item's image; a toggle that is disabled is shown faded, one toggled on on a grey ground.
 */
open class DefaultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    open fun bindData(data: AbstractItem?) {
        // Rows without an image view, and items without an image, skip this step.
        itemView.findViewById<ImageView?>(R.id.image)?.let { data?.image?.showIn(it) }
        if (data is ToggleOption) {
            itemView.alpha = if (data.enabled) 1f else 0.4f
            // Resource 0 removes the background, so a toggle that is off shows none.
            itemView.setBackgroundResource(if (data.toggled) android.R.color.darker_gray else 0)
        }
    }
}
