/*
 * Runs the app's main screen, which lists saved items and lets the user filter them by type. Items
 * are read from preferences into thingsAll, sorted by the stored sort setting, then filtered by
 * the chosen type into things, which ContentAdapter shows. A drawer lists the types through
 * TypeAdapter, wrapped with an edit footer, and picking one refilters the list. Add, detail,
 * type-editing and settings screens are opened for result, and onActivityResult reloads or resorts
 * depending on which one returned. A header shows one item's day count, and a banner is fetched
 * from a remote endpoint.
 */
package com.zaldevia.baicai04.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.adapter.ContentAdapter
import com.zaldevia.baicai04.adapter.TypeAdapter
import com.zaldevia.baicai04.app.ACONST
import com.zaldevia.baicai04.base.BaseActivity
import com.zaldevia.baicai04.bean.Thing
import com.zaldevia.baicai04.http.Ajax
import com.zaldevia.baicai04.http.DownloadService
import com.zaldevia.baicai04.utils.AppHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import hyrecyclerview.wrapper.HeaderAndFooterWrapper

import kotlinx.android.synthetic.main.activity_main.*

import org.json.JSONException
import org.json.JSONObject

import java.text.SimpleDateFormat
import java.util.Comparator

class MainActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Time in milliseconds of the previous back-key press, which onKeyDown uses to spot a double
     * press.
     */
    var last = 0L
    var btnEdit: Button? = null

    /**
     * initRecycle must run first so the adapters already wrap the shared lists before
     * loadLocalData fills them and reSort, through chooseType, notifies them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initRecycle()
        loadLocalData()
        loadTypeData()
        click()
        loadBannerData()
    }

    /**
     * Sends the user to the home screen instead of finishing this activity, and records SP_HOME as
     * true in preferences.
     */
    override fun onBackPressed() {
        val i = Intent(Intent.ACTION_MAIN)
        i.addCategory(Intent.CATEGORY_HOME)
        startActivity(i)
        sp!!.edit().putBoolean(ACONST.SP_HOME, true).apply()
    }

    /**
     * Index in types of the selected type, passed to EditActivity as the "type" extra; it starts
     * at 0.
     */
    var choosedTypePosition = 0

    var contentAdapter: ContentAdapter? = null
    var headerAndFooterWrapper: HeaderAndFooterWrapper<TypeAdapter>? = null
    var typeAdapter: TypeAdapter? = null


    fun initRecycle() {
        recyclerViewContent.layoutManager = LinearLayoutManager(this)
        // The adapter holds the same things list, so later refills by clear and addAll followed by
        // a notify are enough to update it.
        contentAdapter = ContentAdapter(this, things)
        recyclerViewContent.adapter = contentAdapter
        contentAdapter?.onSelected = object : ContentAdapter.OnSelected {
            override fun select(position: Int, bean: Thing) {
                val i = Intent(this@MainActivity, DetailActivity::class.java)
                i.putExtra("thing", bean)
                startActivityForResult(i, REQUEST_DETAIL)
            }
        }

        recyclerType.layoutManager = LinearLayoutManager(this)
        typeAdapter = TypeAdapter(this, types)
        // Type changes are notified through the wrapper rather than typeAdapter so the footer
        // holding btnEdit stays counted in the rows.
        headerAndFooterWrapper = HeaderAndFooterWrapper(typeAdapter)

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.footer_type, null)
        btnEdit = layout.findViewById(R.id.btnEdit)
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        headerAndFooterWrapper?.addFootView(layout)

        recyclerType.adapter = headerAndFooterWrapper

        typeAdapter?.onSelected = object : TypeAdapter.OnSelected {
            override fun select(position: Int, type: String) {
                headerAndFooterWrapper?.notifyDataSetChanged()
                // chooseType refilters things for the new type; closing the drawer fires
                // onDrawerClosed, which shows the add button and label again.
                choosedType = type
                choosedTypePosition = position
                chooseType()
                drawerLayout.closeDrawer(Gravity.START)
            }
        }
        btnEdit?.setOnClickListener {
            startActivityForResult(Intent(this@MainActivity, EditTypeActivity::class.java), REQUEST_TYPE)
        }
    }

    fun click() {
        ll_more.setOnClickListener {
            startActivityForResult(Intent(this@MainActivity, SettingActivity::class.java), REQUEST_SETTING)
        }

        ll_add.setOnClickListener {
            val i = Intent(this@MainActivity, EditActivity::class.java)
            i.putExtra("type", choosedTypePosition)
            AppHelper.log("=========add choosedTypePosition " + choosedTypePosition)
            startActivityForResult(i, REQUEST_ADD)
        }

        // Does the same as ll_add; btnAdd is only made visible when the current list is empty.
        btnAdd.setOnClickListener {
            val i = Intent(this@MainActivity, EditActivity::class.java)
            i.putExtra("type", choosedTypePosition)
            AppHelper.log("=========add choosedTypePosition " + choosedTypePosition)
            startActivityForResult(i, REQUEST_ADD)
        }

        llLeft.setOnClickListener {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START)
            } else {
                drawerLayout.openDrawer(Gravity.START)
            }
        }

        // Hides the add button and the chosen-type label while the drawer is open and restores
        // both when it closes.
        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerClosed(drawerView: View?) {
                super.onDrawerClosed(drawerView)
                ll_add.visibility = View.VISIBLE
                tvChoosed.visibility = View.VISIBLE
            }

            override fun onDrawerOpened(drawerView: View?) {
                super.onDrawerOpened(drawerView)
                ll_add.visibility = View.GONE
                tvChoosed.visibility = View.GONE
            }
        })
    }

    /**
     * thingsAll holds every stored item in sorted order, while things holds the filtered subset
     * the adapter displays.
     */
    val things = ArrayList<Thing>()
    val thingsAll = ArrayList<Thing>()
    val types = ArrayList<String>()
    val REQUEST_TYPE = 100
    val REQUEST_ADD = 200
    val REQUEST_SETTING = 300
    val REQUEST_DETAIL = 500
    /**
     * 0 sorts by date and any other value by createAt; it is nullable because it is read through
     * sp?.
     */
    var sortType: Int? = 0

    /**
     * 加载本地数据
     */
    fun loadLocalData() {
        thingsAll.clear()
        thingsAll.addAll(ACONST.getContentList(sp!!))
        // With nothing stored, one default item in the "全部" type is seeded and saved, so thingsAll
        // is never empty past this point and btnAdd is shown.
        if (thingsAll.size == 0) {
            val thing = Thing("新年", "全部", 1, 1, "2019-01-01", true, "")
            thingsAll.add(thing)
            ACONST.saveContentList(this, thingsAll)
            btnAdd.visibility = View.VISIBLE
        } else {
            btnAdd.visibility = View.GONE
        }

        var isShowTop = false
        // Every pinned item overwrites the header, so the last istop item in the list wins; with
        // none pinned, the first item is shown.
        for (t in thingsAll) {
            if (t.istop) {
                isShowTop = true
                showHeader(t)
            }
        }
        if (!isShowTop) {
            showHeader(thingsAll.get(0))
        }

        things.clear()
        things.addAll(thingsAll)
        contentAdapter?.notifyDataSetChanged()

        // reSort ends in chooseType, which refills things again, so the plain copy above is
        // replaced by the sorted and filtered list.
        sortType = sp?.getInt(ACONST.SP_SORT_TYPE, 0)
        reSort()
    }

    fun showHeader(thing: Thing) {
        tvHeaderTitle.text = thing.title
        tvDate.text = thing.date
        // The sign of days picks the label and its absolute value is shown: days = -3 gives "已经"
        // and 3, and days = 0 also gives "已经".
        val days = ACONST.calDiffDays(thing.date)

        if (days > 0) {
            tvType.text = "还有"
        } else {
            tvType.text = "已经"
        }
        tvDays.text = Math.abs(days).toString()
    }

    val sdf = SimpleDateFormat("yyyy-MM-dd")
    fun loadTypeData() {
        // Appends without clearing, so it is called once from onCreate; onActivityResult clears
        // types before it reloads them.
        types.addAll(ACONST.getTypes(this,sp!!))
        headerAndFooterWrapper?.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_TYPE) {
            types.clear()
            types.addAll(ACONST.getTypes(this,sp!!))
            // Types are reloaded whatever the result, and the wrapper is notified after a 100 ms
            // delay; item data is reloaded only when the editor returned RESULT_OK.
            recyclerViewContent.postDelayed({ headerAndFooterWrapper?.notifyDataSetChanged() }, 100)
            if (resultCode == Activity.RESULT_OK) {
                loadLocalData()
            }
        } else if (REQUEST_ADD == requestCode || REQUEST_DETAIL == requestCode) {
            loadLocalData()
        } else if (requestCode == REQUEST_SETTING) {
            // A restore result reloads all items; otherwise only a changed sort preference
            // triggers a resort.
            if (resultCode == SettingActivity.RESULT_BACK_UP) {
                loadLocalData()
            }
            val sort = sp?.getInt(ACONST.SP_SORT_TYPE, 0)
            if (sort != sortType) {
                sortType = sort
                reSort()
            }
        }
    }

    var choosedType = "全部"// 当前选择的类型

    fun chooseType() {
        things.clear()
        // "全部" acts as the catch-all type and copies every item; any other type keeps only items
        // whose type matches exactly.
        if (choosedType == "全部") {
            things.addAll(thingsAll)
        } else {
            for (t in thingsAll) {
                if (t.type == choosedType) {
                    things.add(t)
                }
            }
        }
        tvChoosed.text = choosedType
        contentAdapter?.notifyDataSetChanged()

        // btnAdd appears only when the chosen type has no items.
        if (things.size == 0) {
            btnAdd.visibility = View.VISIBLE
        } else {
            btnAdd.visibility = View.GONE
        }
    }

    /**
     * 重新排序
     */
    fun reSort() {
        // Both branches sort in ascending order, earliest date first or oldest createAt first, and
        // each comparison parses both date strings again with sdf.
        if (sortType == 0) {
            thingsAll.sortWith(Comparator { o1, o2 ->
                sdf.parse(o1.date).time.compareTo(sdf.parse(o2.date).time)
            })
        } else {
            thingsAll.sortWith(Comparator { o1, o2 ->
                o1.createAt.compareTo(o2.createAt)
            })
        }
        chooseType()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A press more than 1500 ms after the previous one only shows a toast. For example,
        // presses at 10000 and 11000 ms are 1000 ms apart, so the second finishes the activity and
        // exits the process. last is updated on every press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val time = System.currentTimeMillis()
            if (time - last > 1500) {
                showToast("再按一次退出！")
            } else {
                this.finish()
                System.exit(0)
            }
            last = time
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    /*
     * 加载banner数据
     * */
    fun loadBannerData() {
        // Sends a GET without progress, error toast or cache, filtered by bundleID equal to this
        // package name; only the first object in "results" is used.
        object : Ajax(this@MainActivity, "https://api.bmob.cn/1/classes/GoldBanner") {
            override fun onSuccess(result: String) {
                AppHelper.log("loadBannerData $result")
                try {
                    val ja = JSONObject(result).optJSONArray("results")
                    if (ja != null && ja.length() > 0) {
                        val obj = ja.optJSONObject(0)

                        val downloadUrl = obj.optString("url")
                        val imgurl = obj.optString("imgurl")
                        // An empty imgurl hides the banner; otherwise the image loads with a
                        // default placeholder and error image.
                        if (TextUtils.isEmpty(imgurl)) {
                            mBanner.visibility = View.GONE
                        } else {
                            mBanner.visibility = View.VISIBLE
                            Glide.with(this@MainActivity).load(imgurl)
                                    .error(R.mipmap.banner_default)
                                    .placeholder(R.mipmap.banner_default)
                                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(mBanner)

                            // A tap starts DownloadService with the url field of the same record.
                            mBanner.setOnClickListener { DownloadService.start(this@MainActivity, downloadUrl) }
                        }
                    }
                } catch (e: JSONException) {
                    // Malformed JSON is only logged, and the banner keeps its previous visibility.
                    e.printStackTrace()
                }
            }

            /**
             * Failures are ignored here, and the error toast is turned off on the request, so the
             * banner simply stays as it was.
             */
            override fun onError(result: String) {

            }
        }
                .addHeader("X-Bmob-Application-Id", "YOUR_BMOB_APPLICATION_ID")
                .addHeader("X-Bmob-REST-API-Key", "YOUR_BMOB_REST_API_KEY")
                .addHeader("Content-Type", "application/json")
                .addParams("where", SplashActivity.where("bundleID", packageName))
                .setShowProgress(false)
                .setShowErrorToast(false)
                .setUseCache(false)
                .get()
    }
}
