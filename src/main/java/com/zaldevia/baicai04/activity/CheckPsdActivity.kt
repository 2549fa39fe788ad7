/*
 * Shows a password screen that closes itself once the typed text matches the lock password kept in
 * the app's private preferences. onCreate wires the views and loads those preferences, each edit
 * of the password field calls checkPsd, and a match finishes the activity with a fade. The cancel
 * button is hidden and Back only sends the task to the background, so a match is what finishes
 * this screen. The forgot button opens FindPsdActivity.
 */
package com.zaldevia.baicai04.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.app.ACONST
import com.zaldevia.baicai04.utils.AndroidUitls

class CheckPsdActivity : AppCompatActivity() {
    protected var sp: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_screen)
        // Coloring the status bar needs API 21, and any failure here is only logged so the lock
        // screen still opens.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = resources.getColor(R.color.main_header_bg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val btCancel = findViewById<Button>(R.id.lock_screen_cancel)
        btCancel.visibility = View.GONE

        // Posting through a view delays the call until the view is attached, so the keyboard can
        // open on the password field.
        findViewById<Button>(R.id.lock_pwd_forget).postDelayed(object : Runnable {
            override fun run() {
                AndroidUitls.showKeyboard(this@CheckPsdActivity, findViewById<EditText>(R.id.lock_pwd))
            }
        }, 10)
        findViewById<EditText>(R.id.lock_pwd).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The check runs after every edit and there is no confirm button, so the screen closes
            // as soon as the full password has been typed.
            override fun afterTextChanged(s: Editable?) {
                checkPsd()
            }
        })

        findViewById<Button>(R.id.lock_pwd_forget).setOnClickListener {
            startActivity(Intent(this@CheckPsdActivity, FindPsdActivity::class.java))
        }
        findViewById<Button>(R.id.lock_screen_cancel).setOnClickListener { finish() }

        sp = getSharedPreferences(ACONST.TAG, Context.MODE_PRIVATE)
    }

    fun checkPsd() {
        // With no stored password the default is the empty string, which matches only once the
        // field has been cleared.
        val psd = sp!!.getString(ACONST.SP_LOCK_PSD, "")
        val editPsd = findViewById<EditText>(R.id.lock_pwd)

        // TextUtils.equals compares content, so a stored "1234" matches only when the field holds
        // exactly "1234".
        if (TextUtils.equals(psd, editPsd.text.toString())) {
            val text = findViewById<TextView>(R.id.lock_pwd_incorrect_hint)
            text!!.text = "锁屏密码正确"
            finish()
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
        } else {
            val text = findViewById<TextView>(R.id.lock_pwd_incorrect_hint)
            text!!.text = "锁屏密码不正确"
        }
    }

    // Back leaves the app with the lock screen still on top, so only the password closes it.
    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    override fun onResume() {
        super.onResume()
        // Runs again on each resume, such as when coming back from FindPsdActivity, this time
        // after 100 ms.
        findViewById<Button>(R.id.lock_pwd_forget).postDelayed(object : Runnable {
            override fun run() {
                AndroidUitls.showKeyboard(this@CheckPsdActivity, findViewById<EditText>(R.id.lock_pwd))
            }
        }, 100)
    }

    companion object {
        fun start(ctx: Context) {
            ctx.startActivity(Intent(ctx, CheckPsdActivity::class.java))
        }
    }
}
