/*
 * An ArrayList whose set replaces every item but keeps the same list object, so holders of the
 * reference see the new contents.
 */
package ly.img.android.pesdk.utils

/**
 * A list of adapter items.
 */
open class DataSourceArrayList<T> : ArrayList<T>() {

    /**
     * Replaces the contents with the given items.
     */
    fun set(list: Collection<T>) {
        clear()
        addAll(list)
    }
}
