/*
 * Tests the app lock: setting, checking, modifying, closing and recovering a password kept in the
 * test preferences. start builds an activity after asserting that any given intent targets it, so
 * each step also checks where the previous screen navigated. storeLock writes password 1234,
 * question "pet?" and answer "cat". fill types "|"-separated values into the four set-lock fields,
 * and home sends the close-system-dialogs broadcast that a home or recents press produces.
 */
package com.zaldevia.baicai04

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.*
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.zaldevia.baicai04.activity.*
import com.zaldevia.baicai04.app.ACONST
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class LockTest {
    // A getter, so each use reads the preferences afresh.
    private val sp get() = TestSupport.prefs()

    private inline fun <reified T : Activity> start(intent: Intent? = null): T {
        // A null intent skips the check, and the activity is built with a default intent.
        intent?.let { assertEquals(T::class.java.name, it.component!!.className) }
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.lockRows() = listOf(R.id.open_lock, R.id.modify_lock, R.id.close_lock).map { shown(it) }
    private fun storeLock() = sp.edit().putString(ACONST.SP_LOCK_PSD, "1234").putString(ACONST.SP_LOCK_QUESTION, "pet?").putString(ACONST.SP_LOCK_ANSWER, "cat").commit()

    private fun fill(lock: Activity, values: String) = listOf(R.id.lock_pwd1, R.id.lock_pwd2, R.id.lock_question, R.id.lock_answer)
            .zip(values.split("|")).forEach { (id, value) -> lock.type(id, value) }

    private fun home(reason: String) {
        TestSupport.app().sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason))
        // Idles so registered receivers run before the assertions.
        TestSupport.idle()
    }

    // Set a lock from settings
    @Test
    fun setLockFromSettings() {
        val settings = start<SettingActivity>()
        settings.click(R.id.open_lock)
        val request = shadowOf(settings).nextStartedActivityForResult
        val lock = start<SetLockActivity>(request.intent)
        fill(lock, "1234|1234|pet?|cat")
        lock.click(R.id.btnSave)
        assertEquals(listOf("1234", "pet?", "cat"), listOf(ACONST.SP_LOCK_PSD, ACONST.SP_LOCK_QUESTION, ACONST.SP_LOCK_ANSWER).map { sp.getString(it, null) })
        // Saving sets RESULT_OK and finishes.
        assertTrue(shadowOf(lock).resultCode == RESULT_OK && lock.isFinishing)
        shadowOf(settings).receiveResult(request.intent, RESULT_OK, null)
        // After the result, settings hides "open" and shows "modify" and "close".
        assertEquals(listOf(false, true, true), settings.lockRows())
    }

    // The four input checks
    @Test
    fun setLockInputChecks() {
        val lock = start<SetLockActivity>()
        // Each input fails exactly one check: empty password, differing passwords, empty question,
        // empty answer.
        mapOf("||q|a" to "请输入密码", "1|2|q|a" to "2次密码不一致，请重新输入!", "1|1||a" to "密保问题不能为空!",
                "1|1|q|" to "密保答案不能为空!").forEach { (input, toast) ->
            fill(lock, input)
            lock.click(R.id.btnSave)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // None of them writes to preferences or closes the screen.
        assertTrue(sp.all.isEmpty() && !lock.isFinishing)
    }

    // Home key → lock screen on the next start; back does not close it
    @Test
    fun homeKeyLocksNextStart() {
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup()
        home("recentapps")
        // The "recentapps" reason does not set SP_HOME.
        assertFalse(sp.getBoolean(ACONST.SP_HOME, false))
        home("homekey")
        screen.pause().stop().restart()
        // After "homekey", a restart opens nothing while no password is stored.
        assertNull(shadowOf(screen.get()).nextStartedActivity)
        storeLock()
        screen.pause().stop().restart()
        // With a password stored, the restart after the home key opens CheckPsdActivity.
        val check = start<CheckPsdActivity>(shadowOf(screen.get()).nextStartedActivity)
        // Opening the lock screen clears SP_HOME.
        assertFalse(sp.getBoolean(ACONST.SP_HOME, true))
        check.type(R.id.lock_pwd, "12")
        // A wrong password shows the hint as soon as it is typed; no button is pressed.
        assertEquals("锁屏密码不正确", check.text(R.id.lock_pwd_incorrect_hint))
        check.onBackPressed()
        // Back does not dismiss the lock screen.
        assertFalse(check.isFinishing)
        check.type(R.id.lock_pwd, "1234")
        // The right password closes it at once.
        assertTrue(check.isFinishing)
    }

    // Check mode; modify
    @Test
    fun modifyLock() {
        storeLock()
        // The "check" extra hides cancel and makes the screen behave like the lock screen.
        val check = start<ModifyOrClosePsdActivity>(Intent(TestSupport.app(), ModifyOrClosePsdActivity::class.java).putExtra("check", true))
        assertFalse(check.shown(R.id.lock_screen_cancel))
        check.onBackPressed()
        assertFalse(check.isFinishing)
        check.type(R.id.lock_pwd, "1234")
        // In check mode the right password only finishes the screen and starts nothing.
        assertTrue(check.isFinishing && shadowOf(check).nextStartedActivity == null)
        val settings = start<SettingActivity>()
        settings.click(R.id.modify_lock)
        val modify = start<ModifyOrClosePsdActivity>(shadowOf(settings).nextStartedActivity)
        modify.type(R.id.lock_pwd, "1234")
        val next = shadowOf(modify).nextStartedActivity
        // Reached from modify_lock, the right password opens SetLockActivity with "modify" set,
        // then finishes.
        assertTrue(next.getBooleanExtra("modify", false) && modify.isFinishing)
        val set = start<SetLockActivity>(next)
        // The set-lock screen is prefilled with the stored question and answer.
        assertEquals("pet? cat", set.text(R.id.lock_question) + " " + set.text(R.id.lock_answer))
    }

    // Close the lock
    @Test
    fun closeLock() {
        storeLock()
        val settings = start<SettingActivity>()
        settings.click(R.id.close_lock)
        val request = shadowOf(settings).nextStartedActivityForResult
        val close = start<ModifyOrClosePsdActivity>(request.intent)
        close.type(R.id.lock_pwd, "1234")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        // The password is stored as an empty string rather than removed.
        assertEquals("", sp.getString(ACONST.SP_LOCK_PSD, null))
        assertTrue(shadowOf(close).resultCode == RESULT_OK && close.isFinishing)
        shadowOf(settings).receiveResult(request.intent, RESULT_OK, null)
        // Settings then shows only "open".
        assertEquals(listOf(true, false, false), settings.lockRows())
    }

    // Forgotten password
    @Test
    fun findPassword() {
        storeLock()
        val lock = start<CheckPsdActivity>()
        lock.click(R.id.lock_pwd_forget)
        val find = start<FindPsdActivity>(shadowOf(lock).nextStartedActivity)
        assertEquals("pet?", find.text(R.id.find_pwd_q))
        // A wrong answer shows an error; the right one shows the stored password.
        mapOf("dog" to "密保问题回答不正确！", "cat" to "您的锁屏密码是：1234").forEach { (answer, shown) ->
            find.type(R.id.find_pwd_a, answer)
            find.click(R.id.find_pwd_btn)
            assertEquals(shown, find.text(R.id.old_lock_pwd))
        }
    }
}
