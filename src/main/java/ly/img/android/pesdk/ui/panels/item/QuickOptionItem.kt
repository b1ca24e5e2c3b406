/*
 * A tappable option that adds no state of its own, so its parcel form is just the base
 * OptionItem's, and CREATOR rebuilds it through the private parcel constructor.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.creator

/**
 * An option that acts when it is tapped.
 */
class QuickOptionItem : OptionItem {
    constructor(id: Int, @StringRes name: Int, image: ImageSource?) : super(id, name, image)

    private constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = creator(::QuickOptionItem)
    }
}
