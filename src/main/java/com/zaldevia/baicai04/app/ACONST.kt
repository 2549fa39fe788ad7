/*
 * Holds shared constants and a small storage layer: preference keys, resource id lists, date math
 * and the list of Thing records. Things and user-added type names are kept as JSON strings in
 * SharedPreferences. Each save reads the whole list, changes it in memory and writes all of it
 * back, and createAt serves as the identity of a Thing. getTypes and saveTypes must agree on how
 * many built-in types lead the list.
 */
package com.zaldevia.baicai04.app

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils
import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.activity.EditActivity
import com.zaldevia.baicai04.bean.Thing
import com.zaldevia.baicai04.utils.Convert
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

object ACONST {
    val SP_HOME = "sp_home"
    val SP_SHOW_DAYS = "sp_sort_days"
    val SP_LOCK_PSD = "sp_lock_code"
    val SP_LOCK_QUESTION = "sp_lock_question"
    val SP_LOCK_ANSWER = "sp_lock_answer"
    val SP_LAST_TYPES = "sp_last_types"
    val SP_LAST_CONTENTS = "sp_last_contents"
    val SP_DOWNLOADING = "sp_downloading"
    val SP_SORT_TYPE = "sp_sort_type"

    val TAG = "--TAG--"
    /**
     * Starts as a default and is overwritten with the app name when InitService runs its init on a
     * worker thread, so any read before that sees the default.
     */
    var BASE_DIR = "aaa"

    // 背景颜色
    val bgColor = listOf(R.color.bg_01,
            R.color.bg_02, R.color.bg_03, R.color.bg_04, R.color.bg_05, R.color.bg_06,
            R.color.bg_07, R.color.bg_08, R.color.bg_09, R.color.bg_10, R.color.bg_11,
            R.color.bg_12)
    // 背景图片
    val bgImg = listOf(R.mipmap.bgimg02, R.mipmap.bgimg03, R.mipmap.bgimg04,
            R.mipmap.bgimg05, R.mipmap.bgimg06, R.mipmap.bgimg07, R.mipmap.bgimg08,
            R.mipmap.bgimg01, R.mipmap.bgimg09, R.mipmap.bgimg10, R.mipmap.bgimg11,
            R.mipmap.bgimg12, R.mipmap.bgimg13, R.mipmap.bgimg14)

    // 类型图标
    val typeImg= listOf(R.mipmap.all_type, R.mipmap.life_type, R.mipmap.work_type, R.mipmap.study_type, R.mipmap.memorial_day_type)
    val ONE_DAY_MILL = 24 * 60 * 60 * 1000

    val sdf = SimpleDateFormat("yyyy-MM-dd")

    /**
     * 取时间差
     */
    fun calDiffDays(dateStr: String): Int {
        val targetDate = sdf.parse(dateStr)
        val date = Date()
        // Long division truncates toward zero, so any gap under a day in either direction gives 0:
        // for today's date, local midnight minus now is about -10 h, giving 0.
        var days = (targetDate.time - date.time) / ONE_DAY_MILL
        if (days >= 0) {
            // A future date gets one extra to count the partial day: tomorrow's midnight seen from
            // 10:00 today is +14 h, which is 0 after division and then 1; yesterday, at about -34
            // h, gives -1 and is left as is.
            if (targetDate.time - date.time > 0) {
                days += 1
            }
        }
        return days.toInt()
    }

    /**
     * Returns a new empty list when nothing is stored; otherwise Gson rebuilds the whole list from
     * JSON, giving the caller new objects on each call.
     */
    fun getContentList(ctx: Context): ArrayList<Thing> {
        val sf = ctx.getSharedPreferences(ACONST.TAG, Context.MODE_PRIVATE)
        val last = sf.getString(ACONST.SP_LAST_CONTENTS, "")
        if (!TextUtils.isEmpty(last)) {
            return Gson().fromJson(last, object : TypeToken<ArrayList<Thing>>() {
            }.type)
        }
        return ArrayList<Thing>()
    }

    fun getContentList(sf: SharedPreferences): ArrayList<Thing> {
        var last = sf.getString(ACONST.SP_LAST_CONTENTS, "")
        if (!TextUtils.isEmpty(last)) {
            return Gson().fromJson(last, object : TypeToken<ArrayList<Thing>>() {
            }.type)
        }
        return ArrayList<Thing>()
    }

    fun saveContentList(ctx: Context, list: ArrayList<Thing>) {
        val sf = ctx.getSharedPreferences(ACONST.TAG, Context.MODE_PRIVATE)
        sf.edit().putString(ACONST.SP_LAST_CONTENTS, Convert.toJson(list)).apply()
    }

    /**
     * The first stored Thing with the same createAt is replaced in place and the list saved at
     * once; with no match the Thing is appended at the end.
     */
    fun saveThing(ctx: Context, thing: Thing) {
        val sf = ctx.getSharedPreferences(ACONST.TAG, Context.MODE_PRIVATE)
        val list = getContentList(sf)
        for (i in list.indices) {
            if (thing.createAt == list[i].createAt) {
                list[i] = thing
                saveContentList(sf, list)
                return
            }
        }
        list.add(thing)
        saveContentList(sf, list)
    }

    /**
     * Removes only the first Thing whose createAt matches; the list is rewritten even when nothing
     * matched.
     */
    fun deleteThing(sf: SharedPreferences, thing: Thing) {
        var list = getContentList(sf)
        for (i in list.indices) {
            if (thing.createAt == list[i].createAt) {
                list.removeAt(i)
                break
            }
        }
        saveContentList(sf, list)
    }

    fun saveContentList(sf: SharedPreferences, list: ArrayList<Thing>) {
        sf.edit().putString(ACONST.SP_LAST_CONTENTS, Convert.toJson(list)).apply()
    }

    fun getTypes(ctx: Context, sf: SharedPreferences): ArrayList<String>{
        var list = ArrayList<String>()
        val oriTypes = ctx.resources.getStringArray(R.array.ori_types)
        list.addAll(oriTypes)

        var last = sf.getString(ACONST.SP_LAST_TYPES, "")
        if (!TextUtils.isEmpty(last)) {
            list.addAll(Gson().fromJson(last, object : TypeToken<ArrayList<String>>() {
            }.type))
        }
        return list
    }

    fun saveTypes(sf: SharedPreferences, list: ArrayList<String>) {
        val typeList = ArrayList<String>()
        // Skips the first typeImg.size (5) entries, taking them to be the built-in types that
        // getTypes puts first, so a list of 7 stores only its last 2.
        list.forEachIndexed { index, s -> if (index >= ACONST.typeImg.size) { typeList.add(s) } }
        sf.edit().putString(ACONST.SP_LAST_TYPES, Convert.toJson(typeList)).apply()
    }

    fun getOpenPendingIntent(context: Context, thing: Thing): PendingIntent {
        val intentToAct = Intent()
        intentToAct.setClass(context, EditActivity::class.java)
        intentToAct.putExtra("thing", thing)
        intentToAct.putExtra("mAppWidgetId", thing.mAppWidgetId)
        // Intents that differ only in extras match each other, so the request code mAppWidgetId
        // keeps one PendingIntent per widget, and FLAG_UPDATE_CURRENT puts the newest thing in it.
        return PendingIntent.getActivity(context, thing.mAppWidgetId, intentToAct, PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
