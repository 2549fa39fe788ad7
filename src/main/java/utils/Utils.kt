/*
 * Parses a date string with a caller-supplied pattern and returns its weekday as a Chinese label
 * made of 周 plus one day character.
 */
package utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class Utils {
    companion object {
        /**
         * rgx is a SimpleDateFormat pattern, not a regex, and text that fails to parse makes parse
         * throw ParseException.
         */
        fun getWeek(timeStr: String, rgx: String): String {
            val format = SimpleDateFormat(rgx)
            // timeStr is read as Shanghai time, and the weekday is read in the same zone.
            format.timeZone = TimeZone.getTimeZone("Asia/Shanghai")
            var week = "周"
            val date = format.parse(timeStr)
            val calendar = Calendar.getInstance(format.timeZone)
            calendar.time = date
            // DAY_OF_WEEK covers Sunday through Saturday, so a Friday yields 周五.
            when (calendar.get(Calendar.DAY_OF_WEEK)) {
                Calendar.SUNDAY -> week += "日"
                Calendar.MONDAY -> week += "一"
                Calendar.TUESDAY -> week += "二"
                Calendar.WEDNESDAY -> week += "三"
                Calendar.THURSDAY -> week += "四"
                Calendar.FRIDAY -> week += "五"
                Calendar.SATURDAY -> week += "六"
            }
            return week
        }
    }
}
