/*
 * Robolectric tests of UiConfigComposition's parcel round trip and clone. A config with changed
 * fields must come back equal from a parcel. A clone must not share lists with its source. Setting
 * a list must keep the same list object.
 */
package ly.img.android.pesdk.ui

import android.content.Intent
import android.os.Parcel
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UiConfigCompositionTest {
    /**
     * Compares options by class, id, name resource and enabled (null for non-toggles), because a
     * parcel yields new item objects.
     */
    private fun describe(options: List<OptionItem>) = options.map { "${it.javaClass.simpleName} ${it.id} ${it.nameRes} ${(it as? ToggleOption)?.enabled}" }

    private fun config() = UiConfigComposition().apply {
        allowAddVideoClips = false
        addVideoIntent = Intent(Intent.ACTION_GET_CONTENT).setType("video/mp4")
        setQuickOptionList(ToggleOption(1, R.string.imgly_no_gallery_found, ImageSource.create(R.drawable.imgly_icon_delete)).apply { enabled = true })
        setQuickOptionListTrimView(listOf(QuickOptionItem(3, R.string.pesdk_editor_title_name, null), SpaceItem()))
    }

    @Test
    fun aParcelKeepsEveryValue() {
        val config = config()
        val parcel = Parcel.obtain().apply {
            config.writeToParcel(this, 0)
            // Rewinds, so reading starts at the first byte written.
            setDataPosition(0)
        }
        val copy = UiConfigComposition.CREATOR.createFromParcel(parcel)
        assertFalse(copy.allowAddVideoClips)
        assertEquals("video/mp4", copy.addVideoIntent.type)
        assertEquals(Intent.ACTION_GET_CONTENT, copy.addVideoIntent.action)
        assertEquals(describe(config.quickOptionList), describe(copy.quickOptionList))
        assertEquals(describe(config.quickOptionListTrimView), describe(copy.quickOptionListTrimView))
    }

    @Test
    fun aCloneIsIndependentAndTheListsAreReplacedInPlace() {
        val config = config()
        val list = config.quickOptionList
        val clone = config.clone() as UiConfigComposition
        clone.allowAddVideoClips = true
        // With no arguments the setters empty the clone's lists, while the source keeps its toggle
        // and its two trim options.
        clone.setQuickOptionList()
        clone.setQuickOptionListTrimView()
        assertFalse(config.allowAddVideoClips)
        assertEquals(listOf("ToggleOption 1 ${R.string.imgly_no_gallery_found} true"), describe(config.quickOptionList))
        assertEquals(2, config.quickOptionListTrimView.size)
        assertTrue(clone.quickOptionList.isEmpty())

        config.setQuickOptionList(listOf(SpaceItem()))
        // The setter fills the existing list rather than swapping in a new one.
        assertSame(list, config.quickOptionList)
        assertEquals(listOf(SpaceItem::class.java), config.quickOptionList.map { it.javaClass })
    }
}
