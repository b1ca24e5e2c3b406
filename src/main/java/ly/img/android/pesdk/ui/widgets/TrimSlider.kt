/*
 * Reads the trim times and the duration from TrimSettings and VideoState through the editor's
 * state handler, and writes drags back into TrimSettings. It listens for state events only while
 * attached. Each trim or clip list event runs update on the main thread, which refreshes the time
 * text and redraws the band. The text attribute is read once, from the layout and theme, when the
 * view is made.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView
import androidx.annotation.MainThread
import kotlin.math.abs
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.activity.ImgLyContext

/**
 * Shows the trimmed range over the video's duration, and follows it; dragging moves the nearer end.
 * With advancedInformationMode it also shows the start and end times.
 */
class TrimSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    private val stateHandler = (context as ImgLyContext).stateHandler
    private val trimSettings = stateHandler[TrimSettings::class]
    private val videoState = stateHandler[VideoState::class]
    private val rangePaint = Paint().apply { color = 0x6633B5E5 }
    /**
     * Chosen on each ACTION_DOWN and kept for the moves and the up that follow, so a drag never
     * switches ends midway; a tie picks the start.
     */
    private var movesStart = true

    val themeReader = ThemeReader(context.obtainStyledAttributes(attrs, R.styleable.TrimSlider))

    /**
     * A negative end time counts as the full duration, so end −1 on a 60 s video gives 60 s.
     */
    private val endTime get() = trimSettings.endTimeInNanoseconds.let { if (it < 0) videoState.durationInNano else it }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stateHandler.registerSettingsEventListener(this)
    }

    override fun onDetachedFromWindow() {
        stateHandler.unregisterSettingsEventListener(this)
        super.onDetachedFromWindow()
    }

    @MainThread
    @OnEvent(value = ["TrimSettings.START_TIME", "TrimSettings.END_TIME", "VideoCompositionSettings.VIDEO_LIST_CHANGED"])
    fun update() {
        showTimes()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val duration = videoState.durationInNano.toFloat()
        if (duration > 0) {
            // Times become x positions as width × time / duration: on a 400 px view with a 60 s
            // video, start 15 s gives x 100.
            canvas.drawRect(width * trimSettings.startTimeInNanoseconds / duration, 0f, width * endTime / duration, height.toFloat(), rangePaint)
        }
        super.onDraw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The touch x is clamped to the view, so a drag past either edge gives 0 or the full
        // duration.
        val time = (videoState.durationInNano * (event.x / width).coerceIn(0f, 1f).toDouble()).toLong()
        val start = trimSettings.startTimeInNanoseconds
        val end = endTime
        if (event.action == MotionEvent.ACTION_DOWN) movesStart = abs(time - start) <= abs(time - end)
        // The start is capped at the end, and the end is kept at or above the start, so the two
        // never cross. Returning true keeps the move events coming.
        if (movesStart) trimSettings.startTimeInNanoseconds = minOf(time, end) else trimSettings.endTimeInNanoseconds = maxOf(time, start)
        return true
    }

    private fun showTimes() {
        text = if (themeReader.getBoolean(R.styleable.TrimSlider_advancedInformationMode)) {
            "${minutesAndSeconds(trimSettings.startTimeInNanoseconds)} - ${minutesAndSeconds(endTime)}"
        } else {
            ""
        }
    }

    /**
     * Whole seconds, truncated, are split into minutes and seconds for the string resource; 125 s
     * gives 2 and 5.
     */
    private fun minutesAndSeconds(nanoseconds: Long) = (nanoseconds / 1_000_000_000).let { resources.getString(R.string.vesdk_trim_current_time, it / 60, it % 60) }

    /**
     * The view's attributes; setDefaultValue gives the value of one that the layout or theme does not
     * set.
     */
    inner class ThemeReader(attributes: TypedArray) {
        private val values = HashMap<Int, Boolean>()

        init {
            // Only attributes that the layout or theme actually set are stored, so getBoolean
            // gives false for the rest.
            for (i in 0 until attributes.indexCount) attributes.getIndex(i).let { values[it] = attributes.getBoolean(it, false) }
            attributes.recycle()
        }

        fun setDefaultValue(index: Int, value: Boolean) {
            values.putIfAbsent(index, value)
            // Refreshes the text at once, so a new default shows without waiting for a state
            // event.
            showTimes()
        }

        fun getBoolean(index: Int) = values[index] ?: false
    }
}
