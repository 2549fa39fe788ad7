/*
 * Displays drawable resource IDs as image cells and reports the tapped position to an optional
 * listener, without keeping any selection state.
 */
package com.zaldevia.baicai04.adapter

import android.content.Context
import android.view.View

import com.zaldevia.baicai04.R

import hyrecyclerview.CommonAdapter
import hyrecyclerview.base.ViewHolder

class ImgBgAdapter(ctx: Context, list: List<*>) :
    CommonAdapter<Int>(ctx, R.layout.item_img, list as List<Int>?) {


    interface OnSeleListener {
        fun select(position: Int)
    }

    override fun convert(holder: ViewHolder, bean: Int, position: Int) {
        // The item is used directly as an image resource ID, while BgColorAdapter resolves its
        // items as colors instead.
        holder.setImageResource(R.id.item_img, bean)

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
