/*
 * Robolectric tests that drive MainActivity with events already stored in shared preferences, then
 * read back what its list, header, drawer and banner show. Before each test a local MockWebServer
 * starts, and its dispatcher answers every request with the banner field.
 * TestSupport.useLocalServer points OkGo's client at that server, so the banner request stays on
 * this machine. The main helper stores events and then builds the activity, and rows and colour
 * read the laid-out RecyclerView after idling the main looper. Activities started for a result are
 * built separately, and their result is handed back with receiveResult because Robolectric does
 * not pass it between them.
 */
package com.zaldevia.baicai04

import android.app.Activity
import android.app.Application
import android.app.DatePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.lzy.okgo.OkGo
import com.zaldevia.baicai04.TestSupport.day
import com.zaldevia.baicai04.activity.*
import com.zaldevia.baicai04.app.ACONST
import com.zaldevia.baicai04.bean.Thing
import com.zaldevia.baicai04.http.DownloadService
import okhttp3.mockwebserver.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = MockWebServer()
    /**
     * The dispatcher reads this on every request, so a test can replace it before main() to change
     * what the banner call returns; the default has an empty results array.
     */
    private var banner = "{\"results\":[]}"
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test; the routing has to be in place before main() builds the activity, or
     * the banner request would go to the host it names.
     */
    @Before fun serve() {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(banner)
        })
        TestSupport.useLocalServer(server)
    }

    @After fun stop() = server.shutdown()

    /**
     * With no arguments nothing is written, so the activity sees the fresh test's empty
     * preferences and can seed its first event; setup() takes the activity through create, start
     * and resume.
     */
    private fun main(vararg things: Thing): MainActivity {
        if (things.isNotEmpty()) ACONST.saveContentList(TestSupport.prefs(), arrayListOf(*things))
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun list(m: Activity) = m.findViewById<RecyclerView>(R.id.recyclerViewContent)
    /**
     * Idles first so that queued adapter updates are laid out; childCount covers only attached
     * rows, and each row becomes its title, type and days texts joined by spaces, for example "距离
     * A 还有 3".
     */
    private fun rows(m: Activity): List<String> {
        TestSupport.idle()
        val list = list(m)
        return (0 until list.childCount).map { i ->
            listOf(R.id.item_title, R.id.item_type, R.id.item_days).joinToString(" ") { list.getChildAt(i).findViewById<TextView>(it).text }
        }
    }
    /**
     * The background of R.id.lld on that row, read as a plain colour; any other kind of drawable
     * fails the cast.
     */
    private fun colour(m: Activity, row: Int) = (list(m).getChildAt(row).findViewById<View>(R.id.lld).background as ColorDrawable).color
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) { findViewById<View>(id).performClick(); TestSupport.idle() }
    /**
     * Taps the drawer type at that adapter position; its holder must already be laid out, or !!
     * throws.
     */
    private fun pickType(m: Activity, position: Int) {
        m.findViewById<RecyclerView>(R.id.recyclerType).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        TestSupport.idle()
    }

    // App's InitService sets BASE_DIR; the launcher opens MainActivity.
    @Test fun appStartInitialisesAndLauncherOpensMain() {
        // Set to another value first, so the equality below proves that the service wrote
        // BASE_DIR.
        ACONST.BASE_DIR = "aaa"
        // Runs the service the app started at launch, synchronously on this thread.
        TestSupport.runIntentService(shadowOf(app).nextStartedService)
        assertEquals(app.getString(R.string.app_name), ACONST.BASE_DIR)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Builds the activity that the manifest names as launcher, then checks that it goes on to
        // start MainActivity.
        val launcher = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
    }

    // Rows with day counts and wrapped palette colour, pinned event in the header.
    @Test fun listShowsDayCountsColourAndPinnedHeader() {
        // B is pinned and two days past, and A is three days ahead; bgColor 13 is expected to wrap
        // onto bg_02, while palette position 4 gives bg_05 in a later test.
        val main = main(Thing("A", date = day(3), bgColor = 13), Thing("B", "工作", date = day(-2), istop = true))
        // B comes before A because day(-2) sorts before day(3); past events read 已经 and future
        // ones 还有.
        assertEquals(listOf("距离 B 已经 2", "距离 A 还有 3"), rows(main))
        assertEquals(main.getColor(R.color.bg_02), colour(main, 1))
        assertEquals(listOf("B", "已经", "2", day(-2)), listOf(R.id.tvHeaderTitle, R.id.tvType, R.id.tvDays, R.id.tvDate).map { main.text(it) })
        // The add button stays hidden while the list has rows.
        assertEquals(View.GONE, main.findViewById<View>(R.id.btnAdd).visibility)
    }

    // The first run seeds "新年" and heads with it.
    @Test fun firstRunSeedsNewYear() {
        // No events are stored, so the activity seeds one and saves it back to preferences.
        val main = main()
        assertEquals("新年", main.text(R.id.tvHeaderTitle))
        assertEquals(listOf("新年"), ACONST.getContentList(TestSupport.prefs()).map { it.title })
        // Only the prefix is fixed, because the day count depends on the date the test runs.
        assertTrue(rows(main).single().startsWith("距离 新年 已经 "))
    }

    // ll_add -> EditActivity with the chosen type (date, colour); the result shows the new row.
    @Test fun addedEventAppearsInList() {
        val main = main(Thing("会", "工作", date = day(2)), Thing("饭", "生活", date = day(1)))
        // Position 2 is the 工作 type: after saving, 饭 of 生活 stays filtered out while 会 and the new
        // 考试 show.
        pickType(main, 2)
        main.click(R.id.ll_add)
        // ll_add starts EditActivity for a result, and that same intent is used to build it.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(2, started.intent.getIntExtra("type", -1))
        val edit = Robolectric.buildActivity(EditActivity::class.java, started.intent).setup().get()
        edit.findViewById<TextView>(R.id.edit_title).text = "考试"
        edit.click(R.id.edit_date)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Ten days ahead of now, so the date field should then read day(10).
        val date = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 10) }
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
        // Only the positive button applies the picked date to the field.
        picker.getButton(BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertEquals(day(10), edit.text(R.id.edit_date))
        edit.click(R.id.edit_color)
        val colours = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        // Palette position 4; the new row later shows bg_05.
        colours.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        edit.click(R.id.edit_save)
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // Hands EditActivity's RESULT_OK back with null data, so MainActivity has to reload the
        // saved event from preferences.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null)
        // Still filtered to type 2 and ordered by date: 2 days comes before 10.
        assertEquals(listOf("距离 会 还有 2", "距离 考试 还有 10"), rows(main))
        assertEquals(main.getColor(R.color.bg_05), colour(main, 1))
    }

    // Drawer type filters the list; an empty type shows btnAdd adding with that type.
    @Test fun drawerTypeFiltersList() {
        val main = main(Thing("饭", "生活", date = day(1)), Thing("会", "工作", date = day(2)))
        // Position 1 is 生活 and position 4 is 纪念日, which no stored event uses.
        pickType(main, 1)
        assertEquals("生活", main.text(R.id.tvChoosed))
        assertEquals(listOf("距离 饭 还有 1"), rows(main))
        pickType(main, 4)
        assertEquals("纪念日", main.text(R.id.tvChoosed))
        assertEquals(emptyList<String>(), rows(main))
        // With the filtered list empty, the add button is reachable and carries the chosen type 4.
        main.click(R.id.btnAdd)
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(EditActivity::class.java.name, started.intent.component!!.className)
        assertEquals(4, started.intent.getIntExtra("type", -1))
    }

    // By date; the settings sort choice re-sorts by creation time; unpinned header = first.
    @Test fun settingsSortChoiceResortsList() {
        // A has the earlier date but the later createAt, so the two sort orders give opposite
        // lists.
        val main = main(Thing("A", date = day(1), createAt = 2), Thing("B", date = day(5), createAt = 1))
        // Nothing is pinned, so the header shows the first row.
        assertEquals("A", main.text(R.id.tvHeaderTitle))
        assertEquals(listOf("距离 A 还有 1", "距离 B 还有 5"), rows(main))
        main.click(R.id.ll_more)
        val started = shadowOf(main).nextStartedActivityForResult
        val settings = Robolectric.buildActivity(SettingActivity::class.java, started.intent).setup().get()
        settings.click(R.id.sort_options)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Checks item 1 (creation time) in the single-choice list; the choice is saved only by the
        // positive button.
        dialog.listView.performItemClick(null, 1, 1)
        dialog.getButton(BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        // Passes on the result code that settings set, so the list re-sorts only if MainActivity
        // acts on it.
        shadowOf(main).receiveResult(started.intent, shadowOf(settings).resultCode, null)
        // Ascending createAt: B (1) comes before A (2).
        assertEquals(listOf("距离 B 还有 5", "距离 A 还有 1"), rows(main))
    }

    // Many events on the same days sort without error and keep their order.
    @Test fun sameDatesSortStably() {
        // Even indexes fall on today and odd ones on tomorrow, each with a distinct createAt.
        val things = (0 until 32).map { Thing("t$it", date = day(it % 2), createAt = it.toLong()) }
        // sortedBy is stable, so the expected list is t0, t2 … t30 followed by t1, t3 … t31, and
        // the activity must keep that order.
        assertEquals(things.sortedBy { it.date }, main(*things.toTypedArray()).thingsAll)
    }

    // The Bmob answer shows the banner; a tap starts DownloadService with its url.
    @Test fun bannerShowsAndTapStartsDownload() {
        val apk = server.url("/app.apk").toString()
        // Set before main(), so the first banner request already gets this answer.
        banner = "{\"results\":[{\"url\":\"$apk\",\"imgurl\":\"${server.url("/b.png")}\"}]}"
        DownloadService.downloading = false
        val main = main()
        val view = main.findViewById<View>(R.id.mBanner)
        // The response arrives on an OkHttp thread, so the looper is pumped until the banner turns
        // visible.
        assertTrue(TestSupport.waitFor { view.visibility == View.VISIBLE })
        // The first recorded request is the Bmob query: its path, the where filter on this package
        // and both Bmob headers are checked.
        val request = server.takeRequest()
        assertEquals("/1/classes/GoldBanner", request.requestUrl.encodedPath())
        assertEquals("{\"bundleID\":\"com.zaldevia.baicai04\"}", request.requestUrl.queryParameter("where"))
        assertEquals("YOUR_BMOB_APPLICATION_ID", request.getHeader("X-Bmob-Application-Id"))
        assertEquals("YOUR_BMOB_REST_API_KEY", request.getHeader("X-Bmob-REST-API-Key"))
        // Drops the services started during launch, so the next started service is the one from
        // the tap.
        shadowOf(app).clearStartedServices()
        view.performClick()
        val service = shadowOf(app).nextStartedService
        assertEquals(DownloadService::class.java.name, service.component!!.className)
        assertEquals(apk, service.getStringExtra("downloadUrl"))
    }

    // With no results the banner stays gone.
    @Test fun bannerStaysGoneWithoutResults() {
        val main = main()
        // A served request with no running OkHttp calls means the answer has been handled off the
        // main thread; idle() then runs whatever it posted.
        assertTrue(TestSupport.waitFor { server.requestCount > 0 && OkGo.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0 })
        TestSupport.idle()
        assertEquals(View.GONE, main.findViewById<View>(R.id.mBanner).visibility)
    }

    // The first back press only warns.
    @Test fun firstBackPressWarns() {
        val main = main()
        // True means the activity consumed the key instead of finishing.
        assertTrue(main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals("再按一次退出！", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
