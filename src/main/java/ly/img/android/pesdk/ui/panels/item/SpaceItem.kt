/*
 * A list entry that draws the space layout and carries no data: writeToParcel writes nothing, and
 * CREATOR makes a fresh item without reading the parcel.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.utils.creator

/**
 * A space between two groups of options.
 */
class SpaceItem : OptionItem(-1, 0, null) {

    override fun getLayout(): Int = R.layout.imgly_list_item_space

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        @JvmField
        val CREATOR = creator { SpaceItem() }

        /**
         * Adds the groups to the list in order, with a space item between two groups.
         */
        @JvmStatic
        fun fillListSpacedByGroups(list: MutableList<in OptionItem>, groups: List<List<OptionItem>>) {
            // Appends without clearing the list first. An empty group still gets its space, so
            // groups [[A, B], [], [C]] give A, B, space, space, C.
            groups.forEachIndexed { index, group ->
                if (index > 0) list.add(SpaceItem())
                list.addAll(group)
            }
        }
    }
}
