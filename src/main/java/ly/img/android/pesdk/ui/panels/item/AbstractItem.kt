/*
 * Base of list items: carries a name and an optional image, binds rows with DefaultViewHolder
 * unless a subclass overrides it, and parcels the name and then the image.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder

/**
 * A list item with a name and an image.
 */
abstract class AbstractItem @JvmOverloads constructor(
    val name: String?,
    val image: ImageSource? = null
) : DataSourceInterface, Parcelable {

    open fun isSelectable(): Boolean = true

    override fun getViewHolderClass(): Class<out DefaultViewHolder> = DefaultViewHolder::class.java

    override fun describeContents() = 0

    /**
     * Subclasses that override this define their own order, as OptionItem does.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeParcelable(image, flags)
    }
}
