package ly.img.android.pesdk.kotlin_extension

/**
 * The value, but at least min.
 */
fun <T : Comparable<T>> butMin(value: T, min: T): T = maxOf(value, min)
