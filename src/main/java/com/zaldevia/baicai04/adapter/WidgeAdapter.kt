/*
 * Lists each Thing by title and raw date string, and forwards card taps to OnSelected at most once
 * per second across the whole adapter.
 */
package com.zaldevia.baicai04.adapter

import android.content.Context
import android.view.View

import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.bean.Thing

import hyrecyclerview.CommonAdapter
import hyrecyclerview.base.ViewHolder

class WidgeAdapter(val ctx: Context, var things: MutableList<Thing>) :
    CommonAdapter<Thing>(
        ctx,
        R.layout.item_widge, things
    ) {
    /**
     * Time of the last accepted tap in epoch milliseconds; starting at 0 lets the first tap
     * through, because the current time is far past 1000.
     */
    var clicktime: Long = 0


    interface OnSelected {

        fun select(position: Int, bean: Thing)

    }

    var onSelected: OnSelected? = null

    override fun convert(holder: ViewHolder?, bean: Thing, position: Int) {
        holder?.setText(R.id.item_title, bean.title)
        // The date is shown as stored, without the day-difference conversion that ContentAdapter
        // applies.
        holder?.setText(R.id.item_date, bean.date)

        holder?.setOnClickListener(R.id.item_root, object : View.OnClickListener {

            override fun onClick(view: View) {

                val millis = System.currentTimeMillis()

                if (millis - clicktime > 1000) {
                    clicktime = millis
                    if (onSelected != null) {
                        onSelected!!.select(position, bean)
                    }
                }
            }

        })


    }
}
