/*
 * Holds the composition tool's UI settings: whether clips may be added, the intent for picking
 * videos, and the quick option lists for the main view and the trim view. The option lists are
 * built once in their delegates and later refilled through the setter functions, never reassigned.
 * hasChanges and hasNonDefaults always report false. The companion CREATOR rebuilds an instance
 * from a Parcel through the parcel constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * This class describes the ui configuration of the composition tool.
 */
class UiConfigComposition @JvmOverloads constructor(
  parcel: Parcel? = null
) : ImglySettings(parcel) {

  @ImglyEvents
  object Event {
    private const val CLASS = "UiConfigComposition"
    /**
     * Prefixes the event name with CLASS, giving "UiConfigComposition.CONFIG_DIRTY".
     */
    const val CONFIG_DIRTY = "$CLASS.CONFIG_DIRTY"
  }

  /**
   * Whether the user is allowed to add video clips.
   */
  var allowAddVideoClips: Boolean by value(true)

  /**
   * Intent used to pick the video clips to add.
   */
  var addVideoIntent: Intent by value(
    Intent(Intent.ACTION_PICK).also {
      // Limits the picker to video media; EXTRA_MIME_TYPES repeats the filter, and
      // EXTRA_ALLOW_MULTIPLE lets several clips be picked at once.
      it.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*")
      it.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*"))
      it.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
    }
  )

  /**
   * Passes three groups (empty, play/pause toggle, empty); fillListSpacedByGroups decides the
   * spacing around the toggle.
   */
  var quickOptionList: DataSourceArrayList<OptionItem> by value(DataSourceArrayList<OptionItem>().apply {
    SpaceItem.fillListSpacedByGroups(list = this, groups = listOf(
        emptyList(),
      listOf(
          ToggleOption(
            VideoCompositionToolPanel.OPTION_PLAY_PAUSE,
            name = R.string.pesdk_editor_title_name,
            image = ImageSource.create(R.drawable.imgly_icon_play_pause_option)
          )
        ),
        emptyList()
      ))
  })
    /**
     * Outside callers change the contents through setQuickOptionList, so this list instance stays
     * in place.
     */
    private set

  /**
   * Passes the delete item, then the play/pause toggle, then an empty group.
   */
  var quickOptionListTrimView: DataSourceArrayList<OptionItem> by value(DataSourceArrayList<OptionItem>().apply {
    SpaceItem.fillListSpacedByGroups(list = this, groups = listOf(
      listOf(
        QuickOptionItem(
          VideoCompositionTrimToolPanel.OPTION_DELETE,
          name = R.string.pesdk_editor_title_name,
          image = ImageSource.create(R.drawable.imgly_icon_delete)
      )
    ),

    listOf(
    ToggleOption(
    VideoCompositionTrimToolPanel.OPTION_PLAY_PAUSE,
    name = R.string.pesdk_editor_title_name,
    image = ImageSource.create(R.drawable.imgly_icon_play_pause_option)
    )
    ),
        emptyList()
      ))
  })
    private set

  fun setQuickOptionList(quickOptionList: List<OptionItem>) {
    this.quickOptionList.set(quickOptionList)
  }

  /**
   * Turns the varargs into a List and delegates to the List overload.
   */
  fun setQuickOptionList(vararg quickOptions: OptionItem) {
  setQuickOptionList(quickOptions.toList())
}

  fun setQuickOptionListTrimView(quickOptionList: List<OptionItem>) {
    this.quickOptionListTrimView.set(quickOptionList)
  }

  fun setQuickOptionListTrimView(vararg quickOptions: OptionItem) {
    setQuickOptionListTrimView(quickOptions.toList())
  }

  /**
   * Returns false whatever values the properties hold.
   */
  override fun hasChanges(): Boolean = false

  override fun hasNonDefaults(): Boolean = false

  /**
   * Makes clone public and returns the result of super.clone().
   */
  public override fun clone(): Any = super.clone()


  companion object {
    // @JvmField exposes CREATOR as a static field, which Android's Parcelable lookup needs.
    @JvmField
    val CREATOR = object : Parcelable.Creator<UiConfigComposition> {
      override fun createFromParcel(source: Parcel): UiConfigComposition = UiConfigComposition(source)
      override fun newArray(size: Int): Array<UiConfigComposition?> = arrayOfNulls(size)
    }
  }
}
