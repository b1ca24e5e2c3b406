/*
 * Holds the application context for VideoSource.retrieve; reading it before init throws, as the
 * property is lateinit.
 */
package ly.img.android

import android.content.Context

object PESDK {
    private lateinit var appContext: Context

    /**
     * Called by the editor when it starts.
     */
    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    @JvmStatic
    fun getAppContext(): Context = appContext
}
