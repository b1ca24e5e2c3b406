/*
 * Each `by value` property registers a Value in declaration order, and parcelling, snapshots and
 * reverts all index values by that order. HistoryState stores snapshots and later hands them back
 * to revertTo, and clone reuses the same pair to copy a settings object.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Settings: state made of values that can be saved, put back, cloned and parcelled. Each value is
 * declared with `by value(default)`; the parcel constructor reads them back in declaration order.
 */
abstract class ImglySettings(private val parcel: Parcel?) : ImglyState(), Parcelable, Cloneable {
    private val values = ArrayList<Value<*>>()

    /**
     * A value; its change dispatches event, when one is named.
     */
    protected fun <T> value(default: T, event: String? = null): ReadWriteProperty<Any, T> = Value(default, event).also { values += it }

    open fun hasChanges(): Boolean = hasNonDefaults()

    open fun hasNonDefaults(): Boolean = values.any { it.value != it.initial }

    /**
     * Lists are copied so that later edits to the live list do not change the snapshot.
     */
    internal fun snapshot(): List<Any?> = values.map { it.value.let { value -> if (value is List<*>) ArrayList(value) else value } }

    /**
     * Puts back the values that differ from the snapshot (lists are refilled in place) and returns
     * what dispatches their events as reverts, to be called once all settings are put back.
     */
    internal fun revertTo(snapshot: List<Any?>): () -> Unit {
        val events = values.mapIndexedNotNull { index, value -> value.revert(snapshot[index]) }
        return { events.forEach { dispatchEvent(it, true) } }
    }

    /**
     * Builds a default instance through the Parcel constructor with null, then copies this
     * object's values into it; the returned event function is dropped, so no events fire.
     */
    override fun clone(): Any = javaClass.getConstructor(Parcel::class.java).newInstance(null).also { it.revertTo(snapshot()) }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = values.forEach { dest.writeValue(it.value) }

    @Suppress("UNCHECKED_CAST")
    private inner class Value<T>(default: T, private val event: String?) : ReadWriteProperty<Any, T> {
        val initial = default
        var value: T = if (parcel == null) default else parcel.readValue(javaClass.classLoader).let { read ->
            if (default is MutableList<*>) (default as MutableList<Any?>).apply { clear(); addAll(read as List<*>) } as T else read as T
        }

        override fun getValue(thisRef: Any, property: KProperty<*>) = value

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            // Only a real change stores the value and dispatches, so setting an equal value does
            // nothing.
            if (this.value != value) {
                this.value = value
                event?.let { dispatchEvent(it) }
            }
        }

        fun revert(old: Any?): String? {
            if (value == old) return null
            val current = value
            // Non-list values are stored directly, bypassing setValue, so no event fires here; the
            // event is returned to the caller instead.
            if (current is MutableList<*>) (current as MutableList<Any?>).apply { clear(); addAll(old as List<*>) } else value = old as T
            return event
        }
    }
}
