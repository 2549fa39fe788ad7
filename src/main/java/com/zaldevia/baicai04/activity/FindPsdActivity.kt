/*
 * Shows the saved security question, and when the typed answer equals the stored answer it puts
 * the stored lock password into old_lock_pwd; otherwise it shows an error text.
 */
package com.zaldevia.baicai04.activity

import android.os.Bundle
import android.text.TextUtils

import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.app.ACONST
import com.zaldevia.baicai04.base.BaseActivity
import com.zaldevia.baicai04.utils.AndroidUitls
import kotlinx.android.synthetic.main.activity_find_lock_pwd.*

class FindPsdActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        find_pwd_q.text = sp!!.getString(ACONST.SP_LOCK_QUESTION, "")
        find_pwd_btn.setOnClickListener({
            var answer = find_pwd_a.text.toString()
            // TextUtils.equals compares the exact text, case and spaces included, and the check
            // reruns on every tap.
            if (TextUtils.equals(answer, sp!!.getString(ACONST.SP_LOCK_ANSWER, ""))) {
                old_lock_pwd.text = "您的锁屏密码是：" + sp!!.getString(ACONST.SP_LOCK_PSD, "")
            } else {
                old_lock_pwd.text = "密保问题回答不正确！"
            }
        })
        find_pwd_cancel.setOnClickListener({ finish() })
    }

    override fun onResume() {
        super.onResume()
        // The 100 ms delay lets the keyboard open once the window has focus after resume.
        find_pwd_cancel.postDelayed({ AndroidUitls.showKeyboard(this@FindPsdActivity, find_pwd_a) }, 100)
    }

    override fun layoutId(): Int {
        return R.layout.activity_find_lock_pwd
    }
}
