/*
 * Shows one countdown item passed in as a serialized Thing: its title, a preset or user-picked
 * background, and how many days remain or have passed. onCreate reads the extra, fills the views
 * through refresh, wires the buttons in click and asks for storage and camera permission.
 * Background changes from the preset dialog or the image picker update the Thing and store it
 * through ACONST.saveThing. Sharing renders the layout to an image file. Results from the editor
 * and the picker come back through onActivityResult under request codes 100 and 599.
 */
package com.zaldevia.baicai04.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.adapter.ImgBgAdapter
import com.zaldevia.baicai04.app.ACONST
import com.zaldevia.baicai04.base.BaseActivity
import com.zaldevia.baicai04.bean.Thing
import com.zaldevia.baicai04.custom.TlDialog
import com.zaldevia.baicai04.utils.AndroidUitls
import com.zaldevia.baicai04.utils.AppHelper
import com.zaldevia.baicai04.utils.FileUtils
import com.zaldevia.baicai04.utils.ImgUtils
import com.mylhyl.acp.Acp
import com.mylhyl.acp.AcpListener
import com.mylhyl.acp.AcpOptions

import java.io.File

import picker.Picker
import picker.engine.ImageLoaderEngine
import picker.utils.PicturePickerUtils

class DetailActivity : BaseActivity() {
    private lateinit var mFileTemp: File
    var thing: Thing? = null
    /**
     * Set by the listener in requestPermission, or directly below API 23; the local image button
     * checks it before opening the picker.
     */
    var permitted: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        }

        // refresh is skipped when no Thing was passed, leaving the layout's own defaults on
        // screen.
        thing = intent.getSerializableExtra("thing") as Thing?
        if (thing != null) {
            refresh()
        }
        click()

        mFileTemp = File(cacheDir, "local.jpeg")

        requestPermission()
    }

    fun click() {
        findViewById<ImageView>(R.id.detail_cancel).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.to_edit).setOnClickListener {
            val i = Intent(this, EditActivity::class.java)
            i.putExtra("thing", thing)
            // Request code 100 is matched in onActivityResult, where an OK result closes this
            // screen as well.
            startActivityForResult(i, 100)
        }
        findViewById<ImageView>(R.id.share_action).setOnClickListener { shareImg() }
        findViewById<RelativeLayout>(R.id.countdown_detail_layout).setOnClickListener { chooseBg() }
        findViewById<ImageView>(R.id.local_image_action).setOnClickListener {
            // Without permission the tap only re-requests it, so the user must tap again after
            // granting.
            if (!permitted) {
                requestPermission()
                return@setOnClickListener
            }
            // count(1) limits the result to a single image, and request code 599 is handled in
            // onActivityResult.
            Picker.from(this)
                    .count(1)
                    .enableCamera(true)
                    .setEngine(ImageLoaderEngine())
                    .forResult(599)
        }
    }

    fun refresh() {
        findViewById<TextView>(R.id.detailTitle).setText(thing?.title)
        AppHelper.log("=========refresh " + thing!!.cusBg + "  " + thing!!.cusBgPath)
        // cusBg chooses the source: false uses bgImg as an index into ACONST.bgImg, and true
        // decodes the file at cusBgPath. If that file cannot be decoded, the view keeps its
        // current image.
        if (!thing!!.cusBg) {
            findViewById<ImageView>(R.id.ivBg).setImageResource(ACONST.bgImg.get(thing!!.bgImg))
        } else {
            val bitmap = BitmapFactory.decodeFile(thing!!.cusBgPath)
            if (bitmap != null) {
                findViewById<ImageView>(R.id.ivBg).setImageBitmap(bitmap)
            }
        }
        // A positive value gets the "还有" label and a negative one gets "已经". The count shown is
        // the absolute value. Zero hides both label views and shows "就是今天" instead.
        val diffDays = ACONST.calDiffDays(thing!!.date)
        if (diffDays == 0) {
            findViewById<TextView>(R.id.detailDayStatus).visibility = View.GONE
            findViewById<TextView>(R.id.detailLeftDayFrom).visibility = View.GONE
            findViewById<TextView>(R.id.countDownDays).setText("就是今天")
        } else {
            if (diffDays > 0) {
                findViewById<TextView>(R.id.detailDayStatus).setText("还有")
            } else if (diffDays < 0) {
                findViewById<TextView>(R.id.detailDayStatus).setText("已经")
            }

            // A stored value of 0 selects the months/days format; anything else, or no preferences, shows plain days
            val daysFormat = sp?.getInt(ACONST.SP_SHOW_DAYS, 0)
            if (daysFormat != 0) {
                findViewById<TextView>(R.id.countDownDays).setText(Math.abs(diffDays).toString() + " 天")
            } else {
                findViewById<TextView>(R.id.countDownDays).text = formatDaysYMD(Math.abs(diffDays))
            }

        }
    }

    /**
     * Treats every month as 30 days: 29 gives "29 天", 75 gives "2 月 15 天" (75 / 30 = 2, 75 % 30 =
     * 15), and 30 gives "1 月 0 天".
     */
    fun formatDaysYMD(day: Int): String {
        if (day < 30) {
            return day.toString() + " 天"
        } else {
            return (day / 30).toString() + " 月 " + (day % 30).toString() + " 天"
        }
    }

    fun shareImg() {
        // The image goes to share.jpg at the root of external storage, and any older copy is
        // deleted first so the save writes a fresh file.
        val path = Environment.getExternalStorageDirectory().toString() + File.separator
        val file = File(path, "share.jpg")
        if (file.exists()) {
            file.delete()
        }

        // The layout is drawn into its drawing cache, which is the bitmap saved below. It must be
        // saved before caching is disabled, because disabling discards that bitmap.
        findViewById<RelativeLayout>(R.id.countdown_detail_layout).isDrawingCacheEnabled = true
        findViewById<RelativeLayout>(R.id.countdown_detail_layout).buildDrawingCache(true)
        findViewById<RelativeLayout>(R.id.countdown_detail_layout).buildDrawingCache()

        ImgUtils.saveBitmapToSdCard(findViewById<RelativeLayout>(R.id.countdown_detail_layout).getDrawingCache(), file)
        findViewById<RelativeLayout>(R.id.countdown_detail_layout).isDrawingCacheEnabled = false

        // The URI comes from AndroidUitls and is sent as EXTRA_STREAM with a generic image type,
        // so any app that accepts images can appear in the chooser.
        val imageUri = AndroidUitls.getUriFromFile(this, file)
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
        shareIntent.type = "image/*"
        startActivity(Intent.createChooser(shareIntent, "分享图片"))
    }

    fun chooseBg() {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.recyclerview, null)
        // The grid adapter gets the same preset list that refresh indexes, so a tapped position is
        // directly a valid bgImg value.
        val show = TlDialog.Builder(this).setContentView(view).show()

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        val imgbgAdapter = ImgBgAdapter(this, ACONST.bgImg)
        imgbgAdapter.listener = object : ImgBgAdapter.OnSeleListener {
            override fun select(position: Int) {
                show.dismiss()
                // Clearing cusBg makes later refresh calls use the preset again, even though a
                // custom path may still be stored.
                thing!!.bgImg = position
                findViewById<ImageView>(R.id.ivBg).setImageResource(ACONST.bgImg.get(position))
                thing!!.cusBg = false
                ACONST.saveThing(this@DetailActivity, thing!!)
            }
        }
        recyclerView.adapter = imgbgAdapter
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppHelper.log("DETAIL requestCode $requestCode resultCode $resultCode data $data")


        // Only an OK result from the editor closes this screen, and it passes RESULT_OK on to its
        // own caller.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        } else if (requestCode == 599) {
            try {
                // A missing picker result, or a Uri that FileUtils cannot turn into a path, ends
                // the handling without any change.
                val mSelected = PicturePickerUtils.obtainResult(data) ?: return
                if (mSelected.size > 0) {
                    val uri = mSelected.get(0)
                    val path = FileUtils.getPathByUri(this, uri) ?: return

                    // Only the file's path is stored, so refresh later decodes the image again
                    // from that same path.
                    if (thing != null) {
                        thing!!.cusBgPath = path
                        thing!!.cusBg = true
                        ACONST.saveThing(this, thing!!)
                    }

                    AppHelper.log("=========onActivityResult " + thing!!.cusBg + "  " + thing!!.cusBgPath)

                    val bitmap = BitmapFactory.decodeFile(path)
                    findViewById<ImageView>(R.id.ivBg).setImageBitmap(bitmap)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }else{
            finish()
        }
    }

    companion object {

        /**
         * The Thing goes in as the "thing" extra, which onCreate reads back.
         */
        fun start(ctx: Context, thing: Thing) {
            var i = Intent(ctx, DetailActivity::class.java)
            i.putExtra("thing", thing)
            ctx.startActivity(i)
        }
    }


    override fun layoutId(): Int {
        return R.layout.activity_detail
    }


    private fun requestPermission() {
        // onGranted sets the flag, while onDenied clears it and shows the refused permissions
        // through showToast.
        var handler = object : AcpListener {
            override fun onGranted() {
                permitted = true
            }

            override fun onDenied(permissions: MutableList<String>) {
                permitted = false
                showToast(permissions.toString() + "权限拒绝!")
            }
        }

        // Runtime permission requests apply only from API 23; below it they are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A request is made only while permitted is false, so calls after a grant do nothing.
            if (!permitted) {
                Acp.getInstance(this)
                        .request(AcpOptions.Builder()
                                .setPermissions(
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA)
                                .build(), handler)
            }
        } else {
            permitted = true
        }
    }

}
