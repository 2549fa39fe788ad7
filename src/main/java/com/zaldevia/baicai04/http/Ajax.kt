/*
 * Builds an HTTP request with OkGo and sends it, collecting headers, parameters, a cache choice
 * and an optional JSON body through chained setters. Configure it first, then call get, post or
 * upJson, because execute reads that state at the moment it runs. The response text is routed by
 * its first character to the object or array hook, and then to onSuccess. Parse failures and
 * network errors go to onError instead. onComplete runs at the end of every request, whatever the
 * outcome.
 */
package com.zaldevia.baicai04.http

import android.app.Activity
import android.content.Context
import android.support.v4.util.ArrayMap
import android.widget.Toast

import com.zaldevia.baicai04.utils.AndroidUitls
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 网络请求
 */
abstract class Ajax @JvmOverloads constructor(
    private val context: Context,
    private val url: String,
    private var showDialog: Boolean = true
) {
    /**
     * Assigned by get, post or upJson just before execute, which reaches it only through null-safe
     * calls.
     */
    private var request: Request<String, *>? = null
    /**
     * Headers and parameters wait here until execute copies them onto the request; adding a key
     * twice keeps only the later value.
     */
    private val headersMap: MutableMap<String, String>
    private val paramsMap: MutableMap<String, String>
    private var showErrorToast = false
    private var useCache = true
    private var useJsonBody = false
    private var jsonBody: String? = null

    init {
        headersMap = ArrayMap()
        paramsMap = ArrayMap()
    }

    fun addParams(key: String, value: String): Ajax {
        paramsMap.put(key, value)
        return this
    }

    /**
     * The number is stored as its decimal text, for example 42 becomes "42".
     */
    fun addParams(key: String, value: Int): Ajax {
        paramsMap.put(key, value.toString())
        return this
    }

    fun setShowProgress(showDialog: Boolean): Ajax {
        this.showDialog = showDialog
        return this
    }

    fun setShowErrorToast(showErrorToast: Boolean): Ajax {
        this.showErrorToast = showErrorToast
        return this
    }

    fun setUseCache(useCache: Boolean): Ajax {
        this.useCache = useCache
        return this
    }

    fun addHeader(key: String, value: String): Ajax {
        headersMap.put(key, value)
        return this
    }

    /**
     * The stored body is used only by post, and only while useJsonBody is true; upJson passes its
     * own body instead.
     */
    fun setJsonBody(useJsonBody: Boolean, jsonBody: String): Ajax {
        this.useJsonBody = useJsonBody
        this.jsonBody = jsonBody
        return this
    }

    fun get() {
        request = OkGo.get<String>(this.url)
        execute()
    }

    /**
     * With useJsonBody false, execute sends paramsMap as form fields; with it true, the JSON body
     * is sent and paramsMap is dropped.
     */
    fun post() {
        val post = OkGo.post<String>(this.url)
        if (useJsonBody) post.upJson(jsonBody)
        request = post
        execute()
    }

    /**
     * Setting useJsonBody makes execute skip paramsMap, and the flag stays set for later calls on
     * this instance.
     */
    fun upJson(json: String) {
        request = OkGo.post<String>(this.url).upJson(json)
        useJsonBody = true
        execute()
    }

    private fun execute() {
        if (showDialog && context is Activity) {
            initDialog()
        }
        // The bare url is the cache key, so requests that differ only in parameters share one
        // cached entry. Online, the network is tried first and the cache is read only if it fails;
        // offline, the cached copy is delivered first and a request is still made.
        if (useCache) {
            if (AndroidUitls.isNetworkConnected(context)) {
                request?.cacheKey(url)?.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            } else request?.cacheKey(url)?.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
        }
        if (headersMap.isNotEmpty()) {
            for (key in headersMap.keys) {
                request?.headers(key, headersMap[key])
            }
        }
        // Parameters are not added when the body is JSON.
        if (paramsMap.isNotEmpty() && !useJsonBody) {
            for (key in paramsMap.keys) {
                request?.params(key, paramsMap[key])
            }
        }
        request?.execute(object : StringCallback() {
            // For example, a body of "{...}" goes to onSuccessObject, "[...]" goes to
            // onSuccessArray, and any other text reaches only onSuccess. Malformed JSON such as
            // "{abc" throws, which skips onSuccess and passes the raw body to onError. A null
            // response or a null body triggers no hook at all.
            override fun onSuccess(response: Response<String>?) {
                if (response != null) {
                    if (response.body() != null) {
                        try {
                            if (response.body().startsWith("{")) {
                                val obj = JSONObject(response.body())
                                this@Ajax.onSuccessObject(obj)
                            } else if (response.body().startsWith("[")) {
                                val array = JSONArray(response.body())
                                this@Ajax.onSuccessArray(array)
                            }
                            this@Ajax.onSuccess(response.body())
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            this@Ajax.onError(response.body())
                        }
                    }
                }
            }

            // Cached responses go through the same path, so a subclass can receive the success
            // hooks once for the cached copy and again for the network result.
            override fun onCacheSuccess(response: Response<String>) {
                if (this@Ajax.useCache) onSuccess(response)
            }

            override fun onError(response: Response<String>?) {
                // When there is no response or no body, onError receives an empty string.
                var str = ""
                if (response != null) {
                    if (response.body() != null) {
                        str = response.body()
                    }
                }
                this@Ajax.onError(str)
                if (this@Ajax.showErrorToast) {
                    this@Ajax.toast("网络请求失败，请稍后再试！！！")
                }
            }

            override fun uploadProgress(progress: Progress) {}
            // Runs after both success and error, so onComplete is the one hook that always follows
            // a request.
            override fun onFinish() {
                super.onFinish()
                onComplete()
            }
        })
    }

    private fun toast(msg: String) {
        // The application context is used so that the toast holds no reference to an Activity.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show()
    }

    private fun initDialog() {}
    protected open fun onSuccess(result: String) {}
    protected open fun onSuccessObject(jsonObject: JSONObject) {}
    protected open fun onSuccessArray(array: JSONArray) {}
    protected open fun onError(result: String) {}
    protected open fun onComplete() {}
}
