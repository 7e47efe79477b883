/*
 * Wraps one RecyclerView row view and offers chainable setters that each find a child by id and
 * change one property on it. Every setter looks the child up through findView, which keeps each
 * result in a SparseArray, so later calls for the same id skip findViewById. Each setter returns
 * this, so a bind step can be written as one chain such as setText(a, s).setVisible(b, true). A
 * holder is built either around an existing view or by inflating a layout against the parent
 * without attaching it.
 */
package com.jalnoren.plugin.parentcenter.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Per-holder map from view id to child view, filled lazily by findView; it lives as long as
     * the holder, so a recycled row reuses the children it has already found.
     */
    private SparseArray<View> viewCache;
    /**
     * The same view handed to super as itemView; every lookup starts from here.
     */
    private View              rootView;
    /**
     * Used only to resolve color resource ids in setTextColorRes.
     */
    private Context           context;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.rootView = itemView;
        viewCache = new SparseArray<View>();
    }

    public static ViewHolder create(Context context, View itemView) {
        return new ViewHolder(context, itemView);
    }

    /**
     * attachToRoot is false: the parent supplies layout params, so the layout root's width and
     * height attributes take effect, but the view gets no parent here, because RecyclerView adds
     * it to the list itself later.
     */
    public static ViewHolder createFromLayout(Context context, ViewGroup parent, int layoutId) {
        View rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, rootView);
    }

    /**
     * 查找子View，结果会被缓存
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // When an id is not in the row, findViewById gives null and null is stored, so the next
        // get returns null again and the search repeats. The cast to T is unchecked, so asking for
        // the wrong type fails with ClassCastException at the caller's assignment, not here.
        View view = viewCache.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return (T) view;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The setters assume the id exists and has the matching view type; a missing id leads to a
     * NullPointerException on the setter call.
     */
    public ViewHolder setText(int viewId, String text) {
        TextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView imageView = findView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView imageView = findView(viewId);
        imageView.setImageBitmap(bitmap);
        return this;
    }

    public ViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView imageView = findView(viewId);
        imageView.setImageDrawable(drawable);
        return this;
    }

    public ViewHolder setBackgroundColor(int viewId, int color) {
        View view = findView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public ViewHolder setBackgroundResource(int viewId, int backgroundRes) {
        View view = findView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int textColor) {
        TextView textView = findView(viewId);
        textView.setTextColor(textColor);
        return this;
    }

    public ViewHolder setTextColorRes(int viewId, int textColorRes) {
        TextView textView = findView(viewId);
        // The resource id is resolved to an ARGB int through the holder's context; an unknown id
        // throws Resources.NotFoundException.
        textView.setTextColor(context.getResources().getColor(textColorRes));
        return this;
    }

    @SuppressLint("NewApi")
    public ViewHolder setAlpha(int viewId, float value) {
        // View.setAlpha exists from API 11. Older devices instead run a zero-length AlphaAnimation
        // from value to value, and fillAfter keeps that alpha after the animation ends. Both paths
        // take 0 to 1, for example 0.5f for half transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            findView(viewId).setAlpha(value);
        } else {
            AlphaAnimation alpha = new AlphaAnimation(value, value);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            findView(viewId).startAnimation(alpha);
        }
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        // Hiding uses GONE rather than INVISIBLE, so the view also gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder linkify(int viewId) {
        TextView view = findView(viewId);
        // Linkify works on the text the view holds now, so call this after setText; text set later
        // is not linked.
        Linkify.addLinks(view, Linkify.ALL);
        return this;
    }

    /**
     * viewIds is varargs, so one typeface can be applied to several TextViews at once; an empty
     * list changes nothing.
     */
    public ViewHolder setTypeface(Typeface typeface, int... viewIds) {
        for (int viewId : viewIds) {
            TextView view = findView(viewId);
            view.setTypeface(typeface);
            // OR-ing keeps the flags already set and adds subpixel text positioning.
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }

    public ViewHolder setProgress(int viewId, int progress) {
        ProgressBar view = findView(viewId);
        view.setProgress(progress);
        return this;
    }

    public ViewHolder setProgressWithMax(int viewId, int progress, int max) {
        ProgressBar view = findView(viewId);
        // Max is set before progress because ProgressBar clamps progress to the current max. With
        // max 100, setting progress 150 first and max 200 after would leave 100 shown.
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    public ViewHolder setMax(int viewId, int max) {
        ProgressBar view = findView(viewId);
        view.setMax(max);
        return this;
    }

    public ViewHolder setRating(int viewId, float rating) {
        RatingBar view = findView(viewId);
        view.setRating(rating);
        return this;
    }

    public ViewHolder setRatingWithMax(int viewId, float rating, int max) {
        RatingBar view = findView(viewId);
        // Max is set first for the same reason as in setProgressWithMax, so the rating is applied
        // against the new range.
        view.setMax(max);
        view.setRating(rating);
        return this;
    }

    public ViewHolder setTag(int viewId, Object tag) {
        View view = findView(viewId);
        view.setTag(tag);
        return this;
    }

    public ViewHolder setTagWithKey(int viewId, int key, Object tag) {
        View view = findView(viewId);
        // View.setTag(key, tag) needs key to be an id resource; other values throw
        // IllegalArgumentException.
        view.setTag(key, tag);
        return this;
    }

    public ViewHolder setChecked(int viewId, boolean checked) {
        // The cast lets any Checkable view (CheckBox, Switch and similar) be used; a view that is
        // not Checkable throws ClassCastException.
        Checkable view = (Checkable) findView(viewId);
        view.setChecked(checked);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public ViewHolder setOnTouchListener(int viewId, View.OnTouchListener listener) {
        View view = findView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }

    public ViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        View view = findView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }
}
