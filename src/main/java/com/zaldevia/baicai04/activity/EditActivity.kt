/*
 * Lets the user create or change one event (Thing) and store it. onCreate loads the type list,
 * then takes the Thing from the "thing" extra or builds a new one from today's date and the type
 * at the "type" index. It copies the Thing's title, top flag and remark into the inputs once, then
 * calls refresh and click. The date picker, type dialog and colour grid each change one field of
 * thing and call refresh to repaint date, type and colour, while the typed fields reach thing only
 * in save. Both save and delete set RESULT_OK and finish.
 */
package com.zaldevia.baicai04.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker

import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.adapter.BgColorAdapter
import com.zaldevia.baicai04.app.ACONST
import com.zaldevia.baicai04.base.BaseActivity
import com.zaldevia.baicai04.bean.Thing
import com.zaldevia.baicai04.custom.TlDialog
import kotlinx.android.synthetic.main.activity_edit.*

import java.util.Calendar
import java.util.Date

/**
 * 添加或修改事件：有 "thing" 时修改并可删除，否则按 "type" 位置的类型新建
 */
class EditActivity : BaseActivity() {

    /**
     * Null only before onCreate assigns it; every handler afterwards reads it with !!.
     */
    var thing: Thing? = null
    val types = ArrayList<String>()

    override fun layoutId() = R.layout.activity_edit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Filled before the new Thing is built because the "type" extra is an index into this
        // list; it also supplies the type dialog's labels and preselection.
        types.addAll(ACONST.getTypes(this, sp!!))
        thing = intent.getSerializableExtra("thing") as Thing?
        if (thing == null) {
            // With no "type" extra the index is 0, the first type; the date is today in
            // ACONST.sdf's format, so the date picker can parse it back.
            thing = Thing(type = types[intent.getIntExtra("type", 0)], date = ACONST.sdf.format(Date()))
        } else {
            edit_delete.visibility = View.VISIBLE
        }
        // Set once here rather than in refresh, so repainting after a picker change never
        // overwrites text the user has typed.
        edit_title.setText(thing!!.title)
        edit_top.isChecked = thing!!.istop
        edit_remark.setText(thing!!.remark)
        refresh()
        click()
    }

    fun refresh() {
        edit_date.text = thing!!.date
        edit_type.text = thing!!.type
        // bgColor holds a position in ACONST.bgColor, not a colour; the modulo keeps an oversized
        // position in range, e.g. position 5 with 4 colours shows colour 1.
        edit_color.setBackgroundColor(resources.getColor(ACONST.bgColor.get(thing!!.bgColor % ACONST.bgColor.size)))
    }

    fun click() {
        edit_date.setOnClickListener {
            val calendar = Calendar.getInstance()
            // Starts the picker at the stored date; fields of the parsed date that are not set
            // below are kept.
            calendar.time = ACONST.sdf.parse(thing!!.date)
            DatePickerDialog(this, { _: DatePicker, year: Int, month: Int, day: Int ->
                calendar.set(year, month, day)
                thing!!.date = ACONST.sdf.format(calendar.time)
                refresh()
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
        edit_type.setOnClickListener {
            TlDialog.Builder(this)
                    .setTitle("选择分类")
                    .setSingleChoiceItems(types.toTypedArray(), types.indexOf(thing!!.type), R.string.confirm) { di, which ->
                        di.dismiss()
                        // which is the position confirmed with the dialog's positive button: the
                        // last item clicked, or the preselected one if none was clicked.
                        thing!!.type = types[which]
                        refresh()
                    }.show()
        }
        edit_color.setOnClickListener { chooseColor() }
        edit_save.setOnClickListener { save() }
        edit_delete.setOnClickListener {
            // Removes the stored entry without reading the inputs; RESULT_OK lets the opener
            // refresh.
            ACONST.deleteThing(sp!!, thing!!)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    fun chooseColor() {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.recyclerview, null)
        // Kept so the colour listener can dismiss the dialog after a pick.
        val show = TlDialog.Builder(this).setContentView(view).show()

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        val colorAdapter = BgColorAdapter(this, ACONST.bgColor)
        colorAdapter.listener = object : BgColorAdapter.OnSeleListener {
            override fun select(position: Int) {
                show.dismiss()
                // Stores the grid position, which refresh maps back to a colour.
                thing!!.bgColor = position
                refresh()
            }
        }
        recyclerView.adapter = colorAdapter
    }

    /**
     * 保存事件，修改时保留原 createAt
     */
    fun save() {
        // Checked before anything is copied, so a rejected save changes neither thing nor the
        // store, and the screen stays open.
        if (TextUtils.isEmpty(edit_title.text.toString())) {
            showToast("请输入标题")
            edit_title.requestFocus()
            return
        }
        thing!!.title = edit_title.text.toString()
        thing!!.istop = edit_top.isChecked
        thing!!.remark = edit_remark.text.toString()
        // An edited event replaces its stored entry in place, keeping its position in the list.
        ACONST.saveThing(this, thing!!)
        setResult(Activity.RESULT_OK)
        finish()
    }
}
