/*
 * Lists type names, each with an icon, and highlights one selected row. A tap writes its position
 * to selected and then notifies OnSelected, and convert colors each row by comparing its position
 * against selected.
 */
package com.zaldevia.baicai04.adapter

import android.content.Context
import android.view.View

import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.app.ACONST

import hyrecyclerview.CommonAdapter
import hyrecyclerview.base.ViewHolder

class TypeAdapter(val ctx: Context, var things: MutableList<String>) :
    CommonAdapter<String>(
        ctx,
        R.layout.item_type, things
    ) {
    override fun convert(holder: ViewHolder?, bean: String, position: Int) {
        holder?.setText(R.id.item_tv, bean)
        // Positions covered by ACONST.typeImg get their matching icon, and every later position
        // falls back to the shared custom icon.
        if (position < ACONST.typeImg.size)
            holder?.setImageResource(R.id.item_iv, ACONST.typeImg.get(position))
        else {
            holder?.setImageResource(R.id.item_iv, R.mipmap.custom_type)
        }
        holder?.setOnClickListener(R.id.item_root, object : View.OnClickListener {

            override fun onClick(view: View) {
                // Only the field changes here, so a row's highlight is repainted only when convert
                // runs again for that row.
                selected = position
                if (onSelected != null) {
                    onSelected!!.select(position, bean)
                }
            }

        })
        if (position == selected) {
            holder?.getView<View>(R.id.item_root)
                ?.setBackgroundColor(ctx.resources.getColor(ACONST.bgColor.get(0)))
        } else {
            holder?.getView<View>(R.id.item_root)
                ?.setBackgroundColor(ctx.resources.getColor(R.color.white))

        }
    }


    interface OnSelected {

        fun select(position: Int, type: String)

    }

    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    var selected: Int = 0

    var onSelected: OnSelected? = null
}
