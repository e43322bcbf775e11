/*
 * Adapter that shows AV entries in rows built from list_audio_item. setData replaces the list and
 * appendData adds to its end; for each row convert calls bindItem, which fills the picture, title
 * and the two counts and sends taps to the listener set by setItemClickListener.
 */
package com.cyvatro.ui.audio;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvatro.R;
import com.cyvatro.app.ImageLoader;
import com.cyvatro.model.AV;
import com.cyvatro.utils.ArticleNavigator;

import java.util.List;

public class AudioListAdapter extends BaseQuickAdapter<AV, AudioListAdapter.ViewHolder> {

  AudioListAdapter() {
    super(R.layout.list_audio_item);
  }

  void setData(List<AV> data) {
    setNewData(data);
  }

  void appendData(List<AV> data) {
    addData(data);
  }

  protected void bindItem(ViewHolder holder, final AV av) {
    // The position is the index of the first equal entry, looked up at bind time; it is not
    // refreshed if rows move without a rebind.
    final int position = getData().indexOf(av);
    // The default image shows while the picture loads and stays if it fails.
    ImageLoader.with(mContext).load(av.title_pic)
        .placeholder(R.drawable.default_img)
        .error(R.drawable.default_img)
        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
        .into(holder.img);
    holder.title.setText(av.title);
    holder.like_tv.setText(ArticleNavigator.formatCount(av.like_num));
    holder.click_tv.setText(ArticleNavigator.formatCount(av.click_num));

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // No null check: a listener must be set before any row is tapped.
        itemClickListener.onItemClick(v, position, av);
      }
    });
  }

  private ItemClickListener itemClickListener;

  public interface ItemClickListener {
    void onItemClick(View view, int position, AV av);
  }

  public void setItemClickListener(ItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  @Override
  protected void convert(ViewHolder viewHolder, AV av) {
    bindItem(viewHolder, av);
  }

  /**
   * Its fields stay null for holders whose view has no title view.
   */
  static class ViewHolder extends BaseViewHolder {
    @BindView(R.id.list_audio_img) ImageView img;
    @BindView(R.id.list_audio_title) TextView title;
    @BindView(R.id.like_tv) TextView like_tv;
    @BindView(R.id.click_tv) TextView click_tv;

    public ViewHolder(View view) {
      super(view);
      // the adapter makes the load-more footer's holder of this class too; it has no row views
      if (view.findViewById(R.id.list_audio_title) != null) {
        ButterKnife.bind(this, view);
      }
    }
  }
}
