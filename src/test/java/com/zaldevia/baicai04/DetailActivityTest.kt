/*
 * Tests DetailActivity: how it shows an event's title, day count and background, and what its
 * background, local image, share and edit actions do. open saves the Thing to the store before
 * building the activity with setup, so the screen and saved() read the same entry. Permissions are
 * granted first unless granted is false. The helpers read text, click and then run pending tasks,
 * read the background's resource id, and fetch the first stored event.
 */
package com.zaldevia.baicai04

import android.Manifest.permission.*
import android.app.*
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.*
import com.mylhyl.acp.*
import com.zaldevia.baicai04.TestSupport.app
import com.zaldevia.baicai04.TestSupport.day
import com.zaldevia.baicai04.activity.*
import com.zaldevia.baicai04.app.ACONST
import com.zaldevia.baicai04.bean.Thing
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DetailActivityTest {
    private val perms = arrayOf(WRITE_EXTERNAL_STORAGE, CAMERA)

    /**
     * The default event is three days ahead; granting before setup keeps the activity from
     * starting a permission request.
     */
    private fun open(thing: Thing = Thing("t", date = day(3)), granted: Boolean = true): DetailActivity {
        if (granted) shadowOf(app() as Application).grantPermissions(*perms)
        ACONST.saveThing(app(), thing)
        val intent = Intent(app(), DetailActivity::class.java).putExtra("thing", thing)
        return Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Idles the main looper after the click, so posted work and dialogs complete before the
     * asserts.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { TestSupport.idle() }
    /**
     * The resource id the ImageView's drawable was created from, compared against ACONST.bgImg.
     */
    private fun Activity.bgRes() = shadowOf(findViewById<ImageView>(R.id.ivBg).drawable).createdFromResId
    /**
     * Each test saves one event into a fresh store, so index 0 is that event.
     */
    private fun saved() = ACONST.getContentList(app())[0]
    private fun Intent.target() = component!!.className

    // Title, preset background, "还有" and plain "N 天" when SP_SHOW_DAYS is 1
    @Test
    fun showsThing() {
        // A value of 1 makes the count plain days; 0, the value dayFormatRules runs under, splits
        // it into 30-day months.
        TestSupport.prefs().edit().putInt(ACONST.SP_SHOW_DAYS, 1).commit()
        val a = open(Thing("考试", bgImg = 2, date = day(40)))
        assertEquals("考试 还有 40 天", a.text(R.id.detailTitle) + " " + a.text(R.id.detailDayStatus) + " " + a.text(R.id.countDownDays))
        assertEquals(ACONST.bgImg[2], a.bgRes())
    }

    // 30-day months when SP_SHOW_DAYS is 0, "已经" for the past, "就是今天" today
    @Test
    fun dayFormatRules() {
        // With 30-day months, 75 is 2 months 15 days, 30 is 1 month 0 days, 29 stays in days, and
        // -31 (in the past) is 1 month 1 day with "已经" instead of "还有".
        for ((days, shown) in listOf(75 to "还有2 月 15 天", 29 to "还有29 天", 30 to "还有1 月 0 天", -31 to "已经1 月 1 天")) {
            val a = open(Thing("t", date = day(days)))
            assertEquals(shown, a.text(R.id.detailDayStatus) + a.text(R.id.countDownDays))
        }
        val today = open(Thing("t", date = day(0)))
        assertEquals("就是今天", today.text(R.id.countDownDays))
        // On the day itself, the status line and the "from" line are both hidden.
        for (id in listOf(R.id.detailDayStatus, R.id.detailLeftDayFrom)) assertEquals(View.GONE, today.findViewById<View>(id).visibility)
    }

    // A preset from the ImgBgAdapter grid is shown and saved, cusBg cleared
    @Test
    fun choosesPresetBackground() {
        val a = open(Thing("t", date = day(3), cusBg = true, cusBgPath = "/none.jpg"))
        a.click(R.id.countdown_detail_layout)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val grid = dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Measuring and laying out the grid creates its view holders, which
        // findViewHolderForAdapterPosition needs.
        grid.measure(0, 0)
        grid.layout(0, 0, 1000, 4000)
        grid.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertFalse(dialog.isShowing)
        // Picking preset 3 saves bgImg 3 and turns cusBg off, dropping the custom image.
        assertEquals(3 to false, saved().bgImg to saved().cusBg)
        assertEquals(ACONST.bgImg[3], a.bgRes())
    }

    // Granted: picker for 599; a cancelled pick changes nothing, a picked file is saved
    @Test
    fun picksLocalImage() {
        val a = open()
        a.click(R.id.local_image_action)
        // Request code 599 with ACTION_GET_CONTENT identifies the image pick.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(599 to Intent.ACTION_GET_CONTENT, pick.requestCode to pick.intent.action)
        // A cancelled pick delivers no data and must not save anything.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        val image = File(app().cacheDir, "bg.png")
        // A real 4x4 PNG, so the returned Uri points at a decodable image.
        image.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // The saved path is the picked file's own path.
        assertEquals(true to image.path, saved().cusBg to saved().cusBgPath)
        assertFalse(a.isFinishing)
    }

    // Refused: a toast, and local_image_action asks again instead of picking
    @Test
    fun refusedPermissionKeepsPickerClosed() {
        val a = open(granted = false)
        // Without granted permissions, setup leads to AcpActivity being started from the
        // application.
        val ask = shadowOf(app() as Application).nextStartedActivity
        assertEquals(AcpActivity::class.java.name, ask.target())
        // Both permissions are denied in one result.
        Robolectric.buildActivity(AcpActivity::class.java, ask).setup().get().onRequestPermissionsResult(1, perms, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("权限拒绝!"))
        a.click(R.id.local_image_action)
        // The button asks again through AcpActivity rather than opening the picker.
        assertEquals(AcpActivity::class.java.name, shadowOf(a).nextStartedActivity.target())
    }

    // Below API 23: no runtime request, the button opens the picker
    @Test
    fun oldAndroidOpensPicker() {
        // SDK_INT 22 predates runtime permissions, so the picker opens with nothing granted.
        ReflectionHelpers.setStaticField(android.os.Build.VERSION::class.java, "SDK_INT", 22)
        val a = open(granted = false)
        a.click(R.id.local_image_action)
        assertEquals(599, shadowOf(a).nextStartedActivityForResult.requestCode)
    }

    // Share writes share.jpg and starts a chooser around ACTION_SEND image/*
    @Test
    fun sharesCardPicture() {
        val a = open()
        a.click(R.id.share_action)
        // The card image is written to share.jpg at the external storage root.
        val file = File(Environment.getExternalStorageDirectory(), "share.jpg")
        assertTrue(file.length() > 0)
        val chooser = shadowOf(a).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SEND + " image/*", send.action + " " + send.type)
        assertEquals(Uri.fromFile(file), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    // to_edit opens EditActivity with the thing for 100; RESULT_OK is passed on
    @Test
    fun editPassesResultOn() {
        val thing = Thing("t", date = day(3))
        val a = open(thing)
        a.click(R.id.to_edit)
        val edit = shadowOf(a).nextStartedActivityForResult
        // Request code 100 and the event passed as "thing" open EditActivity for editing.
        assertEquals(100 to EditActivity::class.java.name, edit.requestCode to edit.intent.target())
        assertEquals(thing, edit.intent.getSerializableExtra("thing"))
        shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, null)
        // The editor's RESULT_OK is passed on, and DetailActivity finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }
}
