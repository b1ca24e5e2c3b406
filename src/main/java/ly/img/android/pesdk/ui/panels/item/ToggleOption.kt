/*
 * An option item with two flags, both false at first, that survive parceling because they are
 * written after the base fields and read back in the same order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.creator

/**
 * An option that can be used (enabled) or not, and that is toggled on or off.
 */
class ToggleOption : OptionItem {
    var enabled = false
    var toggled = false

    constructor(id: Int, @StringRes name: Int, image: ImageSource?) : super(id, name, image)

    private constructor(parcel: Parcel) : super(parcel) {
        // Must read in the order writeToParcel writes: base fields first, then enabled, then
        // toggled.
        enabled = parcel.readBoolean()
        toggled = parcel.readBoolean()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeBoolean(enabled)
        dest.writeBoolean(toggled)
    }

    companion object {
        @JvmField
        val CREATOR = creator(::ToggleOption)
    }
}
