/*
 * Trim points in nanoseconds; each is saved, restored and parcelled with the other settings, and a
 * change dispatches its event.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

class TrimSettings(parcel: Parcel? = null) : ImglySettings(parcel) {
    var startTimeInNanoseconds: Long by value(0L, "TrimSettings.START_TIME")

    /**
     * Below 0: no end trim.
     */
    var endTimeInNanoseconds: Long by value(-1L, "TrimSettings.END_TIME")
}
