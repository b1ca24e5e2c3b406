/*
 * Main thread helpers. syncWithMainThread wraps the block in a FutureTask, so an exception thrown
 * by the block comes back from get as an ExecutionException.
 */
package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.FutureTask

object ThreadUtils {

    interface MainThreadRunnable : Runnable

    /**
     * Runs at once on the main thread, else posts to it.
     */
    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
        // Each post makes a new Handler on the main looper. Called on the main thread,
        // syncWithMainThread runs its task inline instead of blocking on itself.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else Handler(Looper.getMainLooper()).post(runnable)
    }

    /**
     * Runs the block on the main thread and waits for it.
     */
    @JvmStatic
    fun <T> syncWithMainThread(block: () -> T): T = FutureTask(block).also { runOnMainThread(it) }.get()
}
