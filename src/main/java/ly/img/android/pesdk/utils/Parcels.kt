/*
 * Builds CREATOR objects in one line; reified T lets newArray build a typed array.
 */
package ly.img.android.pesdk.utils

import android.os.Parcel
import android.os.Parcelable

/**
 * A Parcelable.Creator that reads through make.
 */
inline fun <reified T> creator(crossinline make: (Parcel) -> T) = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T = make(source)
    override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
}
