package ly.img.android.pesdk.annotations

/**
 * Marks the object that holds a state class's event names.
 */
@Target(AnnotationTarget.CLASS)
annotation class ImglyEvents
