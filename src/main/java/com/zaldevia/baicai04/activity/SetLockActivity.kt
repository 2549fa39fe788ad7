/*
 * Screen where the user sets a lock password plus a security question and answer, all kept in
 * shared preferences. start opens it, and its modify flag decides whether the stored question and
 * answer are prefilled. onCreate wires the buttons and brings up the keyboard on the first
 * password field. save checks the fields in order and stops at the first problem with a toast.
 * Only when every check passes does it write the values, set RESULT_OK and close.
 */
package com.zaldevia.baicai04.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.app.ACONST
import com.zaldevia.baicai04.base.BaseActivity
import com.zaldevia.baicai04.utils.AndroidUitls

class SetLockActivity : BaseActivity() {

    companion object {
        /**
         * Passing modify as true means an existing lock is being edited; onCreate reads the flag
         * back with false as its default.
         */
        fun start(ctx: Context, modify: Boolean) {
            var intent = Intent(ctx, SetLockActivity::class.java)
            intent.putExtra("modify", modify)
            ctx.startActivity(intent)
        }
    }

    override fun layoutId() = R.layout.activity_set_lock

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the question and answer are prefilled, and a missing key gives an empty string.
        // Both password fields stay empty, so a new password must be typed twice.
        if (intent.getBooleanExtra("modify", false)) {
            //获取sp中的值
            findViewById<EditText>(R.id.lock_answer).setText(
                sp!!.getString(
                    ACONST.SP_LOCK_ANSWER,
                    ""
                )
            )
            findViewById<EditText>(R.id.lock_question).setText(
                sp!!.getString(
                    ACONST.SP_LOCK_QUESTION,
                    ""
                )
            )
        }

        click()

        // The keyboard request runs 100 ms later through the button's message queue rather than
        // directly inside onCreate.
        findViewById<Button>(R.id.btnSave).postDelayed({
            AndroidUitls.showKeyboard(this, findViewById(R.id.lock_pwd1))
        } ,100)
    }

    fun click() {
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.btnSave).setOnClickListener {
            save()
        }
    }

    /**
     * 保存密码
     */
    fun save() {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.lock_pwd1).text.toString())) {
            showToast("请输入密码")
            findViewById<EditText>(R.id.lock_pwd1).requestFocus()
            return
        }
        // Unlike the other checks, a mismatch leaves focus where it is; for example "1234" against
        // "123" fails here and nothing is saved.
        if (!TextUtils.equals(
                findViewById<EditText>(R.id.lock_pwd1).text.toString(),
                findViewById<EditText>(R.id.lock_pwd2).text.toString()
            )
        ) {
            showToast("2次密码不一致，请重新输入!")
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.lock_question).text.toString())) {
            showToast("密保问题不能为空!")
            findViewById<EditText>(R.id.lock_question).requestFocus()
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.lock_answer).text.toString())) {
            findViewById<EditText>(R.id.lock_answer).requestFocus()
            showToast("密保答案不能为空!")
            return
        }

        // All three values go through one editor and one apply, so this method never stores a
        // password without its question and answer.
        sp!!.edit().putString(ACONST.SP_LOCK_PSD, findViewById<EditText>(R.id.lock_pwd1).text.toString())
            .putString(ACONST.SP_LOCK_QUESTION, findViewById<EditText>(R.id.lock_question).text.toString())
            .putString(ACONST.SP_LOCK_ANSWER, findViewById<EditText>(R.id.lock_answer).text.toString()).apply()
        showToast("密码设置成功！")
        // The cancel button finishes without setting a result, so RESULT_OK here is what tells a
        // caller the lock was saved.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
