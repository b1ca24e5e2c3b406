/*
 * Holds the ordered clip list; every change goes through changeParts, which edits under the write
 * lock and dispatches VIDEO_LIST_CHANGED only after the lock is released. Readers can hold the
 * read lock through the acquire and release methods to keep the list still while they read.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.write
import ly.img.android.pesdk.backend.model.CompositionPart
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The clips of the composition, in order.
 */
class VideoCompositionSettings(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * This is a val, so the delegate's setter never runs; the list object stays the same, and
     * history restores refill it in place.
     */
    val videos: MutableList<CompositionPart> by value(ArrayList(), "VideoCompositionSettings.VIDEO_LIST_CHANGED")

    private val partListLock = ReentrantReadWriteLock()

    fun acquirePartListReadLock() = partListLock.readLock().lock()

    fun releasePartListReadLock() = partListLock.readLock().unlock()

    fun addCompositionPart(part: CompositionPart) = changeParts { videos.add(part) }

    fun removeCompositionPart(part: CompositionPart) = changeParts { videos.remove(part) }

    /**
     * Indices count without the moved part: [A,B,C] with A moved to 2 gives [B,C,A].
     */
    fun moveCompositionParts(part: CompositionPart, toIndex: Int) = changeParts {
        videos.remove(part)
        videos.add(toIndex, part)
    }

    /**
     * Changes the list under the write lock; a read lock that this thread holds is let go meanwhile
     * and taken again, so a caller that reads the list may change it.
     */
    private fun changeParts(change: () -> Unit) {
        partListLock.write(change)
        dispatchEvent("VideoCompositionSettings.VIDEO_LIST_CHANGED")
    }
}
