package ly.img.android.pesdk.annotations

/**
 * Routes the named events ("State.EVENT") to the annotated method. The routing itself is done by the
 * class's event accessor, `$<Class>_EventAccessor`, which follows these annotations.
 */
@Target(AnnotationTarget.FUNCTION)
annotation class OnEvent(
    val value: Array<String>,
    val ignoreReverts: Boolean = false,
    val doInitCall: Boolean = true,
    val triggerDelay: Long = 0
)
