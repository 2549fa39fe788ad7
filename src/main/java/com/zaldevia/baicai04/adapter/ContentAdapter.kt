/*
 * Binds each Thing to a card with its title, a day count relative to its date and a background
 * taken from ACONST.bgColor. Card taps reach OnSelected, throttled by the shared clicktime field.
 */
package com.zaldevia.baicai04.adapter

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.app.ACONST
import com.zaldevia.baicai04.bean.Thing

import hyrecyclerview.CommonAdapter
import hyrecyclerview.base.ViewHolder

class ContentAdapter(val ctx: Context, var things: MutableList<Thing>) :
    CommonAdapter<Thing>(
        ctx,
        R.layout.item_content, things
    ) {
    override fun convert(holder: ViewHolder?, bean: Thing, position: Int) {
        holder?.setText(R.id.item_title, "距离 " + bean.title)
        val calDiffDays = ACONST.calDiffDays(bean.date)
        val type = holder!!.getView<TextView>(R.id.item_type)

        // A difference of zero takes the first label, so the date's own day counts with the days
        // still ahead.
        if (calDiffDays >= 0) {
            type.setText("还有")
        } else {
            type.setText("已经")
        }

        // Only the magnitude is shown and the label above carries the sign, so a difference of -3
        // shows 3 next to the second label.
        holder.setText(R.id.item_days, Math.abs(calDiffDays).toString())
        holder.getView<LinearLayout>(R.id.lld).setBackgroundColor(
            ctx.resources.getColor(
                ACONST.bgColor.get(
                    bean.bgColor % ACONST.bgColor.size
                )
            )
        )

        holder.setOnClickListener(R.id.item_root, object : View.OnClickListener {

            override fun onClick(view: View) {
                val millis = System.currentTimeMillis()
                // Taps within one second of the last accepted tap are dropped, and that timestamp
                // is shared by every row of this adapter.
                if (millis - clicktime > 1000) {
                    clicktime = millis
                    if (onSelected != null) {
                        onSelected!!.select(position, bean)
                    }
                }
            }

        })

    }


    interface OnSelected {

        fun select(position: Int, bean: Thing)

    }

    var clicktime: Long = 0

    var onSelected: OnSelected? = null
}
