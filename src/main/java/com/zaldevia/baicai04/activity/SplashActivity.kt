/*
 * Opens MainActivity and finishes at once, so pressing back from the main screen does not return
 * here. where is a separate helper that builds a one-key JSON object string.
 */
package com.zaldevia.baicai04.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import org.json.JSONObject

/**
 * 启动页：打开主界面后关闭
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    companion object {
        /**
         * Bmob REST 查询条件，如 {"bundleID":"com.zaldevia.baicai04"}
         */
        fun where(key: String, value: String): String {
            // JSONObject quotes and escapes the value, so any string yields valid JSON.
            return JSONObject().put(key, value).toString()
        }
    }
}
