/*
 * Displays the static help layout, and add_cancel only closes the screen.
 */
package com.zaldevia.baicai04.activity

import android.os.Bundle

import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.base.BaseActivity
import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        add_cancel.setOnClickListener({
            finish()
        })
    }

    override fun layoutId(): Int {
        return R.layout.activity_help
    }
}
