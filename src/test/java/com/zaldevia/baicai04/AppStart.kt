/*
 * Drives a full app start under Robolectric and prints what the main screen shows. It points HTTP
 * at a local MockWebServer, runs the service the Application started, and resolves the launcher
 * activity from the manifest. It then follows the activity that the launcher starts to the main
 * screen, waits for the network request, and prints the header and rows.
 */
package com.zaldevia.baicai04

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start as Android does it, under Robolectric (not a test: it asserts nothing and the
 * test command does not run it). Run: see README. Prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        // Android has made the Application of the manifest (App) and called its onCreate.
        val app = RuntimeEnvironment.getApplication()
        // The banner request names a fixed host: point the OkHttp client at this machine.
        val server = MockWebServer()
        // The single queued reply has an empty results list, so the main screen gets no remote
        // items.
        server.enqueue(MockResponse().setBody("{\"results\":[]}"))
        // Done before any activity is built, so the first request already goes to the local
        // server.
        TestSupport.useLocalServer(server)
        // The service App started runs its intent.
        val serviceIntent = shadowOf(app).nextStartedService
        // Runs the service's intent synchronously, so its work is finished before the screens
        // start.
        TestSupport.runIntentService(serviceIntent)
        // The launcher, found through the manifest's MAIN/LAUNCHER filter.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        // setup runs create, start, resume and visible; the launcher starts its successor during
        // this.
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        // Blocks until the main screen's request reaches the server, so the printed views reflect
        // its reply.
        TestSupport.waitFor { server.requestCount > 0 }

        fun text(id: Int) = main.findViewById<TextView>(id).text
        println("started: " + serviceIntent.component!!.shortClassName + ", " + launcher.simpleName + " -> " + main.javaClass.simpleName)
        println("header: " + text(R.id.tvHeaderTitle) + "  " + text(R.id.tvType) + " " + text(R.id.tvDays) + " 天  (" + text(R.id.tvDate) + ")")
        val list = main.findViewById<RecyclerView>(R.id.recyclerViewContent)
        // Only rows the RecyclerView has laid out are children, so a long list prints just the
        // visible part.
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println("row: " + row.findViewById<TextView>(R.id.item_title).text + " | " +
                    row.findViewById<TextView>(R.id.item_type).text + " | " + row.findViewById<TextView>(R.id.item_days).text)
        }
        server.shutdown()
    }
}
