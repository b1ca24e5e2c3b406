/*
 * Options pass null as the name and keep id and nameRes instead; all share one option layout, and
 * they parcel id, nameRes and then image, the order the parcel constructor reads.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.R

/**
 * An option of a quick option list, told apart by its id.
 */
abstract class OptionItem(val id: Int, val nameRes: Int, image: ImageSource?) : AbstractItem(null, image) {

    protected constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt(), parcel.readParcelable(ImageSource::class.java.classLoader))

    override fun getLayout(): Int = R.layout.imgly_list_item_option

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(nameRes)
        dest.writeParcelable(image, flags)
    }
}
