/*
 * Inflates one list-row layout and caches its child views by id, so adapter code can fill a row
 * with chained setter calls. get either builds a new holder, which inflates the layout and stores
 * itself as the root view's tag, or reads that tag back from a recycled convert view and updates
 * its position. Every setter goes through getView, which checks the SparseArray cache first and
 * calls findViewById at most once per found id. Each setter returns the holder so calls can be
 * chained.
 */
package com.dm.xiche.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.xiche.R;

/**
 * 万能的ViewHolder
 */
public class ViewHolder {
    /**
     * Child views already looked up, keyed by view id; filled lazily by getView.
     */
    private SparseArray<View> mViews;
    private View mConvertView;
    /**
     * Row position, overwritten by get each time a recycled view is reused.
     */
    private int mPostion;
    private Context context;

    public ViewHolder(Context context, ViewGroup parent, int layoutId,
                      int postion) {
        this.mPostion = postion;
        this.mViews = new SparseArray<View>();
        // Inflating with attachToRoot false lets the parent supply layout params while the adapter
        // attaches the row itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        // The tag is how get finds this holder again from a recycled view; without it get would
        // read back null.
        mConvertView.setTag(this);
        this.context = context;
    }

    /**
     * 拿到一个viewHolder对象
     *
     * @param context
     * @param convertView
     * @param parent
     * @param layoutId
     * @param postion
     * @return
     */
    public static ViewHolder get(Context context, View convertView,
                                 ViewGroup parent, int layoutId, int postion) {
        // A non-null convertView must carry a ViewHolder tag, or the cast throws; on reuse
        // layoutId is ignored, so the view keeps the layout it was first inflated with.
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, postion);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.mPostion = postion;
            return holder;
        }
    }

    public View getmConvertView() {
        return mConvertView;
    }

    public int getmPostion() {
        return mPostion;
    }

    /**
     * 通过id获取组建
     *
     * @param viewId
     * @return
     */
    public <T extends View> T getView(int viewId) {
        // A miss is stored as well, but a stored null counts as a miss, so an id absent from the
        // layout is searched again on every call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast to T is unchecked, so asking for the wrong view type fails with
        // ClassCastException at the caller's assignment.
        return (T) view;
    }

    public SparseArray<View> getAllViews() {
        // Returns the cache itself, so changes made by the caller affect later getView calls.
        return mViews;
    }

    /**
     * 设置textview的值
     *
     * @param viewId
     * @param text
     * @return
     */
    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        // Null or empty text clears the view, so a recycled row drops the previous item's text.
        tv.setText(text);
        return this;
    }

    /**
     * 设置富文本类型
     *
     * @param viewId
     * @param text
     * @return
     */
    public ViewHolder setText(int viewId, Spanned text) {
        TextView tv = getView(viewId);
        // Unlike the String overload, null or empty Spanned text is skipped and the view keeps its
        // current text.
        if (!TextUtils.isEmpty(text))
            tv.setText(text);
        return this;
    }

    /**
     * 设置按钮的值
     *
     * @param viewId
     * @param text
     * @return
     */
    public ViewHolder setBtnText(int viewId, String text) {
        Button btn = getView(viewId);
        // Null or empty text is skipped, leaving the button's current label.
        if (!TextUtils.isEmpty(text))
            btn.setText(text);
        return this;
    }

    /**
     * 设置button文字颜色
     *
     * @param viewId
     * @param color
     * @return
     */
    public ViewHolder setBtnColor(int viewId, int color) {
        Button btn = getView(viewId);
        // A color of -1 leaves the current text color as it is.
        if (color != -1)
            btn.setTextColor(color);
        return this;
    }

    /**
     * 设置textview文字颜色
     *
     * @param viewId
     * @param color
     * @return
     */
    public ViewHolder setTextColor(int viewId, int color) {
        TextView tv = getView(viewId);
        // Same -1 rule as setBtnColor.
        if (color != -1)
            tv.setTextColor(color);
        return this;
    }

    /**
     * 设置Drawable
     *
     * @param viewId
     * @return
     */
    public ViewHolder setTextDrawableRight(int viewId, Drawable drawable) {
        TextView tv = getView(viewId);
        // A null drawable skips both steps, so any right drawable already on the view stays.
        if (drawable != null) {
            // 控制图片在文本框内的位置与大小
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            // setCompoundDrawables draws with the bounds set just above; the left, top and bottom
            // drawables are cleared.
            tv.setCompoundDrawables(null, null, drawable, null);
        }
        return this;
    }

    /**
     * 设置Background
     *
     * @param viewId
     * @return
     */
    public ViewHolder setDrawable(int viewId, int drawableId) {
        View v = getView(viewId);
        v.setBackgroundResource(drawableId);
        return this;
    }

    /**
     * 设置imageView的IMG，
     *
     * @param viewId
     * @param resId
     * @return
     */
    public ViewHolder setImageViewDrawableByResId(int viewId, int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    /**
     * 设置imageView的IMG，
     *
     * @param viewId
     * @param drawable
     * @return
     */
    public ViewHolder setImageViewDrawableByDrawable(int viewId, Drawable drawable) {
        ImageView imageView = getView(viewId);
        imageView.setImageDrawable(drawable);
        return this;
    }

    /**
     * 设置ImageView显示网路图片
     *
     * @param viewId
     * @param imageUrl
     * @return
     */
    public ViewHolder setImageUrl(int viewId, String imageUrl) {
        ImageView imageView = getView(viewId);
        // Glide is bound to the application context, so the load is not tied to one screen's
        // lifecycle; one default image serves as placeholder and error image, and
        // DiskCacheStrategy.SOURCE caches the downloaded original.
        Glide.with(context.getApplicationContext()).load(imageUrl).placeholder(R.mipmap.default_images).error(R.mipmap.default_images).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);

        return this;
    }

    /**
     * 设置ratingBar
     *
     * @param viewId
     * @param rate
     * @return
     */
    public ViewHolder setRate(int viewId, String rate) {
        RatingBar ratingBar = getView(viewId);
        // For example "4.5" sets 4.5 stars, while text that is not a number makes parseFloat throw
        // NumberFormatException; null or empty text is skipped.
        if (!TextUtils.isEmpty(rate))
            ratingBar.setRating(Float.parseFloat(rate));
        return this;
    }

    /**
     * @param viewId
     * @param visibility
     * @return
     */
    public ViewHolder setVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        // visibility takes View.VISIBLE, INVISIBLE or GONE.
        view.setVisibility(visibility);
        return this;
    }

}
