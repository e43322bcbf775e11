/*
 * Static view helpers built on Glide and app resources. Faces load circle-cropped and other images
 * plain, each with a default picture as placeholder and on error. Names and formatted strings take
 * their colour or text from resources, and the ad slot is shown or hidden from an AdModel. List
 * footers are made by creating a LoadMoreHelper, which attaches itself to the adapter.
 */
package com.cyvatro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyvatro.R;
import com.cyvatro.model.AdModel;

/**
 * Small view helpers shared by lists and detail screens: faces, images, formatted counts, the ad
 * slot and load-more footers.
 */
public class AdHelper {

    /** A user's face, round, with the default picture while loading or missing. */
    public static void loadFace(Context context, ImageView imageView, String url) {
        // Glide.with ties the request to the context's lifecycle, and into() replaces any earlier
        // request on the same ImageView, so recycled rows do not show stale faces.
        Glide.with(context).load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.default_face).error(R.drawable.default_face))
                .into(imageView);
    }

    public static void loadImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(R.drawable.default_img).error(R.drawable.default_img))
                .into(imageView);
    }

    /** The user's own name is shown in the primary colour. */
    public static void showUserName(Context context, TextView textView, boolean isSelf, String name) {
        textView.setText(name);
        // The colour is set on every call, so a recycled TextView that last showed the user's own
        // name is reset for other users.
        textView.setTextColor(context.getResources().getColor(isSelf ? R.color.colorPrimary : R.color.comment_name));
    }

    public static void setFormattedText(Context context, TextView textView, int formatRes, Object value) {
        // formatRes must take one format argument; for example, a pattern with %d given 12 gives
        // its text with 12 in place.
        textView.setText(context.getString(formatRes, value));
    }

    /** The ad of a detail: shown and opened in the browser when the detail carries one, else hidden. */
    public static void show(ImageView imageView, final AdModel ad) {
        // The slot is hidden when there is no ad, when showAd is anything other than 1, or when
        // there is no image URL; GONE also frees its space in the layout.
        if (ad == null || ad.showAd != 1 || TextUtils.isEmpty(ad.adImgUrl)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        loadImage(imageView.getContext(), imageView, ad.adImgUrl);
        // The listener reads the ad captured at this call, so re-showing the view with another ad
        // replaces both the image and the target.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty target URL makes the tap do nothing rather than start a view intent
                // with an empty Uri.
                if (!TextUtils.isEmpty(ad.getTargetUrl())) {
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getTargetUrl())));
                }
            }
        });
    }

    /**
     * Defaults to loading automatically on scroll.
     */
    public static LoadMoreHelper attachLoadMore(BaseRecyclerAdapter adapter, Activity activity, RecyclerView recyclerView,
                                                LinearLayoutManager layoutManager, Runnable loadMore) {
        return attachLoadMore(adapter, activity, recyclerView, layoutManager, loadMore, true);
    }

    /** autoLoad: whether scrolling to the footer loads by itself, or only a tap does. */
    public static LoadMoreHelper attachLoadMore(BaseRecyclerAdapter adapter, Activity activity, RecyclerView recyclerView,
                                                LinearLayoutManager layoutManager, Runnable loadMore, boolean autoLoad) {
        // Constructing the helper installs its footer in the adapter, so the caller keeps the
        // returned helper only to set footer states.
        return new LoadMoreHelper(adapter, recyclerView, layoutManager, loadMore, autoLoad);
    }
}
