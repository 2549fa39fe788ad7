/*
 * Stateless helpers for showing the soft keyboard, checking connectivity and handing a downloaded
 * APK to the system installer.
 */
package com.zaldevia.baicai04.utils

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.io.File

object AndroidUitls {

    fun showKeyboard(context: Context, editText: EditText) {
        // Focus comes first because the input method attaches to the focused view; SHOW_IMPLICIT
        // marks the request as not made directly by the user.
        editText.requestFocus()
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        // activeNetworkInfo is null when there is no default network, which counts as offline.
        return info != null && info.isConnected
    }

    /**
     * 打开系统安装界面安装 apk
     */
    fun installApp(context: Context, path: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The package-archive MIME type is what routes this VIEW intent to the installer.
        intent.setDataAndType(getUriFromFile(context, File(path)), "application/vnd.android.package-archive")
        // Needed because context may be a Service or the Application rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * file:// Uri，InitService 里的 VmPolicy 允许其外传
     */
    fun getUriFromFile(context: Context, file: File): Uri {
        return Uri.fromFile(file)
    }
}
