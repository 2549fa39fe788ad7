/*
 * Downloads the file at a URL carried by an Intent into the external Download directory as
 * update.apk, then passes it to AndroidUitls.installApp. start builds an Intent with a fixed
 * action, and onHandleIntent acts only on that action with a non-empty URL. The shared downloading
 * flag is set when a download begins and cleared in onFinish; while it is set, start drops new
 * requests. createNotification must run before the progress callbacks, since they use its lateinit
 * fields.
 */
package com.zaldevia.baicai04.http

import android.app.IntentService
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.widget.RemoteViews
import android.widget.Toast

import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.utils.AndroidUitls
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response

import java.io.File

class DownloadService : IntentService("download") {

    companion object {
        /**
         * Shared by every caller through the companion object; start checks it before launching
         * the service.
         */
        var downloading: Boolean = false
        private val DOWNLOAD_DATA = "download_data"

        /**
         * A call made while a download is running is dropped, although it is still logged.
         */
        fun start(context: Context, downloadUrl: String) {
            val intent = Intent(context, DownloadService::class.java)
            intent.action = DOWNLOAD_DATA
            intent.putExtra("downloadUrl", downloadUrl)
            if (!downloading)
                context.startService(intent)
            Log.e("===", "====start=====" + this.toString())
        }
    }

    var downloadUrl: String = ""
    lateinit var contentView: RemoteViews
    lateinit var notificationManager: NotificationManager
    lateinit var progressNotification: Notification
    private var apkFile: File? = null

    /**
     * Intents with another action, or with an empty URL, are ignored.
     */
    override fun onHandleIntent(intent: Intent?) {
        if (intent != null)
            if (TextUtils.equals(DOWNLOAD_DATA, intent.action)) {
                downloadUrl = intent.getStringExtra("downloadUrl")
                if (!TextUtils.isEmpty(downloadUrl)) {
                    download()
                }
            }
    }


    fun download() {
        val path = Environment.getExternalStorageDirectory().absolutePath + "/Download"
        val file = File(path)
        // The directory is created if it is missing; FileCallback then writes path plus
        // "/update.apk" into it.
        if (!file.exists()) file.mkdirs()
        // Set before the request begins, so that start calls made during the download are dropped.
        downloading = true
        createNotification()
        Log.e("===", "====download=====" + downloadUrl)
        OkGo
                .get<File>(downloadUrl)
                .execute(object : FileCallback(path, "/update.apk") {
                    override fun onSuccess(response: Response<File>) {
                        // The response body is the saved File, and its path string is what
                        // installApp receives.
                        AndroidUitls.installApp(this@DownloadService, response.body().toString())
                    }

                    override fun downloadProgress(progress: Progress) {
                        // The percentage is truncated; for example, 3,500,000 of 10,000,000 bytes
                        // gives 35.
                        var percent = (progress.currentSize * 1.0 / progress.totalSize * 100).toInt()
                        contentView.setTextViewText(R.id.notificationPercent, "$percent%")
                        contentView.setProgressBar(R.id.notificationProgress, 100, percent, false)
                        progressNotification.contentView = contentView
                        // The layout resource id doubles as the notification id, so each update
                        // replaces the same notification, and cancel in onFinish removes it.
                        notificationManager.notify(R.layout.notification_item, progressNotification)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // onFinish runs after both success and error, clearing the flag and
                        // removing the progress notification.
                        downloading = false
                        notificationManager.cancel(R.layout.notification_item)
                    }

                    override fun onError(response: Response<File>) {
                        super.onError(response)
                        Toast.makeText(this@DownloadService.applicationContext, "下载失败!", Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * 创建版本更新的通知来显示下载进度
     */
    fun createNotification() {
        val builder = Notification.Builder(baseContext)
        builder.setSmallIcon(R.mipmap.ic_launcher)
        progressNotification = builder.notification
        // FLAG_ONGOING_EVENT keeps the notification from being dismissed until cancel is called.
        progressNotification.flags = Notification.FLAG_ONGOING_EVENT
        contentView = RemoteViews(packageName, R.layout.notification_item)
        contentView.setTextViewText(R.id.notificationTitle, resources.getString(R.string.app_name) + getString(R.string.is_downing))
        contentView.setTextViewText(R.id.notificationPercent, "0%")
        // A maximum of 100 matches the percentage scale computed in downloadProgress.
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false)
        progressNotification.contentView = contentView
        // The notification manager is first assigned here, which is why createNotification must
        // run before downloadProgress or onFinish use it.
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(R.layout.notification_item, progressNotification)
    }

}
