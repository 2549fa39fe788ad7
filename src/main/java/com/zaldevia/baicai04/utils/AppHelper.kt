/*
 * Writes debug messages to Logcat under ACONST.TAG.
 */
package com.zaldevia.baicai04.utils

import android.util.Log
import com.zaldevia.baicai04.app.ACONST

object AppHelper {

    fun log(msg: String) {
        Log.d(ACONST.TAG, msg)
    }
}
