/*
 * Binds one model per class, creating it on first request through its no-argument constructor, and
 * routes each dispatched event name to the accessor calls of every registered listener. Models
 * reach dispatch through their stateHandler link, and listeners join through
 * registerSettingsEventListener, which loads their accessor class by name.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.model.EventAccessorInterface
import ly.img.android.pesdk.backend.model.EventSetInterface
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Holds one state model per class and dispatches their events ("State.EVENT") to the registered
 * objects through their event accessors.
 */
class StateHandler(models: List<ImglyState> = emptyList()) : EventSetInterface {
    private val models = HashMap<Class<*>, ImglyState>()
    /**
     * Copy-on-write, so a listener added or removed during a dispatch does not change the run
     * already in progress.
     */
    private val listeners = CopyOnWriteArrayList<Pair<Any, EventAccessorInterface>>()
    /**
     * Tokens are kept for the handler's lifetime and tag pending posts for
     * removeCallbacksAndMessages.
     */
    private val timeOutTokens = HashMap<Pair<Any, EventSetInterface.TimeOutCallback>, Any>()
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        models.forEach { bind(it.javaClass, it) }
    }

    /**
     * Only settings that are already bound are listed; classes never requested do not appear.
     */
    val settings: List<ImglySettings> get() = synchronized(models) { models.values.filterIsInstance<ImglySettings>() }

    operator fun <T : Any> get(stateClass: KClass<T>): T = getStateModel(stateClass.java)

    @Suppress("UNCHECKED_CAST")
    override fun <StateClass> getStateModel(stateClass: Class<StateClass>): StateClass = synchronized(models) {
        models[stateClass] ?: bind(stateClass, stateClass.getDeclaredConstructor().newInstance() as ImglyState)
    } as StateClass

    private fun bind(stateClass: Class<*>, model: ImglyState) = model.also {
        it.stateHandler = this
        models[stateClass] = it
    }

    /**
     * Matches by simple class name: "VideoState.VIDEO_START" checks for a bound VideoState.
     */
    override fun hasInitCall(event: String) = synchronized(models) { models.keys.any { it.simpleName == event.substringBefore('.') } }

    override fun setTimeOut(delay: Int, `object`: Any, callback: EventSetInterface.TimeOutCallback) {
        val token = synchronized(timeOutTokens) { timeOutTokens.getOrPut(`object` to callback) { Any() } }
        mainHandler.removeCallbacksAndMessages(token)
        mainHandler.postDelayed({ callback.run(this, `object`) }, token, delay.toLong())
    }

    /**
     * Registers the object with its accessor, `$<SimpleName>_EventAccessor` in its package, and runs
     * the accessor's init call.
     */
    fun registerSettingsEventListener(listener: Any) {
        val type = listener.javaClass
        // For VideoCompositionTrimToolPanel in ly.img.android.pesdk.ui.panels, this loads
        // ly.img.android.pesdk.ui.panels.$VideoCompositionTrimToolPanel_EventAccessor; if the
        // class cannot be found, Class.forName throws.
        val accessor = Class.forName("${type.`package`!!.name}.\$${type.simpleName}_EventAccessor")
            .getDeclaredConstructor().newInstance() as EventAccessorInterface
        // Registering the same object twice adds two entries, so its calls run twice per event.
        listeners += listener to accessor
        accessor.initCall.run(this, listener, false)
    }

    fun unregisterSettingsEventListener(listener: Any) {
        listeners.removeAll { it.first === listener }
    }

    /**
     * Synchronous calls run on the dispatching thread before the others are handed off, and each
     * worker call starts a new thread.
     */
    fun dispatch(event: String, isRevert: Boolean) = listeners.forEach { (listener, accessor) ->
        accessor.synchronyCalls[event]?.run(this, listener, isRevert)
        accessor.mainThreadCalls[event]?.let { ThreadUtils.runOnMainThread { it.run(this, listener, isRevert) } }
        accessor.workerThreadCalls[event]?.let { thread { it.run(this, listener, isRevert) } }
    }
}
