/*
 * Shows the header part of a Discover feed item: avatar, user name with a level icon, time and
 * text, followed by media. For the audio content type the media is a single cover image. Other
 * types show a nine-image grid, or both media views are hidden when there are no URLs. bindData
 * stores the item's id and type in fields. The click handlers installed once by setClickListener
 * read those fields when a click happens, so they always report the item bound most recently.
 */
package com.cyvatro.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.ninegrid.NineGridView;
import com.cyvatro.ActivityConstants;
import com.cyvatro.R;
import com.cyvatro.app.ImageLoader;
import com.cyvatro.log.Logger;
import com.cyvatro.ui.AdHelper;
import com.cyvatro.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoverItemHeadView extends RelativeLayout {
    private static final String TAG = "DiscoverItemHeadView";
    private ImageView faceView;
    private TextView userNameView;
    private TextView timeView;
    private TextView contentView;
    private NineGridView nineGridView;
    private ImageView audioImageView;

    private String itemId;
    private int position;
    private int type;
    /**
     * Used by the content and whole-view clicks set in setClickListener, and by the grid's
     * video-item click. Those paths call it without a null check, so setClickListener has to have
     * been called before the user taps. Only the avatar click checks for null.
     */
    DisconverItemView.ItemClickListener listener;

    public DiscoverItemHeadView(Context context) {
        super(context);

        initViews(context);
    }

    public DiscoverItemHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DiscoverItemHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.discover_item_head_view, this);

        faceView = (ImageView) findViewById(R.id.face);
        userNameView = (TextView) findViewById(R.id.user_name);
        timeView = (TextView) findViewById(R.id.comment_ctime_tv);
        contentView = (TextView) findViewById(R.id.comment_content_tv);

        nineGridView = (NineGridView) findViewById(R.id.nineGrid);
        audioImageView = (ImageView) findViewById(R.id.audio_img);

    }

    public void bindData(int type,String id,final int position,String pic, final String uid, String userName, String level, String time, String content, String[] lists) {
        this.type=type;
        this.itemId=id;
        this.position=position;

        AdHelper.loadImage(getContext(), faceView, pic);
        userNameView.setText(userName);
        // Places the level drawable at the right end of the name, and sets zero (no drawable) on
        // the other three sides.
        userNameView.setCompoundDrawablesWithIntrinsicBounds(0,0, ImageUtils.getLevelDrawable(getContext(),level), 0);
        timeView.setText(time);
        contentView.setText(content);
        // A null or empty list hides both media views, which resets state left over when this view
        // is reused.
        if (lists != null && lists.length != 0) {

            // For audio, only lists[0] is used, as a cover image. The same placeholder drawable is
            // shown while loading and on error.
            if(type==ActivityConstants.ContentType.audio.type){
                audioImageView.setVisibility(View.VISIBLE);
                nineGridView.setVisibility(View.GONE);
                ImageLoader.with(getContext())
                        .load(lists[0])
                        .placeholder(R.drawable.audio_title_pic_activitys)
                        .error(R.drawable.audio_title_pic_activitys)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(audioImageView);
            }else {
                nineGridView.setVisibility(View.VISIBLE);
                audioImageView.setVisibility(View.GONE);
                ArrayList<com.lzy.ninegrid.ImageInfo> imageList = new ArrayList<>();

                //遍历所有的图片url
                for (String url : lists) {
                    // Empty URLs are skipped, so the grid can hold fewer images than the list has
                    // entries. Each kept URL serves as both thumbnail and full-size image.
                    if (!TextUtils.isEmpty(url)) {
                        com.lzy.ninegrid.ImageInfo imageInfo = new com.lzy.ninegrid.ImageInfo();
                        imageInfo.setThumbnailUrl(url);
                        imageInfo.setBigImageUrl(url);
                        imageList.add(imageInfo);
                    }
                }

                nineGridView.setAdapter(new com.lzy.ninegrid.preview.NineGridViewClickAdapter(this.type,getContext(), imageList) {
                    @Override
                    protected void onImageItemClick(Context context, NineGridView clickedGridView, int index, List<com.lzy.ninegrid.ImageInfo> images) {
                        Logger.e(TAG, "onItem Click index =", index, ", type= ", type);
                        // A tap on a video item opens the item through the listener rather than
                        // the library's image preview. Other types get the default preview
                        // behaviour from the superclass.
                        if (type != ActivityConstants.ContentType.video.type) {
                            super.onImageItemClick(context, clickedGridView, index, images);

                        } else {
                            listener.onItemClick(clickedGridView, itemId, type);
                        }
                    }
                });
            }

        } else {
            nineGridView.setVisibility(View.GONE);
            audioImageView.setVisibility(View.GONE);
        }


        // Registered again on every bind, capturing the uid for this bind, so the listener's
        // onHeadClick receives the current item's user id.
        faceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onHeadClick(v,uid);
                }
            }
        });
    }


    /**
     * The content text and the whole view each get their own click handler, and both report the
     * same item id and type.
     */
    public void setClickListener(DisconverItemView.ItemClickListener listener){
        this.listener = listener;
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v,itemId,type);
            }
        });
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v,itemId,type);
            }
        });
    }
}
