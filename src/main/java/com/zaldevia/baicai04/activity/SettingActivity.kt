/*
 * A settings screen that reads the saved sort order, days-format choice and lock password from
 * shared preferences, shows them, and lets the user change each one. The sort order and days
 * format are chosen in single-choice dialogs that write the new index back at once. The lock
 * screens are launched for a result, and their answers switch which lock rows are visible. Export
 * joins the stored contents and types JSON with "***", Base64-encodes the result, writes it to
 * backUp.txt and shares that file. Import reverses these steps and reports the restore through
 * RESULT_BACK_UP.
 */
package com.zaldevia.baicai04.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.app.ACONST
import com.zaldevia.baicai04.app.ACONST.SP_LOCK_PSD
import com.zaldevia.baicai04.app.ACONST.SP_SHOW_DAYS
import com.zaldevia.baicai04.app.ACONST.SP_SORT_TYPE
import com.zaldevia.baicai04.base.BaseActivity
import com.zaldevia.baicai04.bean.Thing
import com.zaldevia.baicai04.custom.TlDialog
import com.zaldevia.baicai04.utils.Convert
import com.zaldevia.baicai04.utils.FileUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_setting.*
import java.io.File

class SettingActivity : BaseActivity() {

    /**
     * Index into daysFormats, stored under SP_SHOW_DAYS; onCreate uses it as an index without a
     * bounds check.
     */
    var daysFormat = 0
    var daysFormats: Array<String>? = null

    var arraySort: Array<String>? = null
    /**
     * Index into arraySort, stored under SP_SORT_TYPE; it has the same unchecked use as
     * daysFormat.
     */
    var choosedSort: Int = 0
    /**
     * Request code for SetLockActivity; a RESULT_OK answer switches the rows to modify/close.
     */
    val REQUEST_LOCK =100

    /**
     * Request code passed to ModifyOrClosePsdActivity when closing; a RESULT_OK answer restores
     * the open row.
     */
    val REQUEST_LOCK_CLOSE =200

    override fun layoutId() = R.layout.activity_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        daysFormats = resources.getStringArray(R.array.show_left_days_type)
        arraySort = resources.getStringArray(R.array.order_choice)
        // The arrays must be loaded before these indexes are read, because the next lines index
        // them directly; a stored value past an array's end would throw.
        choosedSort = sp!!.getInt(SP_SORT_TYPE, 0)
        daysFormat = sp!!.getInt(SP_SHOW_DAYS, 0)
        currentLeftDaysFormat.text=daysFormats!![daysFormat]
        currentSortOption.text=arraySort!![choosedSort]
        // The listeners read arraySort and daysFormats, so they are attached only after both
        // arrays are loaded.
        click()
        // A non-empty stored password means a lock is set, so the modify and close rows replace
        // the open row.
        if (!TextUtils.isEmpty(sp!!.getString(SP_LOCK_PSD, ""))) {
            showModifyItem(true)
        }
        val zhName = getString(R.string.app_name)
        lastBackupFileDateTint.text= getString(R.string.export_data_hint, zhName)

    }

    fun click() {
        more_back.setOnClickListener { finish() }
        functions.setOnClickListener { startActivity(Intent(this,
                HelpActivity::class.java)) }
        sort_options.setOnClickListener { TlDialog.Builder(this)
                .setTitle("选择排序方式")
                .setSingleChoiceItems(arraySort!!, choosedSort, R.string.confirm) { di, which ->
                    di.dismiss()
                    // commit writes synchronously before the label changes; the !! throws if sp is
                    // null.
                    sp?.edit()?.putInt(SP_SORT_TYPE, which)!!.commit()
                    choosedSort = which
                    currentSortOption.text=arraySort!![which]
                }.show()
        }
        left_days_format.setOnClickListener {
            TlDialog.Builder(this)
                    .setTitle("选择分类")
                    .setSingleChoiceItems(daysFormats!!, daysFormat, R.string.confirm) { di, which ->
                        di.dismiss()
                        sp?.edit()?.putInt(SP_SHOW_DAYS, which)!!.commit()
                        daysFormat = which
                        currentLeftDaysFormat.text=daysFormats!![which]
                    }.show()
        }
        open_lock.setOnClickListener { startActivityForResult(Intent(this, SetLockActivity::class.java), REQUEST_LOCK) }
        // Modify is not launched for a result, so the visible rows stay the same afterwards.
        modify_lock.setOnClickListener { ModifyOrClosePsdActivity.start(this, true) }
        close_lock.setOnClickListener { ModifyOrClosePsdActivity.start(this, false, REQUEST_LOCK_CLOSE) }
        exportData.setOnClickListener { backUp() }
        importData.setOnClickListener { getDataFromBackUp() }
        rate.setOnClickListener { makeComment() }
        feedback.setOnClickListener { feedback() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, such as 1001 from sendEmail, fall through with no effect.
        if (REQUEST_LOCK == requestCode && resultCode == Activity.RESULT_OK) {
            showModifyItem(true)
        } else if (REQUEST_LOCK_CLOSE == requestCode && resultCode ==
                Activity.RESULT_OK) {
            showModifyItem(false)
        }
    }

    /**
     * Either the open row alone is visible, or the modify and close rows are visible together.
     */
    fun showModifyItem(show: Boolean) {
        if (show) {
            open_lock.visibility = View.GONE
            modify_lock.visibility = View.VISIBLE
            close_lock.visibility = View.VISIBLE
        } else {
            open_lock.visibility = View.VISIBLE
            modify_lock.visibility = View.GONE
            close_lock.visibility = View.GONE
        }
    }

    /**
     * Each export overwrites backUp.txt and then offers it through a share chooser.
     */
    fun backUp() {
        val fileName = "backUp.txt"
        val path = FileUtils.getFilePath(fileName)
        val file = File(path)
        FileUtils.writeToFile(this, file.absolutePath, getEncodeString())
        shareFile(file)
    }

    fun getDataFromBackUp() {
        getDecodeStr()
    }

    /**
     * Example: contents "[{…}]" and types "x" become "[{…}]***x" before encoding. Because the
     * default is "", a missing preference adds nothing and the separator is still present.
     */
    fun getEncodeString(): String {
        val lastContents = sp?.getString(ACONST.SP_LAST_CONTENTS, "")
        val lastTypes = sp?.getString(ACONST.SP_LAST_TYPES, "")

        val s = lastContents + "***" + lastTypes
        val data = s.toByteArray()
        return Base64.encodeToString(data, Base64.DEFAULT)
    }

    fun getDecodeStr() {
        val path = FileUtils.getFullPath(this, "backUp.txt")
        val fileExist = File(path).exists()
        if (fileExist) {
            val result = FileUtils.readFromFile(this, path)
            val decode = Base64.decode(result, Base64.DEFAULT)
            val s = String(decode)
            // split[0] holds the contents JSON and split[1] holds the types. If the text has no
            // separator, only one part exists and nothing is written.
            val split = s.split("***")
            if (split.size > 1) {
                if (!TextUtils.isEmpty(split[0])) {
                    val type = object : TypeToken<ArrayList<Thing>>() {}.type
                    val lastContents = Gson().fromJson<ArrayList<Thing>>(split[0], type)
                    // Every restored item's widget id is reset to 0 before the list is serialized
                    // and stored again.
                    for (thing in lastContents) {
                        thing.mAppWidgetId = 0
                    }
                    sp!!.edit().putString(ACONST.SP_LAST_CONTENTS, Convert.toJson(lastContents)).apply()
                }
                if (!TextUtils.isEmpty(split[1])) {
                    sp!!.edit().putString(ACONST.SP_LAST_TYPES, split[1]).apply()
                }
            }
            showToast("备份数据恢复成功！")
            // Tells the calling screen that the stored data was replaced.
            setResult(RESULT_BACK_UP)
        } else {
            showToast("备份文件已被删除")
        }
    }

    fun shareFile(file: File) {
        val share = Intent(Intent.ACTION_SEND)
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
        share.type = "text/plain"
        share.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(share, "分享文件"))
    }

    fun makeComment() {
        val intent = Intent(Intent.ACTION_VIEW)
        // This market Uri needs an app-store app; when none exists, the ActivityNotFoundException
        // is caught and a toast is shown.
        val uri = Uri.parse("market://details?id=" + packageName)
        intent.data = uri
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showToast("未找到应用市场")
        }
    }

    fun feedback() {
        val factory = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val textEntryView = factory.inflate(R.layout.dialog_feedback, null)
        val editText = textEntryView.findViewById<EditText>(R.id.edittext)
        val builder = TlDialog.Builder(this)
                .setTitle("帮助与反馈")

        builder.setContentView(textEntryView)
                .setPositiveButton(R.string.confirm) {di,_ ->
                    di.dismiss()
                    // When the text is empty, the dialog closes and nothing is sent.
                    if (!TextUtils.isEmpty(editText.text.toString())) {
                        sendEmail(editText.text.toString())
                    }
                }
                .setNegativeButton(R.string.cancel) { di, _ ->
                    di.dismiss()
                }.show()
    }

    fun sendEmail(string: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "plain/text"
        intent.putExtra(Intent.EXTRA_SUBJECT, "反馈")
        intent.putExtra(Intent.EXTRA_TEXT, string)
        // Request code 1001 has no branch in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "请选择邮件发送反馈"), 1001)
    }

    fun show(editText: EditText) {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT requests the soft keyboard for the given field without forcing it open.
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    companion object {
        /**
         * Result code set after a restore from backup succeeds.
         */
        val RESULT_BACK_UP =999
    }
}
