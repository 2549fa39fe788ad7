/*
 * Starts the app process: it hands SDK setup to InitService, which runs off the main thread, and
 * then configures the shared OkGo HTTP client on the main thread.
 */
package com.zaldevia.baicai04.app

import android.app.Application
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheEntity
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.interceptor.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import okhttp3.OkHttpClient

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        InitService.start(this)
        // 初始化okGo
        initOkGo()
    }

    /**
     * 方法描述：初始化自己的网络请求
     *
     */
    private fun initOkGo() {
        val builder = OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor("OkGo")
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY)//log打印级别，决定了log显示的详细程度
        loggingInterceptor.setColorLevel(Level.INFO)//log颜色级别，决定了log在控制台显示的颜色
        builder.addInterceptor(loggingInterceptor)//添加OkGo默认debug日志

        builder.readTimeout(60000, TimeUnit.MILLISECONDS)      //全局的读取超时时间
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS)        //全局的写入超时时间
        builder.connectTimeout(5000, TimeUnit.MILLISECONDS)       //全局的连接超时时间

        // With FIRST_CACHE_THEN_REQUEST, any cached response is delivered first and then the
        // network one, so a callback can fire twice per request; because entries never expire,
        // cached data is used whenever it exists.
        OkGo.getInstance().init(this)                           //初始化
            .setOkHttpClient(builder.build())
            .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)               //全局统一缓存模式
            .setCacheTime(CacheEntity.CACHE_NEVER_EXPIRE)   //全局统一缓存时间，永不过期
            .setRetryCount(0)                   //不进行超时重连
    }
}
