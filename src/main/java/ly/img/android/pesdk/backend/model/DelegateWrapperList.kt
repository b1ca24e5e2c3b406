/*
 * Presents a list plus trailing extra items as one read-only list without copying; elements are
 * wrapped again on every get.
 */
package ly.img.android.pesdk.backend.model

/**
 * A live view of a list: wrap(element) for each element of the list, followed by extraCount items
 * made by extraItem from their index among the extra items.
 */
class DelegateWrapperList<T, E>(
    private val list: List<E>,
    private val extraItem: ((Int) -> T)?,
    private val extraCount: Int,
    private val wrap: (E) -> T
) : AbstractList<T>() {
    override val size: Int get() = list.size + extraCount

    /**
     * A list of 2 with extraCount 1 has size 3, and get(2) calls extraItem(0).
     */
    override fun get(index: Int): T = if (index < list.size) wrap(list[index]) else extraItem!!(index - list.size)
}
