/*
 * Robolectric tests of the rules in ACONST, FileUtils, Utils and two adapters, called directly
 * with the application context and its shared preferences instead of through an activity. Stored
 * events and types are read back through ACONST, so a test sees what the app itself would load.
 */
package com.zaldevia.baicai04

import android.content.Intent
import android.content.pm.*
import android.graphics.drawable.ColorDrawable
import android.provider.DocumentsContract
import android.widget.*
import com.zaldevia.baicai04.activity.EditActivity
import com.zaldevia.baicai04.adapter.*
import com.zaldevia.baicai04.app.ACONST
import com.zaldevia.baicai04.bean.Thing
import com.zaldevia.baicai04.utils.FileUtils
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val app get() = TestSupport.app()
    private val sp get() = TestSupport.prefs()
    /**
     * Titles in stored order, as ACONST loads them back from preferences.
     */
    private fun titles() = ACONST.getContentList(sp).map { it.title }

    // calDiffDays: future, today, past
    @Test
    fun calDiffDays() = assertEquals(listOf(3, 0, -2), listOf(3, 0, -2).map { ACONST.calDiffDays(TestSupport.day(it)) })

    // saveThing replaces or appends; deleteThing
    @Test
    fun saveAndDeleteThings() {
        val a = Thing("a", createAt = 1)
        ACONST.saveThing(app, a)
        ACONST.saveThing(app, Thing("b", createAt = 2))
        // Same createAt as a, so it replaces a in place instead of adding a third entry.
        ACONST.saveThing(app, a.copy(title = "a2"))
        assertEquals(listOf("a2", "b"), titles())
        // No stored entry has createAt 9, so nothing is removed.
        ACONST.deleteThing(sp, Thing(createAt = 9))
        assertEquals(listOf("a2", "b"), titles())
        ACONST.saveContentList(sp, arrayListOf(Thing("b"), a, Thing("a3", createAt = 1)))
        // a3 shares createAt 1 with a but stays, so one call removes only a, not every entry with
        // that createAt.
        ACONST.deleteThing(sp, a)
        assertEquals(listOf("b", "a3"), titles())
    }

    // saveTypes and getTypes
    @Test
    fun saveTypes() {
        val types = ACONST.getTypes(app, sp)
        types.add("旅行")
        ACONST.saveTypes(sp, types)
        // The stored JSON holds only 旅行 while getTypes returns the whole list, so saveTypes does
        // not write anything getTypes supplies beyond the saved entries.
        assertEquals("[\"旅行\"]", sp.getString(ACONST.SP_LAST_TYPES, null))
        assertEquals(types, ACONST.getTypes(app, sp))
    }

    // FileUtils paths; write, copy, read
    @Test
    fun filePaths() {
        val root = FileUtils.fileRoot
        val base = root + "/" + ACONST.BASE_DIR
        // An absolute path under fileRoot is kept, a relative one goes under fileRoot/BASE_DIR,
        // and one that already starts with BASE_DIR is not prefixed twice.
        assertEquals("$root/x/y.txt", FileUtils.getFullPath(app, "$root/x/y.txt"))
        assertEquals("$base/a/b.txt", FileUtils.getFullPath(app, "a/b.txt"))
        assertEquals("$base/c.txt", FileUtils.getFullPath(app, ACONST.BASE_DIR + "/c.txt"))
        assertTrue(FileUtils.writeToFile(app, "a/b.txt", "line1\nline2"))
        // copyFile takes full paths, unlike the relative ones that writeToFile and readFromFile
        // accept.
        FileUtils.copyFile("$base/a/b.txt", "$base/copy.txt")
        // Reading ends every line with a newline, so "line1\nline2" comes back with a trailing
        // one.
        assertEquals("line1\nline2\n", FileUtils.readFromFile(app, "copy.txt"))
    }

    // getPathByUri: a Downloads "raw:" id gives its path; a media document of another kind gives null
    @Test
    fun pathByDocumentUri() {
        val (downloads, media) = listOf("downloads", "media").map { "com.android.providers.$it.documents" }
        // Both authorities are registered as providers answering PROVIDER_INTERFACE, which
        // DocumentsContract.isDocumentUri checks before it treats a URI as a document.
        for (authority in listOf(downloads, media)) shadowOf(app.packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE),
                ResolveInfo().apply { providerInfo = ProviderInfo().also { it.authority = authority } })
        // A Downloads id that starts with raw: carries the file path itself after the prefix.
        assertEquals("/sdcard/a.jpg", FileUtils.getPathByUri(app, DocumentsContract.buildDocumentUri(downloads, "raw:/sdcard/a.jpg")))
        assertNull(FileUtils.getPathByUri(app, DocumentsContract.buildDocumentUri(media, "document:12")))
    }

    // getWeek in any time zone
    @Test
    fun getWeek() {
        val zone = TimeZone.getDefault()
        // UTC keeps the result independent of the machine's zone; 2024-01-01 was a Monday and
        // 2024-01-07 a Sunday.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            assertEquals("周一 周日", listOf("2024-01-01", "2024-01-07").joinToString(" ") { utils.Utils.getWeek(it, "yyyy-MM-dd") })
        } finally {
            // Restored so that later tests keep the machine's default zone.
            TimeZone.setDefault(zone)
        }
    }

    // WidgeAdapter and BgColorAdapter: rows and clicks
    @Test
    fun adapters() {
        val widge = WidgeAdapter(app, mutableListOf(Thing("t0"), Thing("t1", date = "2030-05-06")))
        val selected = mutableListOf<Int>()
        widge.onSelected = object : WidgeAdapter.OnSelected {
            override fun select(position: Int, bean: Thing) { selected.add(position) }
        }
        val row = widge.onCreateViewHolder(FrameLayout(app), 0)
        // Binds position 1, whose title and date must fill the row.
        widge.onBindViewHolder(row, 1)
        assertEquals(listOf("t1", "2030-05-06"), listOf(R.id.item_title, R.id.item_date).map { row.getView<TextView>(it).text })
        // Two clicks on the same row leave only one 1 in selected, so the second click does not
        // reach onSelected again.
        repeat(2) { row.itemView.performClick() }
        val colors = BgColorAdapter(app, ACONST.bgColor)
        colors.listener = object : BgColorAdapter.OnSeleListener {
            override fun select(position: Int) { selected.add(position) }
        }
        val item = colors.onCreateViewHolder(FrameLayout(app), 0)
        colors.onBindViewHolder(item, 2)
        // Palette position 2 maps to bg_03, one past its index.
        assertEquals(app.getColor(R.color.bg_03), (item.itemView.background as ColorDrawable).color)
        item.itemView.performClick()
        assertEquals(listOf(1, 2), selected)
    }

    // getOpenPendingIntent opens EditActivity for the widget, with the newest thing
    @Test
    fun openPendingIntent() {
        val thing = Thing("w", mAppWidgetId = 7)
        // The requestCode is the widget id, 7, so each widget gets its own PendingIntent.
        val pending = shadowOf(ACONST.getOpenPendingIntent(app, thing))
        val intent = pending.savedIntent
        assertEquals(EditActivity::class.java.name, intent.component!!.className)
        assertTrue(pending.isActivityIntent && pending.requestCode == 7 && intent.getIntExtra("mAppWidgetId", 0) == 7)
        assertEquals(thing, intent.getSerializableExtra("thing"))
        val edited = thing.copy(title = "w2")
        // Same widget id with a new title: the PendingIntent must carry the edited thing, not the
        // first thing's extras.
        assertEquals(edited, shadowOf(ACONST.getOpenPendingIntent(app, edited)).savedIntent.getSerializableExtra("thing"))
    }
}
