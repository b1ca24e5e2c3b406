/*
 * Keeps a value from init between reads, and destroy lets a caller clean it up and start fresh.
 */
package ly.img.android.pesdk.utils

/**
 * Holds one value, made by init on first use, until it is destroyed.
 */
class SingletonReference<T>(private val init: () -> T) {
    private var instance: T? = null

    /**
     * If init returns null, nothing is kept, and init runs again on the next read.
     */
    val value: T
        get() = instance ?: init().also { instance = it }

    /**
     * Hands the value, if made, to the block and forgets it.
     */
    fun destroy(block: (T) -> Unit) {
        instance?.let(block)
        // Cleared after the block runs, so the next read of value calls init again.
        instance = null
    }
}
