/*
 * Asks for the lock password and, once the typed text matches the stored one, takes one of three
 * actions chosen by intent extras. With check set it acts as a lock gate: cancel is hidden, back
 * sends the task to the background and a correct password just closes the screen. With modify set
 * it opens SetLockActivity and closes; with neither it asks to confirm clearing the password.
 * Matching runs on every text change, so there is no submit button.
 */
package com.zaldevia.baicai04.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.app.ACONST
import com.zaldevia.baicai04.base.BaseActivity
import com.zaldevia.baicai04.custom.TlDialog
import com.zaldevia.baicai04.utils.AndroidUitls
import kotlinx.android.synthetic.main.activity_lock_screen.*

class ModifyOrClosePsdActivity : BaseActivity() {

    // modify and check come from the extras set by the start helpers and default to false.
    var modify = false
    var check = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        modify = intent.getBooleanExtra("modify", false)
        check = intent.getBooleanExtra("check", false)
        if (check) lock_screen_cancel.visibility = View.GONE
        // The keyboard is requested here and in onResume, at 10 and 100 ms, so it appears on first
        // display and on return from FindPsdActivity.
        lock_pwd_forget.postDelayed({ AndroidUitls.showKeyboard(this@ModifyOrClosePsdActivity, lock_pwd) }, 10)
        lock_pwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkPsd()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        lock_pwd_forget.setOnClickListener({ startActivity(Intent(this@ModifyOrClosePsdActivity, FindPsdActivity::class.java)) })
        lock_screen_cancel.setOnClickListener({ finish() })
    }

    fun checkPsd() {
        val psd = sp!!.getString(ACONST.SP_LOCK_PSD, "")
        // Runs after each keystroke, so psdRight fires the moment the text equals the stored
        // password.
        if (TextUtils.equals(psd, lock_pwd.text.toString())) {
            lock_pwd_incorrect_hint.text = "锁屏密码正确"
            psdRight()
        } else lock_pwd_incorrect_hint.text = "锁屏密码不正确"
    }

    // In check mode back leaves the app with this screen on top, as the lock screen does.
    override fun onBackPressed() {
        if (check) moveTaskToBack(true) else super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        lock_pwd_forget.postDelayed({ AndroidUitls.showKeyboard(this@ModifyOrClosePsdActivity, lock_pwd) }, 100)
    }


    // check wins over modify, so a caller passing both only unlocks.
    fun psdRight() {
        if (check) finish()
        else if (modify) {
            SetLockActivity.start(this, true)
            finish()
        } else TlDialog.Builder(this)
                .setTitle(R.string.prompt)
                .setMessage("确认关闭锁屏密码？")
                .setPositiveButton(R.string.confirm, { di, which ->
                    di.dismiss()
                    sp!!.edit().putString(ACONST.SP_LOCK_PSD, "").apply()
                    showToast("锁屏密码已关闭")
                    // RESULT_OK is set only when the password was cleared; cancelling closes the
                    // screen without a result.
                    setResult(Activity.RESULT_OK)
                    finish()
                })
                .setNegativeButton(R.string.cancel, { di, which ->
                    di.dismiss()
                    finish()
                })
                .show()
    }

    override fun layoutId(): Int {
        return R.layout.activity_lock_screen
    }

    companion object {
        /**
         * The three overloads differ only in the extras sent and whether a result is requested;
         * only the third can set check.
         */
        fun start(ctx: Context, modify: Boolean) {
            ctx.startActivity(Intent(ctx, ModifyOrClosePsdActivity::class.java).putExtra("modify", modify))
        }

        fun start(ctx: Activity, modify: Boolean, request: Int) {
            ctx.startActivityForResult(Intent(ctx, ModifyOrClosePsdActivity::class.java).putExtra("modify", modify), request)
        }

        fun start(ctx: Context, modify: Boolean, check: Boolean) {
            ctx.startActivity(Intent(ctx, ModifyOrClosePsdActivity::class.java).putExtra("modify", modify).putExtra("check", check))
        }
    }
}
