/*
 * Robolectric tests of SettingActivity's preference choices, outgoing intents and backup round
 * trip, checked through shared preferences, started intents and the backup file. Each helper
 * clicks a row, idles the main looper and then works on the newest AlertDialog, so every step
 * assumes that the click has just opened that dialog. Backups are read and written as Base64 text.
 */
package com.zaldevia.baicai04

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.util.Base64
import android.view.View
import android.widget.*
import com.zaldevia.baicai04.TestSupport.app
import com.zaldevia.baicai04.TestSupport.prefs
import com.zaldevia.baicai04.activity.*
import com.zaldevia.baicai04.app.ACONST
import com.zaldevia.baicai04.bean.Thing
import com.zaldevia.baicai04.utils.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private fun open() = Robolectric.buildActivity(SettingActivity::class.java,
            Intent(app(), SettingActivity::class.java)).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { TestSupport.idle() }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun confirm() = dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { TestSupport.idle() }
    /**
     * Contents and types as stored, with an empty string for a missing key.
     */
    private fun stored() = prefs().getString(ACONST.SP_LAST_CONTENTS, "") to prefs().getString(ACONST.SP_LAST_TYPES, "")
    private fun store(contents: String, types: String) =
            prefs().edit().putString(ACONST.SP_LAST_CONTENTS, contents).putString(ACONST.SP_LAST_TYPES, types).commit()
    /**
     * The backup file, resolved against the app's base directory.
     */
    private fun backUpFile() = File(FileUtils.getFullPath(app(), "backUp.txt"))

    private fun choose(a: Activity, row: Int, item: Int) {
        a.click(row)
        val list = dialog().listView
        // Checks the item in the dialog's single-choice list; confirm() then saves it through the
        // positive button.
        list.performItemClick(list.adapter.getView(item, null, list), item, item.toLong())
        confirm()
    }

    private fun feedback(a: Activity, text: String) {
        a.click(R.id.feedback)
        dialog().findViewById<EditText>(R.id.edittext)!!.setText(text)
        confirm()
    }

    // Days format and sort (stored choice shown first); help, rate, feedback (blank sends nothing)
    @Test
    fun settings() {
        // Stored before opening, so the row must show the saved sort choice (1 reads 按创建时间).
        prefs().edit().putInt(ACONST.SP_SORT_TYPE, 1).commit()
        val a = open()
        // The days format reads 月 天 when nothing is stored for it.
        assertEquals("月 天 按创建时间", a.text(R.id.currentLeftDaysFormat) + " " + a.text(R.id.currentSortOption))
        choose(a, R.id.left_days_format, 1)
        choose(a, R.id.sort_options, 0)
        // Both getInt defaults differ from the expected values, so the assertion proves that each
        // choice was written.
        assertEquals(1 to 0, prefs().getInt(ACONST.SP_SHOW_DAYS, 0) to prefs().getInt(ACONST.SP_SORT_TYPE, 1))
        assertEquals("天 按日期", a.text(R.id.currentLeftDaysFormat) + " " + a.text(R.id.currentSortOption))
        a.click(R.id.sort_options)
        // Reopening the sort dialog pre-checks the stored choice, item 0.
        assertEquals(0, dialog().listView.checkedItemPosition)
        val started = shadowOf(a)
        a.click(R.id.functions)
        assertEquals(HelpActivity::class.java.name, started.nextStartedActivity.component!!.className)
        a.click(R.id.rate)
        val rate = started.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals("market://details?id=" + app().packageName, rate.dataString)
        // Blank text starts nothing; real text goes out through a chooser wrapping an intent whose
        // EXTRA_TEXT is that text.
        feedback(a, "")
        assertNull(started.nextStartedActivity)
        feedback(a, "好用")
        val mail = started.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, mail.action)
        assertEquals("好用", mail.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    // Export writes Base64(contents***types) and shares it; import restores both
    @Test
    fun exportsAndImportsBackUp() {
        // One event nine days ahead, serialised the way the app stores its contents.
        val contents = Convert.toJson(arrayListOf(Thing("生日", date = TestSupport.day(9))))
        store(contents, "[\"旅行\"]")
        val a = open()
        a.click(R.id.exportData)
        val file = File(FileUtils.getFilePath("backUp.txt"))
        assertEquals("$contents***[\"旅行\"]", String(Base64.decode(file.readText(), Base64.DEFAULT)))
        val share = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The chooser shares the backup as a file URI in EXTRA_STREAM.
        assertEquals(Uri.fromFile(file), share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // Preferences are emptied, so only the import can restore both values.
        prefs().edit().clear().commit()
        a.click(R.id.importData)
        assertEquals(contents to "[\"旅行\"]", stored())
        // Importing also sets RESULT_BACK_UP as the activity's result.
        assertEquals(SettingActivity.RESULT_BACK_UP, shadowOf(a).resultCode)
    }

    // An empty part keeps the stored value, widget ids reset to 0, a deleted file is reported
    @Test
    fun importRules() {
        // widget differs from new only by mAppWidgetId 7, so finding exactly new's JSON stored
        // shows that the id was reset.
        val (old, new, widget) = listOf(Thing("旧"), Thing("新", createAt = 1), Thing("新", createAt = 1, mAppWidgetId = 7))
                .map { Convert.toJson(arrayListOf(it)) }
        val types = "[\"旅行\"]"
        store(old, types)
        val a = open()
        // Each import reads the file just written and builds on the last result: *** changes
        // nothing, the widget backup replaces the contents but keeps 旅行, and the last one replaces
        // only the types, with 读书.
        for ((backUp, result) in listOf("***" to (old to types), "$widget***" to (new to types), "***[\"读书\"]" to (new to "[\"读书\"]"))) {
            backUpFile().writeText(Base64.encodeToString(backUp.toByteArray(), Base64.DEFAULT))
            a.click(R.id.importData)
            assertEquals(result, stored())
        }
        assertTrue(backUpFile().delete())
        a.click(R.id.importData)
        assertEquals("备份文件已被删除", ShadowToast.getTextOfLatestToast())
    }
}
