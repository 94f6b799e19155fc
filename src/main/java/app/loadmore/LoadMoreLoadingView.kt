/*
 * Defines the load-more footer for a BaseRecyclerViewAdapterHelper adapter. It supplies the footer
 * layout and the ids of its loading, failed and end sub-views, which the base LoadMoreView shows
 * or hides according to the current load state. convert keeps the base behaviour and then loads
 * icon_loading into ivLoading with Glide.
 */
package app.loadmore

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.valmenix.module_edit.R

class LoadMoreLoadingView :LoadMoreView(){
    override fun getLayoutId(): Int {
        return R.layout.layout_loading_more
    }

    override fun getLoadingViewId(): Int {
        return R.id.layoutLoading
    }

    override fun getLoadFailViewId(): Int {
        return R.id.layoutLoadFailed
    }

    override fun getLoadEndViewId(): Int {
        return R.id.layoutLoadEnd
    }

    override fun convert(holder: BaseViewHolder) {
        super.convert(holder)
        val image = holder.getView<ImageView>(R.id.ivLoading)
        // This runs on every bind, after super.convert has set which state view is visible.
        Glide.with(holder.itemView.context).load(R.drawable.icon_loading).into(image)
    }
}
