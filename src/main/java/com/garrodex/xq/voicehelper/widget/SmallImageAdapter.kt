/*
 * Shows each ImageLabel's src as a center-cropped thumbnail loaded with Glide, and reports taps by
 * list position through the optional onItemClick.
 */
package com.garrodex.xq.voicehelper.widget

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.asr.data.ImageLabel
import com.garrodex.xq.voicehelper.databinding.ListImageSmallBinding

class SmallImageAdapter(
    val layoutInflater: LayoutInflater,
    val data: List<ImageLabel>,
    val onItemClick: ((Int) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = data.size //总数量
    //绑定数据
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder keeps no binding, so a new one is bound from itemView on every call.
        ListImageSmallBinding.bind(holder.itemView).run {
            Glide.with(layoutInflater.context).load(data[position].src).centerCrop().into(imageView)
            // The listener is replaced on each bind so that a recycled view reports its current
            // position; a null callback makes taps do nothing.
            imageView.setOnClickListener { onItemClick?.invoke(position) }

        }
    }

    //创建一个类似于ListView getView中View view的view
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object :
            RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.list_image_small, parent, false)) {}


}
