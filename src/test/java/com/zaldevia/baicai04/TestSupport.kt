/*
 * Helpers shared by the Robolectric tests: the application, the app's preferences file, date
 * strings relative to today, OkGo routing to a local MockWebServer, and manual pumping of the main
 * looper.
 */
package com.zaldevia.baicai04

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import com.lzy.okgo.OkGo
import com.zaldevia.baicai04.app.ACONST
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** Shared test helpers: preferences, dates relative to today, a local server, the main looper. */
object TestSupport {

    fun app(): Context = RuntimeEnvironment.getApplication()

    /**
     * The preferences file named ACONST.TAG, where the tests store events, types and settings for
     * the app to read.
     */
    fun prefs(): SharedPreferences = app().getSharedPreferences(ACONST.TAG, Context.MODE_PRIVATE)

    /** yyyy-MM-dd of today plus [days]. */
    fun day(days: Int): String {
        val c = Calendar.getInstance()
        c.add(Calendar.DAY_OF_MONTH, days)
        // Formatted with ACONST.sdf, so the strings compare equal to the ones the app produces;
        // day(-2) is two days before today.
        return ACONST.sdf.format(c.time)
    }

    /** Points OkGo's client at [server] on this machine, whatever host a request names. */
    fun useLocalServer(server: MockWebServer) {
        OkGo.getInstance().setOkHttpClient(OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url()
            chain.proceed(chain.request().newBuilder()
                    .url(url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()).build())
        }.build())
    }

    /**
     * Runs only tasks already due on the main looper; work on other threads is not awaited.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds or 5 s pass (for callbacks from other threads). */
    fun waitFor(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return true
            Thread.sleep(20)
        }
        // One last check after the deadline, so a result that lands during the final sleep still
        // counts.
        return done()
    }

    /** Runs an IntentService's onHandleIntent for [intent], as its worker thread would. */
    fun runIntentService(intent: Intent): Service {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Service>
        val service = Robolectric.buildService(type, intent).create().get()
        val handle = type.getDeclaredMethod("onHandleIntent", Intent::class.java)
        handle.isAccessible = true
        handle.invoke(service, intent)
        return service
    }
}
