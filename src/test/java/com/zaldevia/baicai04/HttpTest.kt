/*
 * Tests Ajax requests and DownloadService against a MockWebServer started fresh for every test.
 * Call is an Ajax subclass that records onSuccess or onError as "ok:" or "error:" plus the body,
 * and gives polls until that record matches. runDownload starts the download service and runs its
 * intent directly.
 */
package com.zaldevia.baicai04

import android.app.*
import android.content.*
import android.net.Uri
import android.os.Environment
import com.zaldevia.baicai04.http.*
import okhttp3.mockwebserver.*
import okio.Buffer
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HttpTest {
    private val server = MockWebServer()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.start()
        TestSupport.useLocalServer(server)
        // downloading is static, so it is reset to keep a previous test's download from blocking
        // this one.
        DownloadService.downloading = false
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Only the path /api and the query reach the local server, as ajaxRequests asserts.
     */
    private class Call(context: Context) : Ajax(context, "http://example.com/api") {
        var result: String? = null
        override fun onSuccess(result: String) { this.result = "ok:$result" }
        override fun onError(result: String) { this.result = "error:$result" }
    }

    /**
     * Callbacks may arrive on another thread, so it waits rather than checking once.
     */
    private fun Call.gives(result: String) = assertTrue(TestSupport.waitFor { this.result == result })

    private fun reply(code: Int, body: String) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    private fun runDownload() {
        // Clearing first makes nextStartedService the download just started.
        shadowOf(app).clearStartedServices()
        DownloadService.start(app, "http://example.com/update.apk")
        TestSupport.runIntentService(shadowOf(app).nextStartedService)
    }

    // Download, then the installer
    @Test
    fun downloadOpensInstaller() {
        // 20000 bytes of a repeating pattern, compared byte for byte with the saved file.
        val apk = ByteArray(20000) { it.toByte() }
        server.enqueue(MockResponse().setBody(Buffer().write(apk)))
        runDownload()
        // A progress notification is posted under the id R.layout.notification_item.
        assertNotNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(R.layout.notification_item))
        assertTrue(TestSupport.waitFor { shadowOf(app).peekNextStartedActivity() != null })
        val installer = shadowOf(app).nextStartedActivity
        val file = File(Environment.getExternalStorageDirectory(), "Download/update.apk")
        assertArrayEquals(apk, file.readBytes())
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", installer.action + " " + installer.type)
        assertEquals(Uri.fromFile(file), installer.data)
    }

    // Failed download
    @Test
    fun downloadFailure() {
        reply(500, "")
        runDownload()
        // The downloading flag is cleared on failure too, and no installer is started.
        assertTrue(TestSupport.waitFor { !DownloadService.downloading })
        assertEquals("下载失败!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    // Ajax GET params/headers, POST form, upJson body, setJsonBody then post
    @Test
    fun ajaxRequests() {
        repeat(4) { reply(200, "{}") }
        Call(app).apply { addParams("page", 2).addHeader("X-Key", "k1").get() }.gives("ok:{}")
        // Parameters go into the GET query, and headers go onto the request.
        server.takeRequest().run { assertEquals("GET /api?page=2 k1", "$method $path ${getHeader("X-Key")}") }
        Call(app).addParams("name", "a b").post()
        // A form POST encodes the space as %20.
        assertEquals("name=a%20b", server.takeRequest().body.readUtf8())
        Call(app).addParams("name", "x").upJson("{\"j\":1}")
        // upJson sends only the JSON, not the added params.
        assertEquals("{\"j\":1}", server.takeRequest().body.readUtf8())
        Call(app).addParams("name", "x").setJsonBody(true, "{\"j\":2}").post()
        // setJsonBody(true, …) followed by post also sends only the JSON.
        assertEquals("{\"j\":2}", server.takeRequest().body.readUtf8())
    }

    // Ajax cache
    @Test
    fun ajaxCache() {
        reply(200, "[1]")
        reply(500, "down")
        // The first call is answered [1]; the second also reports ok:[1] although the server
        // returned 500 for it.
        repeat(2) { Call(app).apply { setUseCache(true).get() }.gives("ok:[1]") }
        // Both calls reached the server, so the cache did not skip the request.
        assertEquals(2, server.requestCount)
    }

    // Ajax errors
    @Test
    fun ajaxError() {
        repeat(2) { reply(500, "boom") }
        Call(app).apply { setUseCache(false).get() }.gives("error:boom")
        // By default an error only reaches onError, with no toast.
        assertNull(ShadowToast.getTextOfLatestToast())
        Call(app).apply { setUseCache(false).setShowErrorToast(true).get() }.gives("error:boom")
        // setShowErrorToast(true) adds a fixed toast to the error.
        assertEquals("网络请求失败，请稍后再试！！！", ShadowToast.getTextOfLatestToast())
    }
}
