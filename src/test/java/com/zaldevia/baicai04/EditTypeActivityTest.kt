/*
 * Tests EditTypeActivity's custom types: adding one through a text dialog, deleting it, and what
 * happens to events of a deleted type. The type list comes from ACONST.getTypes, whose first five
 * entries are built in. deleteButton lays out the list so the row's holder exists, then returns
 * its delete view.
 */
package com.zaldevia.baicai04

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.zaldevia.baicai04.TestSupport.app
import com.zaldevia.baicai04.TestSupport.prefs
import com.zaldevia.baicai04.activity.EditTypeActivity
import com.zaldevia.baicai04.app.ACONST
import com.zaldevia.baicai04.bean.Thing
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EditTypeActivityTest {
    private fun open() = Robolectric.buildActivity(EditTypeActivity::class.java,
            Intent(app(), EditTypeActivity::class.java)).setup().get()

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Clicks the latest dialog's positive button and idles so its handler completes.
     */
    private fun confirm() = dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { TestSupport.idle() }
    private fun customTypes() = ACONST.getTypes(app(), prefs()).drop(5)

    private fun deleteButton(a: Activity, row: Int): View {
        val list = a.findViewById<RecyclerView>(R.id.recy_type_list)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        return list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById(R.id.delete_custom_type)
    }

    // Add a custom type, then delete it with its events: they move to "生活", RESULT_OK
    @Test
    fun addsAndDeletesType() {
        // Event "a" uses the type about to be added; "b" uses a built-in one.
        ACONST.saveContentList(prefs(), arrayListOf(Thing("a", type = "旅行"), Thing("b", type = "工作")))
        val a = open()
        a.findViewById<View>(R.id.add_type).performClick()
        dialog().findViewById<EditText>(R.id.edittext)!!.setText("旅行")
        confirm()
        assertEquals(listOf("旅行"), customTypes())
        // Row 5 is the first custom type; because it has events, deletion waits for a confirm
        // dialog.
        deleteButton(a, 5).performClick()
        confirm()
        // The deleted type's event moves to "生活"; the other event keeps "工作".
        assertEquals(listOf("生活", "工作"), ACONST.getContentList(prefs()).map { it.type })
        assertEquals(listOf<String>(), customTypes())
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }

    // No delete on built-in rows; a type without events goes at once; the row moved up deletes itself
    @Test
    fun deleteRules() {
        // Two custom types are stored directly as a JSON array, with no events using them.
        prefs().edit().putString(ACONST.SP_LAST_TYPES, "[\"旅行\",\"读书\"]").commit()
        val a = open()
        // Rows 0 to 4 are built in and hide delete; rows 5 and 6 show it.
        for (row in 0..6) assertEquals(if (row < 5) View.GONE else View.VISIBLE, deleteButton(a, row).visibility)
        deleteButton(a, 5).performClick()
        // With no events, no dialog appears and the type is removed at once.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(listOf("读书"), customTypes())
        // "读书" has moved up to row 5, and its own delete button removes it.
        deleteButton(a, 5).performClick()
        assertEquals(listOf<String>(), customTypes())
    }
}
