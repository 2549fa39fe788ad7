/*
 * Lists type names for editing. Rows within the length of ACONST.typeImg show their built-in icon
 * and hide the delete button. Later rows show an edit icon and a delete button whose taps report
 * the position to OnDelete.
 */
package com.zaldevia.baicai04.adapter

import android.content.Context
import android.view.View

import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.app.ACONST

import hyrecyclerview.CommonAdapter
import hyrecyclerview.base.ViewHolder

class TypeEditAdapter(val ctx: Context, var things: MutableList<String>) :
    CommonAdapter<String>(
        ctx,
        R.layout.item_eite_type, things
    ) {
    override fun convert(holder: ViewHolder?, bean: String, position: Int) {
        holder?.setText(R.id.custom_type, bean)

        if (position < ACONST.typeImg.size) {
            holder?.setImageResource(R.id.edit_custom_type, ACONST.typeImg.get(position))
            holder?.setVisible(R.id.delete_custom_type, false)

        } else {
            holder?.setImageResource(R.id.edit_custom_type, R.mipmap.edit_type)
            holder?.setVisible(R.id.delete_custom_type, true)

        }
        // The listener is attached on every row, but it is reachable only where the delete view
        // was made visible above.
        holder?.setOnClickListener(R.id.delete_custom_type, object : View.OnClickListener {

            override fun onClick(view: View) {

                if (onDelete != null) {
                    onDelete!!.delete(position)
                }

            }

        })


    }


    interface OnDelete {

        fun delete(position: Int)

    }


    var onDelete: OnDelete? = null
}
