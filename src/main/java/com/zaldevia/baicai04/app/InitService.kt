/*
 * Runs one-time SDK setup off the main thread. start() sends an intent with the init_data action,
 * and the IntentService worker thread calls init. init sets up JPush and Bugly crash reporting,
 * replaces the VM policy on Android N and later, and sets ACONST.BASE_DIR. Intents with any other
 * action are ignored.
 */
package com.zaldevia.baicai04.app

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.StrictMode
import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.zaldevia.baicai04.R
import com.tencent.bugly.crashreport.CrashReport

class InitService : IntentService("InitService") {

    private var inited = false

    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            val action = intent.getAction()
            if (TextUtils.equals(INIT_DATA, action)) {
                init()
            }
        }
    }

    private fun init() {
        initJpush()
        initBugly()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
        }
        ACONST.BASE_DIR = getString(R.string.app_name)
    }

    private fun initBugly() {
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
    }

    private fun initJpush() {
        JPushInterface.setDebugMode(false)
        JPushInterface.init(applicationContext)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {

        private val INIT_DATA = "init_data"

        fun start(context: Context) {
            val intent = Intent(context, InitService::class.java)
            intent.setAction(INIT_DATA)
            context.startService(intent)
        }
    }
}
