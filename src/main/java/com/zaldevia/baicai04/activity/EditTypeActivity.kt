/*
 * Lets the user add and delete category names stored through ACONST in the preferences sp.
 * onCreate loads the types and the saved things, binds the types to a TypeEditAdapter and sends
 * its delete callback to checkType. Every change edits the in-memory types list first, refreshes
 * the adapter, then writes the whole list back with ACONST.saveTypes. Deleting a type that things
 * still use first retypes and saves those things.
 */
package com.zaldevia.baicai04.activity

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.widget.EditText

import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.adapter.TypeEditAdapter
import com.zaldevia.baicai04.app.ACONST
import com.zaldevia.baicai04.base.BaseActivity
import com.zaldevia.baicai04.bean.Thing
import com.zaldevia.baicai04.custom.TlDialog
import com.zaldevia.baicai04.utils.AndroidUitls
import com.zaldevia.baicai04.utils.AppHelper
import kotlinx.android.synthetic.main.activity_edit_type.*

class EditTypeActivity : BaseActivity() {

    var adapter: TypeEditAdapter? = null
    // The adapter shows this same list instance, so change it in place and call
    // notifyDataSetChanged rather than replacing it.
    var types: ArrayList<String> = ArrayList()
    // Read once in onCreate; checkType edits and saves this list.
    var contents: ArrayList<Thing> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        types.addAll(ACONST.getTypes(this, sp!!))

        contents.addAll(ACONST.getContentList(sp!!))

        adapter = TypeEditAdapter(this, types)
        recy_type_list.layoutManager = LinearLayoutManager(this)
        recy_type_list.adapter = adapter
        adapter?.notifyDataSetChanged()
        adapter?.onDelete = object : TypeEditAdapter.OnDelete {
            override fun delete(position: Int) {
                checkType(position)
            }
        }
        click()
    }

    fun click() {
        type_back.setOnClickListener({
            finish()
        })

        add_type.setOnClickListener({
            val view = LayoutInflater.from(this@EditTypeActivity).inflate(R.layout.layout_edit, null, false)
            val edit = view.findViewById<EditText>(R.id.edittext)
            // Confirm appends the entered text as typed, even if it is empty or already listed,
            // then refreshes and saves.
            TlDialog.Builder(this).setTitle("添加分类")
                    .setContentView(view)
                    .setPositiveButton(R.string.confirm, { dialog, which ->
                        types.add(edit.text.toString())
                        adapter?.notifyDataSetChanged()
                        ACONST.saveTypes(sp!!, types)
                        dialog.dismiss()
                    })
                    .setNegativeButton(R.string.cancel, { dialog, which ->
                        dialog.dismiss()
                    })
                    .show()
            // Posted so the keyboard request runs after the dialog is shown and the EditText can
            // take focus.
            edit.postDelayed({ AndroidUitls.showKeyboard(this@EditTypeActivity, edit) }, 10)
        })
    }

    override fun layoutId(): Int {
        return R.layout.activity_edit_type
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun checkType(position: Int) {
        AppHelper.log(types.toString())
        var flag = false
        // position indexes types as the adapter shows it, so it must lie within 0 until
        // types.size.
        val deleteType = types[position]
        // flag turns true if any saved thing uses deleteType; the loop does not stop at the first
        // match.
        for (thing in contents) {
            if (thing.type.equals(deleteType)) {
                flag = true
            }
        }
        if (flag) {
            TlDialog.Builder(this).setTitle(R.string.prompt)
                    .setMessage("该分类有关联事件，删除后，事件将保留，分类被置为：生活，请问是否继续？")
                    .setPositiveButton(R.string.confirm, { di, which ->
                        di.dismiss()
                        // things of the deleted type are moved to the second type in the list
                        for (thing in contents) {
                            if (thing.type.equals(deleteType)) {
                                thing.type = types[1]
                            }
                        }
                        ACONST.saveContentList(sp!!, contents)
                        types.removeAt(position)
                        adapter?.notifyDataSetChanged()
                        ACONST.saveTypes(sp!!, types)
                        // RESULT_OK is set only in this branch, where things were changed, so the
                        // caller can tell when to reload them.
                        setResult(Activity.RESULT_OK)
                        showToast("操作成功！")
                    })
                    .setNegativeButton(R.string.cancel, { di, which ->
                        di.dismiss()
                    })
                    .show()
        } else {
            // With no linked things the type is removed at once, without a prompt, and no result
            // is set.
            types.removeAt(position)
            adapter?.notifyDataSetChanged()
            ACONST.saveTypes(sp!!, types)
            showToast("操作成功！")
        }
    }
}
