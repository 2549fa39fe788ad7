/*
 * Base screen that sets the layout, colors the status bar, sets up a toolbar with a back button,
 * and watches for the home key. Pressing home stores a flag in shared preferences. On each start,
 * if that flag is set and a lock password is stored, the screen opens the password check and
 * clears the flag. onCreate must run first, since it sets the layout before the toolbar lookup and
 * opens the preferences the later steps rely on.
 */
package com.zaldevia.baicai04.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.view.View.OnClickListener
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.activity.CheckPsdActivity
import com.zaldevia.baicai04.app.ACONST

abstract class BaseActivity : AppCompatActivity() {
    /**
     * toolbar对象
     */
    protected var toolbar: Toolbar? = null

    /**
     * toolbar中间的标题对象
     */
    protected var tvTitle: TextView? = null
    /**
     * toolbar中的右边按钮区域
     */
    protected var tvRight: TextView? = null

    /**
     * Registered in onCreate and unregistered in onDestroy, so the same instance is kept here.
     */
    private var mHomeWatcherReceiver: HomeWatcherReceiver? = null

    /**
     * Opened in onCreate; onStart, gotoPsd and the receiver dereference it with !!, so they rely
     * on onCreate having run.
     */
    var sp: SharedPreferences? = null
        protected set

    /**
     * 获取布局ID
     */
    protected abstract fun layoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initToolbar, because the toolbar is looked up in this layout.
        setContentView(layoutId())
        // Any exception from coloring the status bar is printed and ignored so the screen still
        // opens.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) run {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = resources.getColor(R.color.main_header_bg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        sp = getSharedPreferences(ACONST.TAG, Context.MODE_PRIVATE)

        //初始化toolbar
        initToolbar()
        //初始化控件
        init()
        //监听Home键
        mHomeWatcherReceiver = HomeWatcherReceiver()

        val homeFilter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        registerReceiver(mHomeWatcherReceiver, homeFilter)
    }


    protected fun initToolbar() {
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Layouts without a toolbar view leave toolbar, tvTitle and tvRight null, and the
        // null-checked setters below then do nothing.
        if (toolbar == null) return
        tvTitle = toolbar!!.findViewById<TextView>(R.id.toolbar_title)
        tvRight = toolbar!!.findViewById<TextView>(R.id.toolbar_tv_tight)
        // Below Lollipop no navigation icon or back listener is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar!!.setNavigationIcon(R.mipmap.ic_return)
            toolbar!!.setNavigationOnClickListener(object : OnClickListener {
                override fun onClick(view: View) {
                    finish()
                }
            })
        }
    }

    /**
     * Hook for subclasses, called once in onCreate after the toolbar is set up.
     */
    protected open fun init() {
    }

    /**
     * 设置返回键对应的响应事件
     */
    fun setBackIconClickListener(listener: OnClickListener) {
        if (toolbar != null) {
            toolbar!!.setNavigationOnClickListener(listener)
        }
    }

    protected fun setShowBackIcon(showBack: Boolean) {
        if (toolbar == null) return
        // Passing true does not bring back an icon that was removed earlier.
        if (!showBack && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            toolbar!!.setNavigationIcon(null)
    }

    protected fun setTitle(title: String) {
        if (tvTitle != null) {
            tvTitle!!.text = title
        }
    }

    protected fun showToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * 设置toolbar的是否可见
     * @param visible
     */
    protected fun setToolbarVisible(visible: Boolean) {
        // Requires initToolbar to have found a toolbar, since it is dereferenced with !!.
        if (visible) toolbar!!.visibility = View.VISIBLE
        else toolbar!!.visibility = View.GONE
    }

    /**
     * 设置toolbar右边的文字和点击事件
     * @param text
     * @param listener
     */
    protected fun setRightText(text: String, listener: OnClickListener) {
        if (tvRight != null) {
            tvRight!!.text = text
            tvRight!!.setOnClickListener(listener)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mHomeWatcherReceiver != null) {
            try {
                // Exceptions from unregistering are printed and ignored.
                unregisterReceiver(mHomeWatcherReceiver)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onStart() {
        super.onStart()
        val home = sp!!.getBoolean(ACONST.SP_HOME, false)
        val psd = sp!!.getString(ACONST.SP_LOCK_PSD, "")
        // The check screen opens only when both hold: with the home flag true but no stored
        // password, nothing happens.
        if (home && !TextUtils.isEmpty(psd)) gotoPsd()
    }


    fun gotoPsd() {
        CheckPsdActivity.start(this)
        // Clearing the flag keeps later onStart calls from reopening the check until home is
        // pressed again.
        sp!!.edit().putBoolean(ACONST.SP_HOME, false).apply()
    }

    inner class HomeWatcherReceiver : BroadcastReceiver() {

        val SYSTEM_DIALOG_REASON_KEY = "reason"

        val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                val reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY)
                // Only the home key reason sets the flag, and other reasons are ignored. Because
                // the flag is stored in shared preferences, every BaseActivity's onStart can see
                // it.
                if (TextUtils.equals(SYSTEM_DIALOG_REASON_HOME_KEY, reason)) {
                    this@BaseActivity.sp!!.edit().putBoolean(ACONST.SP_HOME, true).apply()
                }
            }
        }
    }
}
