/*
 * One card in the discover list: a header view plus a bar showing comment and like counts and a
 * like icon. setType and setOnClickListener store state that bindData reads, so call both before
 * bindData if the header is to get the current type and listener. bindData fills the header and
 * counts. It installs click handlers that report like clicks and item clicks, with the bound
 * values, to the ItemClickListener.
 */
package com.cyvatro.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.ui.AdHelper;

public class DisconverItemView extends RelativeLayout {
    private static final String LOG_TAG = "DisconverItemView";

    DiscoverItemHeadView headView;

    RelativeLayout likeLayout;

    private TextView commentNumText;
    private ImageView likeImage;
    private TextView likeNumText;

    private ItemClickListener itemClickListener;
    private int type; // 动态的类型

    public DisconverItemView(Context context) {
        super(context);
        initView(context);
    }

    public DisconverItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DisconverItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The comment and like count views are looked up inside likeLayout, and the like icon in the
     * whole card.
     */
    private void initView(Context context) {
        inflate(context, R.layout.discover_itemview, this);
        headView = (DiscoverItemHeadView) findViewById(R.id.head_view);
        likeLayout = (RelativeLayout) findViewById(R.id.like_rl);
        likeImage = (ImageView) findViewById(R.id.self_like_img);
        commentNumText = (TextView) likeLayout.findViewById(R.id.comment_num_tv);
        likeNumText = (TextView) likeLayout.findViewById(R.id.like_num_tv);
    }

    /**
     * Stored for bindData, which passes it to the header, and read again each time the bar is
     * clicked.
     */
    public void setType(int type) {
        this.type = type;
    }


    /**
     * @param position     发现页列表位置
     * @param activityId   活动ID
     * @param headUrl      用户头像
     * @param userId       用户ID
     * @param nickName     用户昵称
     * @param level        用户级别
     * @param publishTitme 发布时间
     * @param content      发布内容
     * @param titlePic     图片地址
     * @param isLike     当前用户是否已经点赞了
     * @param commentNum   评论数量
     * @param likeNum    点赞数量，接口返回
     */
    public void bindData(int position,
                         final String activityId,
                         String headUrl,
                         String userId,
                         String nickName,
                         String level,
                         String publishTitme,
                         String content,
                         String[] titlePic,
                         final boolean isLike,
                         final String likeNum,
                         long commentNum) {

        // The header gets the type and listener at bind time, so later changes to either reach it
        // only on the next bindData. Arguments follow the signature, where likeNum (a String)
        // comes before commentNum (a long).
        headView.bindData(type, activityId, position, headUrl, userId, nickName, level, publishTitme, content, titlePic);
        headView.setClickListener(itemClickListener);
        // Both counts are formatted through string resources.
        AdHelper.setFormattedText(getContext(), commentNumText, R.string.comment_sum, commentNum);
        AdHelper.setFormattedText(getContext(), likeNumText, R.string.liker_sum, likeNum);

        if (isLike) {
            likeImage.setImageResource(R.drawable.action_like_on);
        } else {
            likeImage.setImageResource(R.drawable.action_like);
        }

        // isLike and likeNum are fixed at bind time. The icon and count views are passed along so
        // the listener can work on this card's own views.
        likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onLikeClick(activityId, isLike, likeImage, likeNumText, likeNum);
            }
        });

        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v, activityId, type);
            }
        });
    }

    /**
     * Takes an ItemClickListener, so it overloads View.setOnClickListener rather than replacing
     * it, and it puts no click handler on the card itself.
     */
    public void setOnClickListener(ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public interface ItemClickListener {
        void onHeadClick(View v, String userId);

        void onLikeClick(final String activityId, boolean isLike, ImageView likeImageView,
                         TextView textView, final String likeNum);

        void onItemClick(View v, final String activityId, int type);
    }
}
