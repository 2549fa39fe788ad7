/*
 * Turns any object into a JSON string with a new Gson each call; null becomes the text null.
 */
package com.zaldevia.baicai04.utils

import com.google.gson.Gson

object Convert {

    fun toJson(obj: Any?): String {
        return Gson().toJson(obj)
    }
}
