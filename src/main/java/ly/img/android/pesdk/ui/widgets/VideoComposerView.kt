/*
 * Shows the video composition's parts as a horizontal list that can be dragged to reorder and
 * tapped to trim, with an optional add item after the videos. On attach, it posts the setup: a new
 * DataSourceListAdapter over a DelegateWrapperList backed by VideoCompositionSettings.videos,
 * followed by the touch helper. Tapping the add item first tries the video library panel through
 * reflection. If that fails, it launches an intent and adds the picked videos as composition parts
 * on the main thread. During a drag only the adapter animation changes, and the part is moved in
 * the settings once, in clearView, when the drag ends.
 */
package ly.img.android.pesdk.ui.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.DragEvent
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.lang.reflect.InvocationTargetException
import ly.img.android.PESDK
import ly.img.android.SourceType
import ly.img.android.pesdk.backend.model.CompositionPart
import ly.img.android.pesdk.backend.model.DelegateWrapperList
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.ImgLyContext
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.video_composition.R
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder
import ly.img.android.pesdk.utils.DownloadUtils
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Horizontal list of the composition's videos, optionally followed by an item to add more.
 */
open class VideoComposerView @JvmOverloads @Keep constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HorizontalListView(context, attrs, defStyleAttr) {
    /**
     * Each state model is looked up from stateHandler on first access and then reused.
     */
    private val uiConfig: UiConfigComposition by lazy {
        stateHandler.getStateModel(UiConfigComposition::class.java)
    }
    private val menuState: UiStateMenu by lazy {
        stateHandler.getStateModel(UiStateMenu::class.java)
    }
    private val videoState: VideoState by lazy {
        stateHandler.getStateModel(VideoState::class.java)
    }
    internal val videoCompositionSettings: VideoCompositionSettings by lazy {
        stateHandler.getStateModel(VideoCompositionSettings::class.java)
    }

    /**
     * Starts as an empty adapter so it is never null before attach, and setListAdapter replaces
     * it.
     */
    internal var listAdapter: DataSourceListAdapter = DataSourceListAdapter()

    override fun onAttachedToUI(stateHandler: StateHandler?) {
        super.onAttachedToUI(stateHandler)

        // Read once at attach time, outside the posted block, so the list shape follows the
        // setting as it was then; a null stateHandler throws here.
        val allowAddVideoClips = stateHandler!![UiConfigComposition::class].allowAddVideoClips
        post {
            // The third argument is how many extra items follow the videos: three videos with
            // adding allowed give four entries, and with adding disallowed give three.
            setListAdapter(
                DelegateWrapperList(
                    videoCompositionSettings.videos,
                    if (allowAddVideoClips) ({ _: Int -> VideoAddItem() }) else null,
                    if (allowAddVideoClips) 1 else 0,
                    { VideoItem(it) }
                )
            )

            // The SingletonReference init already attaches the helper, and ItemTouchHelper returns
            // early when attached again to the same RecyclerView.
            itemTouchHelper.value.attachToRecyclerView(this)
            itemAnimator = DefaultItemAnimator()
        }
    }

    /**
     * Created on the first read of value, and destroyed in onDetachedFromUI.
     */
    private var itemTouchHelper: SingletonReference<out ItemTouchHelper> = SingletonReference(init = {
        ItemTouchHelper(TouchCallback())
            .apply { attachToRecyclerView(this@VideoComposerView) }
    })

    /**
     * Builds a fresh adapter for the given list and routes taps: the add item starts
     * addVideoAction, a video item selects its part and opens the trim tool, and any other item is
     * ignored.
     */
    private fun setListAdapter(data: List<DataSourceInterface>) {
        listAdapter = DataSourceListAdapter()
        listAdapter.data = data
        adapter = listAdapter
        listAdapter.onItemClickListener = { item ->

            when (item) {
                is VideoAddItem -> addVideoAction()
                is VideoItem -> {
                    videoState.selectedPart = item.video
                    menuState.openSubTool("imgly_tool_composition_trim")
                }
            }
        }
    }

    /**
     * Calls the static openIfEnabled through reflection, so the panel class is optional. The
     * result is true only when that call returns true, and every caught failure gives false so the
     * caller falls back to the intent. The context must be an ImgLyContext.
     */
    fun tryToOpenLibrary(): Boolean {
        return try {
            val stateHandler = (context as ImgLyContext).stateHandler
            Class.forName("ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel")
                .getDeclaredMethod("openIfEnabled", StateHandler::class.java)
                .invoke(null, stateHandler) as Boolean

        } catch (e: NoClassDefFoundError) {
            false
        } catch (e: ClassNotFoundException) {
            false
        } catch (e: NoSuchMethodException) {
            false
        } catch (e: IllegalAccessException) {
            false
        } catch (e: InvocationTargetException) {
            false
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    protected fun addVideoAction() {
        // The library panel handled the request, so no intent is launched.
        if (tryToOpenLibrary()) {
            return
        }

        val context = context as ImgLyContext
        val activity = context.activity
        // Built from the configured addVideoIntent, and read URI permission is granted to whatever
        // it returns.
        val intent = Intent(uiConfig.addVideoIntent)
            .apply { addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) }
        try {
            // Results with null data or a code other than RESULT_OK add nothing.
            activity.getActivityResult(intent) { resultCode, data ->
                if (data == null) {
                    return@getActivityResult
                }

                if (resultCode == Activity.RESULT_OK) {
                    val newVideoParts = ArrayList<VideoPart>()

                    // A multi-selection arrives as clipData. Each URI passes through
                    // downloadIfNeeded, null results are skipped, and non-video entries are
                    // dropped without a message.
                    data.clipData?.let { clipData ->
                        for (index in 0 until clipData.itemCount) {
                            val item = clipData.getItemAt(index)
                            val videoUri = item.uri
                                ?.let {
                                    DownloadUtils.downloadIfNeeded(
                                        stateHandler,
                                        it
                                    )
                                }
                                ?: continue

                            if (SourceType.detectTypeSafe(videoUri) == SourceType.VIDEO) {
                                newVideoParts.add(VideoPart(videoUri))
                            }
                        }
                    } ?: {
                        val videoUri = data.data
                            ?.let {
                                DownloadUtils.downloadIfNeeded(
                                    stateHandler,
                                    it
                                )
                            }
                        // A single pick that is missing or not a video shows a toast instead of
                        // being added.
                        if (videoUri != null && SourceType.detectTypeSafe(videoUri) == SourceType.VIDEO) {
                            newVideoParts.add(VideoPart(videoUri))

                        } else {

                            ThreadUtils.runOnMainThread {
                                Toast.makeText(
                                    PESDK.getAppContext(),
                                    ly.img.android.R.string.imgly_unknown_source_from_gallery,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }.invoke()


                    // Parts are appended in pick order, so picking two videos onto three gives
                    // five parts. The adapter is then revalidated and redrawn in full, which the
                    // NotifyDataSetChanged suppression covers.
                    ThreadUtils.syncWithMainThread {
                        newVideoParts.forEach {
                            videoCompositionSettings.addCompositionPart(it)
                        }
                        listAdapter.revalidateData()
                        listAdapter.notifyDataSetChanged()
                    }
                }
            }
        } catch (exception: ActivityNotFoundException) {
            ThreadUtils.runOnMainThread {
                Toast.makeText(PESDK.getAppContext(), ly.img.android.R.string.imgly_no_gallery_found, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onDetachedFromUI(stateHandler: StateHandler?) {
        super.onDetachedFromUI(stateHandler)
        // Destroying the reference detaches the helper from this list.
        itemTouchHelper.destroy { it.attachToRecyclerView(null) }
        // Drops the listener so its captured view and state are no longer reachable from the
        // adapter.
        listAdapter.onItemClickListener = null
    }

    override fun onDragEvent(event: DragEvent): Boolean {
        return super.onDragEvent(event)
    }

    /**
     * Video add Item
     */
    @Keep
    class VideoAddItem : AbstractItem("Video1") {
        /**
         * Every VideoAddItem equals every other and hashes to 0, so two instances count as the
         * same item. Its CREATOR reads nothing and returns a new instance.
         */
        override fun getLayout(): Int = R.layout.imgly_list_item_video_add

        override fun isSelectable(): Boolean = false

        override fun hashCode() = 0
        override fun equals(other: Any?) = other != null && this.javaClass == other::class.java

        /**
         * Shares the video holder. That holder's bindData leaves data null for this item, so
         * clearView never moves a part for it.
         */
        override fun getViewHolderClass(): Class<VideoItemViewHolder> {
            return VideoItemViewHolder::class.java

        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VideoAddItem> = object : Parcelable.Creator<VideoAddItem> {
                override fun createFromParcel(source: Parcel): VideoAddItem {
                    return VideoAddItem()
                }

                override fun newArray(size: Int): Array<VideoAddItem?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Video Item
     */
    @Keep
    class VideoItem(val video: CompositionPart) : AbstractItem(null, video.videoSource.getThumbnailImageSource()) {
        override fun getLayout(): Int = R.layout.imgly_list_item_video_thump

        override fun isSelectable(): Boolean = true
        override fun hashCode() = super.hashCode()
        override fun equals(other: Any?) = this === other

        override fun getViewHolderClass() = VideoItemViewHolder::class.java

        override fun toString(): String {
            return name ?: "unknown"
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VideoItem> = object : Parcelable.Creator<VideoItem> {
                override fun createFromParcel(source: Parcel): VideoItem {
                    throw NotImplementedError()
                }

                override fun newArray(size: Int): Array<VideoItem?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Allows horizontal drags in every direction; the swipe flags are 0, so swiping is off.
     */
    @Keep
    inner class TouchCallback : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.START or ItemTouchHelper.END, 0
    ) {
        /**
         * The last move target accepted by onMove; non-null at drop time means at least one move
         * happened in this drag.
         */
        private var latestTarget: RecyclerView.ViewHolder? = null

        fun startDrag(viewHolder: RecyclerView.ViewHolder) {
            latestTarget = null
        }

        override fun interpolateOutOfBoundsScroll(
            recyclerView: RecyclerView,
            viewSize: Int,
            viewSizeOutOfBounds: Int,
            totalSize: Int,
            msSinceStartScroll: Long
        ): Int {
            // Auto-scroll speed ignores elapsed time: a view 200 px past the edge scrolls by 20 px
            // per step.
            return viewSizeOutOfBounds / 10
        }

        override fun onMove(
            recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
        ): Boolean {
            val fromAdapterPosition = viewHolder.adapterPosition
            val toAdapterPosition = target.adapterPosition

            // Everything after the last video is refused as source or target. With three videos and
            // the add item, only positions 0 to 2 can move.
            val lastVideoAdapterPosition = videoCompositionSettings.videos.size - 1
            if (fromAdapterPosition > lastVideoAdapterPosition || toAdapterPosition > lastVideoAdapterPosition) {
                cancelLongPress()
                return false
            }

            // Both holders must be video holders, otherwise the move is refused and the long press
            // cancelled.
            val fromViewHolder = viewHolder.unwrapViewHolder() as? VideoItemViewHolder
            val toViewHolder = target.unwrapViewHolder() as? VideoItemViewHolder
            return if (fromViewHolder == null || toViewHolder == null) {
                cancelLongPress()
                false

            } else {
                latestTarget = target
                // Only the adapter animates here. The settings keep their order until clearView
                // moves the part and redraws the whole list.
                listAdapter.notifyItemMoved(fromAdapterPosition, toAdapterPosition)
                true
            }

        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // not used
        }

        /**
         * Items past the last video cannot be picked up: with three videos, position 3 gives 3 > 2
         * and returns 0.
         */
        override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val fromAdapterPosition = viewHolder.adapterPosition

            val lastVideoAdapterPosition = videoCompositionSettings.videos.size - 1
            return if (fromAdapterPosition > lastVideoAdapterPosition) {
                0
            } else {
                super.getDragDirs(recyclerView, viewHolder)
            }
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)

            // Nothing is moved when no move was accepted during this drag.
            latestTarget?.let { target ->
                val finalPosition = viewHolder.adapterPosition

                val lastVideoAdapterPosition = videoCompositionSettings.videos.size - 1
                // A drop that ends past the last video is discarded, so no video can end up after
                // the add item.
                if (finalPosition <= lastVideoAdapterPosition) {

                    val fromVH = viewHolder.unwrapViewHolder() as? VideoItemViewHolder
                    val toVH = target.unwrapViewHolder() as? VideoItemViewHolder

                    if (fromVH != null && toVH != null) {
                        // The move and the redraw run under the settings' part-list read lock,
                        // which the finally block releases even if the move throws.
                        videoCompositionSettings.acquirePartListReadLock()
                        try {
                            val part = fromVH.data?.video
                            if (part != null) {
                                // For example, dragging the first of three videos to the end gives
                                // finalPosition 2, and the part is moved there.
                                videoCompositionSettings.moveCompositionParts(part, finalPosition)
                                listAdapter.notifyDataSetChanged()
                            }
                        } finally {
                            videoCompositionSettings.releasePartListReadLock()
                        }
                    }
                }
            }
            // Reset so that a later clearView without any move does nothing.
            latestTarget = null
        }
    }


    @Keep
    class VideoItemViewHolder(v: View) : DefaultViewHolder(v) {
        /**
         * Holds the bound item only when it is a VideoItem, and null for the add item.
         */
        var data: VideoItem? = null

        override fun bindData(data: AbstractItem?) {
            super.bindData(data)
            this.data = data as? VideoItem
        }
    }
}
