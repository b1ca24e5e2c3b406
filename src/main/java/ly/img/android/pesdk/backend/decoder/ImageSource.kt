/*
 * Shows an image in an ImageView, either from a drawable resource or, when a video Uri is set,
 * from the video's first frame; it is parcelled as the id followed by the Uri.
 */
package ly.img.android.pesdk.backend.decoder

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import ly.img.android.pesdk.utils.creator

/**
 * An image: a drawable resource, or the first frame of a video.
 */
class ImageSource internal constructor(private val resourceId: Int, private val videoUri: Uri?) : Parcelable {

    fun showIn(view: ImageView) {
        if (videoUri == null) {
            view.setImageResource(resourceId)
        } else {
            // The frame is read on the calling thread; when retrieve fails, the view is given a
            // null bitmap.
            view.setImageBitmap(VideoSource.create(videoUri).retrieve { getFrameAtTime(0) })
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resourceId)
        dest.writeParcelable(videoUri, flags)
    }

    companion object {
        @JvmStatic
        fun create(@DrawableRes resourceId: Int) = ImageSource(resourceId, null)

        @JvmField
        val CREATOR = creator { ImageSource(it.readInt(), it.readParcelable(Uri::class.java.classLoader)) }
    }
}
