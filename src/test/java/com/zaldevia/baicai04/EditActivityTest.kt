/*
 * Tests EditActivity against the event list stored in the test preferences. Editing keeps createAt
 * and list position, delete removes exactly one event, and a new event without a title is refused.
 * edit builds the activity from an intent, and stored re-reads the list after each action.
 */
package com.zaldevia.baicai04

import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.zaldevia.baicai04.TestSupport.day
import com.zaldevia.baicai04.activity.EditActivity
import com.zaldevia.baicai04.app.ACONST
import com.zaldevia.baicai04.bean.Thing
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditActivityTest {
    private fun edit(intent: Intent) = Robolectric.buildActivity(EditActivity::class.java, intent).setup().get()
    private fun Activity.view(id: Int) = findViewById<View>(id)
    private fun Activity.click(id: Int) { view(id).performClick(); TestSupport.idle() }
    private fun stored() = ACONST.getContentList(TestSupport.prefs())

    // Editing a "thing" (as DetailActivity's to_edit) keeps its createAt; type dialog.
    @Test fun editSavesUnderSameCreateAt() {
        // The distinct createAt values 111 and 222 tell the two stored events apart.
        val other = Thing("别", "工作", date = day(4), createAt = 222)
        ACONST.saveContentList(TestSupport.prefs(), arrayListOf(Thing("旧", "生活", date = day(3), createAt = 111), other))
        // A separate Thing equal to the stored one, as it would arrive through an intent.
        val edit = edit(Intent().putExtra("thing", Thing("旧", "生活", date = day(3), createAt = 111)))
        assertEquals(View.VISIBLE, edit.view(R.id.edit_delete).visibility)
        assertEquals(day(3), (edit.view(R.id.edit_date) as TextView).text)
        (edit.view(R.id.edit_title) as TextView).text = "新"
        edit.click(R.id.edit_type)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Clicking position 3 in the single-choice list only records the choice.
        dialog.listView.performItemClick(null, 3, 3)
        // The positive button delivers the recorded position to EditActivity.
        dialog.getButton(BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        // Type position 3 is "学习".
        assertEquals("学习", (edit.view(R.id.edit_type) as TextView).text)
        edit.click(R.id.edit_save)
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertTrue(edit.isFinishing)
        // The edited event keeps position 0 and createAt 111; the other entry is unchanged.
        assertEquals(listOf(Thing("新", "学习", date = day(3), createAt = 111), other), stored())
    }

    // Delete removes only that event; a new event has no delete and an empty title saves nothing.
    @Test fun deleteAndEmptyTitle() {
        val keep = Thing("留", date = day(1), createAt = 1)
        ACONST.saveContentList(TestSupport.prefs(), arrayListOf(keep, Thing("删", date = day(2), createAt = 2)))
        val edit = edit(Intent().putExtra("thing", Thing("删", date = day(2), createAt = 2)))
        edit.click(R.id.edit_delete)
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // Only the entry with createAt 2 is removed.
        assertEquals(listOf(keep), stored())
        // A "type" extra with no "thing" means a new event, so delete stays hidden.
        val add = edit(Intent().putExtra("type", 1))
        assertEquals(View.GONE, add.view(R.id.edit_delete).visibility)
        // The title is empty, so save shows the toast, stays open and writes nothing.
        add.click(R.id.edit_save)
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)
        assertEquals(listOf(keep), stored())
    }
}
