/*
 * Shows a list of color resource IDs as tinted image cells and reports the tapped index through an
 * optional listener.
 */
package com.zaldevia.baicai04.adapter

import android.content.Context
import android.view.View

import com.zaldevia.baicai04.R

import hyrecyclerview.CommonAdapter
import hyrecyclerview.base.ViewHolder

class BgColorAdapter(ctx: Context, list: List<*>) :
    CommonAdapter<Int>(ctx, R.layout.item_color, list as List<Int>?) {


    interface OnSeleListener {
        fun select(position: Int)
    }

    override fun convert(holder: ViewHolder, bean: Int, position: Int) {
        // Each item is a color resource ID, so it is resolved through the context's resources
        // before it is applied as the cell background.
        holder.setBackgroundColor(R.id.item_img, mContext.resources.getColor(bean))

        holder.setOnClickListener(R.id.item_img, object : View.OnClickListener {

            override fun onClick(view: View) {

                if (listener != null) {
                    listener!!.select(position)
                }
            }


        })


    }

    var listener: OnSeleListener? = null
}
