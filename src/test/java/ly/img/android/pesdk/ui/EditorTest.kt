/*
 * Robolectric tests that drive EditorActivity as a user would. Each test registers fake video
 * metadata with ShadowMediaMetadataRetriever, starts the activity, feeds picker results back
 * through the activity shadow, and steps the main looper by hand. It then asserts on the
 * composition, trim, video and menu state read from the activity's state handler, and on the texts
 * and rows the tools show.
 */
package ly.img.android.pesdk.ui

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import ly.img.android.pesdk.backend.model.CompositionPart
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.ui.widgets.VideoComposerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class EditorTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var activity: EditorActivity
    /**
     * These getters read the current activity on each use, so they follow the new activity after
     * start is called again.
     */
    private val videos get() = activity.stateHandler[VideoCompositionSettings::class].videos
    private val trim get() = activity.stateHandler[TrimSettings::class]
    private val videoState get() = activity.stateHandler[VideoState::class]
    private val tool get() = activity.stateHandler[UiStateMenu::class].currentTool!!
    private val composer get() = find(activity.findViewById(android.R.id.content)!!, VideoComposerView::class.java)!!

    /**
     * Registers a video uri with the given length. The metadata wants milliseconds, so the default
     * 60 s becomes 60000.
     */
    private fun video(name: String, seconds: Long = 60): Uri = Uri.parse("file:///sdcard/$name.mp4").also {
        val source = DataSource.toDataSource(context, it)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "${seconds * 1000}")
    }

    /**
     * setup runs the activity up to resumed, and idle then runs the work it posted.
     */
    private fun start(intent: Intent = Intent()) {
        activity = Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get()
        idle()
    }

    /**
     * Moves the looper clock forward by the given time and runs whatever falls due; 0 runs only
     * what is due now.
     */
    private fun idle(milliseconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds))

    /** The picker's result is handed on a worker thread: waits for what it does on the main thread. */
    private fun eventually(condition: () -> Boolean) {
        // Tries 300 times with 10 ms sleeps, roughly three seconds. It idles once more after
        // success, so the UI updates that follow the state change run too.
        repeat(300) {
            idle()
            if (condition()) return idle()
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /**
     * Depth-first search that returns the first view of the type, the given view included.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
    else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), type) } }

    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun text(id: Int) = tool.toolView!!.findViewById<TextView>(id)!!.text.toString()

    /**
     * Positions count every row of the current tool's option list, spaces included.
     */
    private fun clickOption(position: Int) = row(tool.toolView!!.findViewById(R.id.quickOptionList)!!, position).performClick()

    private fun pick(resultCode: Int, data: Intent?) {
        // The composer's last row is the add row. Clicking it starts the picker, and the result is
        // handed back to that same intent.
        row(composer, composer.adapter!!.itemCount - 1).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, resultCode, data)
    }

    private fun addClips(vararg uris: Uri): List<CompositionPart> {
        val count = videos.size + uris.size
        // The first uri opens the ClipData and the rest are added as items, so at least one uri is
        // needed.
        pick(Activity.RESULT_OK, Intent().apply { clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } } })
        // Waits until every given uri has become a clip, so only videos should be passed.
        eventually { videos.size == count }
        return videos.toList()
    }

    /**
     * The add row maps to null.
     */
    private fun shownClips() = (0 until composer.adapter!!.itemCount).map {
        (composer.findViewHolderForAdapterPosition(it) as VideoComposerView.VideoItemViewHolder).data?.video
    }

    @Test
    fun startShowsTheCompositionTool() {
        start()
        assertTrue(tool is VideoCompositionToolPanel)
        // With no clips every time reads 0:00, and the composer's only row is the add row.
        assertEquals("0:00", text(R.id.currentTime))
        assertEquals("0:00", text(R.id.duration))
        assertEquals("0:00 - 0:00", text(R.id.trimSlider))
        assertEquals(listOf(null), shownClips())
        val options = activity.stateHandler[UiConfigComposition::class].quickOptionList
        // The default option list is a toggle between two spaces, which is why the toggle sits at
        // position 1 in other tests.
        assertEquals(listOf(SpaceItem::class, ToggleOption::class, SpaceItem::class), options.map { it::class })
        assertTrue(row(tool.toolView!!.findViewById(R.id.quickOptionList)!!, 1).isShown)
    }

    @Test
    fun withoutAllowAddVideoClipsTheListHasNoAddRow() {
        val config = UiConfigComposition().apply { allowAddVideoClips = false }
        start(Intent().putExtra(EditorActivity.EXTRA_CONFIG, config))
        // With adding turned off, the composer has no add row and so starts with zero rows.
        assertEquals(0, composer.adapter!!.itemCount)
        // Clips go straight into the settings here, so the adapter must be told and the looper
        // idled before rows exist.
        val (a, b) = listOf(VideoPart(video("a")), VideoPart(video("b"))).onEach { activity.stateHandler[VideoCompositionSettings::class].addCompositionPart(it) }
        composer.adapter!!.notifyDataSetChanged()
        idle()
        val callback = composer.TouchCallback()
        val holders = (0..1).map { composer.findViewHolderForAdapterPosition(it)!! }
        // onMove drags b onto a's row, and clearView commits the move, giving b, a.
        assertTrue(callback.onMove(composer, holders[1], holders[0]))
        callback.clearView(composer, holders[1])
        assertEquals(listOf(b, a), videos)
    }

    @Test
    fun theAddRowAddsEveryPickedVideo() {
        start()
        row(composer, 0).performClick()
        val pickIntent = shadowOf(activity).nextStartedActivityForResult.intent
        // The picker asks for videos from the media store and allows several at once.
        assertEquals(Intent.ACTION_PICK, pickIntent.action)
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pickIntent.data)
        assertTrue(pickIntent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        // The text file has no video metadata, so it is skipped while the two videos are kept.
        val picked = ClipData.newRawUri(null, video("a", 10)).apply {
            addItem(ClipData.Item(Uri.parse("file:///sdcard/notes.txt")))
            addItem(ClipData.Item(video("b", 20)))
        }
        shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, Intent().apply { clipData = picked })
        eventually { videos.size == 2 }
        // Lengths are in nanoseconds: 10 s is 10 000 000 000.
        assertEquals(listOf(10_000_000_000L, 20_000_000_000L), videos.map { it.videoSource.durationInNano })
        assertEquals(videos + null, shownClips())
    }

    @Test
    fun aSinglePickIsAddedIfItIsAVideoElseToasted() {
        start()
        pick(Activity.RESULT_OK, Intent().setData(video("a")))
        eventually { videos.size == 1 }
        // A single result that is not a video only raises a toast.
        pick(Activity.RESULT_OK, Intent().setData(Uri.parse("file:///sdcard/notes.txt")))
        eventually { ShadowToast.getTextOfLatestToast() == context.getString(R.string.imgly_unknown_source_from_gallery) }
        // A cancelled result and one without data add nothing. With no state change to wait for, a
        // short sleep and an idle give the worker time before the count is checked.
        pick(Activity.RESULT_CANCELED, Intent().setData(video("b")))
        pick(Activity.RESULT_OK, null)
        Thread.sleep(100)
        idle()
        assertEquals(1, videos.size)
    }

    @Test
    fun withoutAPickerAppTheAddRowToasts() {
        start()
        // With checkActivities on, Robolectric throws when no app takes the picker intent, and the
        // editor shows a toast instead.
        shadowOf(context).checkActivities(true)
        row(composer, 0).performClick()
        eventually { ShadowToast.getTextOfLatestToast() == context.getString(R.string.imgly_no_gallery_found) }
    }

    @Test
    fun anHttpVideoIsDownloadedAndTheCopyAdded() {
        val bytes = byteArrayOf(1, 2, 3, 4)
        // Port 0 lets the system pick a free port, and the handler sends the four bytes.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/clip.mp4") { exchange -> exchange.sendResponseHeaders(200, 4); exchange.responseBody.use { it.write(bytes) } }
            start()
        }
        try {
            val url = Uri.parse("http://127.0.0.1:${server.address.port}/clip.mp4")
            // The copy's uri is built the way DownloadUtils names it, and only that copy is
            // registered as a video, so a clip is added only if the download happened.
            val copy = Uri.fromFile(File(context.cacheDir, Uri.encode(url.toString())))
            DataSource.toDataSource(context, copy).let { ShadowMediaMetadataRetriever.addMetadata(it, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes") }
            start()
            pick(Activity.RESULT_OK, Intent().setData(url))
            eventually { videos.size == 1 }
            assertEquals(bytes.toList(), context.contentResolver.openInputStream(copy)!!.readBytes().toList())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun tappingAClipSelectsItAndOpensTheTrimTool() {
        start()
        val (_, second) = addClips(video("a"), video("b"))
        // Kept before the tap, because the tap switches the current tool.
        val compositionView = tool.toolView!!
        row(composer, 1).performClick()
        assertEquals(second, videoState.selectedPart)
        assertTrue(tool is VideoCompositionTrimToolPanel)
        // After 700 ms the composition tool's view has faded out fully.
        idle(700)
        assertEquals(0f, compositionView.alpha)
    }

    @Test
    fun draggingAClipOntoAnotherMovesIt() {
        start()
        val (a, b, c) = addClips(video("a"), video("b"), video("c"))
        val callback = composer.TouchCallback()
        val holders = (0..3).map { composer.findViewHolderForAdapterPosition(it)!! }
        // Position 3 is the add row: it cannot be dragged, and a clip cannot be dropped on it.
        assertEquals(0, callback.getMovementFlags(composer, holders[3]))
        assertFalse(callback.onMove(composer, holders[2], holders[3]))
        // Moving a from position 0 onto 2 and releasing gives b, c, a; after an idle the rows
        // follow, with the add row still last.
        assertTrue(callback.onMove(composer, holders[0], holders[2]))
        callback.clearView(composer, holders[0])
        assertEquals(listOf(b, c, a), videos)
        idle()
        assertEquals(listOf(b, c, a, null), shownClips())
    }

    @Test
    fun playPauseStartsAndStopsTheVideo() {
        start()
        val toggle = activity.stateHandler[UiConfigComposition::class].quickOptionList[1] as ToggleOption
        clickOption(1)
        idle()
        assertTrue(videoState.isPlaying)
        assertTrue(toggle.toggled)
        // The row stays fully opaque because the toggle is enabled in both states.
        assertEquals(1f, row(tool.toolView!!.findViewById(R.id.quickOptionList)!!, 1).alpha)
        clickOption(1)
        idle()
        assertFalse(videoState.isPlaying)
        assertFalse(toggle.toggled)
        assertTrue(toggle.enabled)
        assertEquals(1f, row(tool.toolView!!.findViewById(R.id.quickOptionList)!!, 1).alpha)
    }

    @Test
    fun undoAndRedoStepThroughTheLocalHistory() {
        val undo = ToggleOption(1, R.string.pesdk_editor_title_name, null)
        val redo = ToggleOption(2, R.string.pesdk_editor_title_name, null)
        // A custom list puts undo at position 0 and redo at position 1.
        start(Intent().putExtra(EditorActivity.EXTRA_CONFIG, UiConfigComposition().apply { setQuickOptionList(undo, redo) }))
        val part = addClips(video("a", 90)).single()
        // Two trim changes in a row. The looper clock then shows that undo turns enabled only once
        // 100 ms have passed.
        trim.startTimeInNanoseconds = 5_000_000_000L
        trim.startTimeInNanoseconds = 10_000_000_000L
        idle(99)
        assertFalse(undo.enabled)
        idle(1)
        assertTrue(undo.enabled)
        assertFalse(redo.enabled)

        // One undo goes back to before the clip was added, with start 0 and zero duration, so the
        // clip and both trim changes are undone together.
        clickOption(0)
        assertEquals(emptyList<CompositionPart>(), videos)
        assertEquals(0L, trim.startTimeInNanoseconds)
        assertEquals("0:00", text(R.id.duration))
        assertFalse(undo.enabled)
        idle(200)
        assertTrue(redo.enabled)

        clickOption(1)
        assertEquals(listOf(part), videos)
        // Redo brings the clip back with its trim: 90 s less 10 s shows 1:20.
        assertEquals("1:20", text(R.id.duration))
        assertTrue(undo.enabled)
        assertFalse(redo.enabled)
    }

    @Test
    fun timeViewsShowPresentationTimeAndTrimmedDuration() {
        start(Intent(Intent.ACTION_EDIT, video("a", 90)))
        assertEquals("1:30", text(R.id.duration))
        // The texts change with no idle, so they are set as the state changes.
        trim.startTimeInNanoseconds = 10_000_000_000L
        assertEquals("1:20", text(R.id.duration))
        // Presentation time is shown as it is: 125 s reads 2:05.
        videoState.resultFramePresentationTimeInNano = 125_000_000_000L
        assertEquals("2:05", text(R.id.currentTime))
        // The trimmed duration is end minus start: 40 s − 10 s = 30 s.
        trim.endTimeInNanoseconds = 40_000_000_000L
        assertEquals("0:30", text(R.id.duration))
        // A start past the end gives 0:00, not a negative time.
        trim.startTimeInNanoseconds = 50_000_000_000L
        assertEquals("0:00", text(R.id.duration))
    }

    @Test
    fun backEndsTheEditorWithAResultOnlyWhenThereIsSomethingToEdit() {
        start()
        addClips(video("a"))
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)

        // A second start makes a new, empty activity. Back then finishes it with RESULT_CANCELED
        // while the tool view is still attached.
        start()
        activity.onBackPressed()
        assertTrue(tool.toolView!!.isAttachedToWindow)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun theTrimToolPlaysAndDeletesTheSelectedClip() {
        start()
        val (a, b, c) = addClips(video("a"), video("b"), video("c"))
        val compositionView = tool.toolView!!
        row(composer, 1).performClick()
        // Waits for the switch to the trim tool to finish.
        idle(700)
        videoState.resultFramePresentationTimeInNano = 65_000_000_000L
        assertEquals("1:05", text(R.id.currentTime))
        // The duration covers all three 60 s clips, 3:00, not just the selected one.
        assertEquals("3:00", text(R.id.duration))
        // In the trim tool's list, position 2 toggles play and position 0 deletes the selected
        // clip.
        clickOption(2)
        assertTrue(videoState.isPlaying)
        clickOption(2)
        assertFalse(videoState.isPlaying)
        assertTrue((activity.stateHandler[UiConfigComposition::class].quickOptionListTrimView[2] as ToggleOption).enabled)

        clickOption(0)
        // Deleting b returns to the composition tool, whose view is opaque again after an idle.
        assertEquals(listOf(a, c), videos)
        assertTrue(tool is VideoCompositionToolPanel)
        idle()
        assertEquals(1f, compositionView.alpha)

        row(composer, 0).performClick()
        // Back from the trim tool returns to the composition tool without finishing.
        activity.onBackPressed()
        assertTrue(tool is VideoCompositionToolPanel)
        assertFalse(activity.isFinishing)
        assertFalse(b in videos)
    }

    @Test
    fun draggingTheTrimSliderMovesTheNearerEnd() {
        start()
        addClips(video("a", 60))
        // The slider's text updates after an idle, and this layout shows the times.
        idle(100)
        val slider = tool.toolView!!.findViewById<TrimSlider>(R.id.trimSlider)!!
        assertEquals("0:00 - 1:00", slider.text.toString())
        // Sends down, move and up at fractions of the slider's width.
        fun drag(from: Float, to: Float) = listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to)
            .forEach { (action, x) -> slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * slider.width, 1f, 0)) }
        // Pressing at 0 is nearest the start, so the start follows to half of 60 s, about 30 s.
        drag(0f, 0.5f)
        assertEquals(30.0, trim.startTimeInNanoseconds / 1e9, 0.5)
        assertEquals("0:30", text(R.id.duration))
        idle()
        assertEquals("0:30 - 1:00", slider.text.toString())
        // Letting 100 ms pass puts the drag into history before undoLocalState reverts it; an undo
        // state remains afterwards.
        idle(100)
        tool.undoLocalState()
        assertEquals(0L, trim.startTimeInNanoseconds)
        assertTrue(activity.stateHandler[HistoryState::class].hasUndoState(1))
        // Pressing at 0.9 gives 54 s, nearer the end at 60 s, so the end moves to 0.75 × 60 = 45 s
        // and the start stays.
        drag(0.9f, 0.75f)
        assertEquals(0L, trim.startTimeInNanoseconds)
        assertEquals(45.0, trim.endTimeInNanoseconds / 1e9, 0.5)

        // The attribute is set to false explicitly, so the default given afterwards does not
        // replace it, and no text is shown.
        val plain = TrimSlider(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.advancedInformationMode, "false").build())
        plain.themeReader.setDefaultValue(R.styleable.TrimSlider_advancedInformationMode, true)
        assertEquals("", plain.text.toString())
    }
}
