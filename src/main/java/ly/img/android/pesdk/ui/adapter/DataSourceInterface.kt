/*
 * DataSourceListAdapter uses the layout id as the row's view type and maps it to the holder class.
 */
package ly.img.android.pesdk.ui.adapter

import androidx.annotation.LayoutRes
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder

/**
 * An item of a DataSourceListAdapter: the layout of its row and the holder that binds it.
 */
interface DataSourceInterface {
    @LayoutRes
    fun getLayout(): Int

    fun getViewHolderClass(): Class<out DefaultViewHolder>
}
