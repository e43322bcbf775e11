/*
 * Shows a list of AV items as a grid of VideoView cells on top of the quick-adapter base class.
 * The default holder factory builds a fresh VideoView for each row, and convert hands each item,
 * the click listener and its list position to that view. The listener is stored on the adapter and
 * read at bind time, so rows bound before setListener keep the old value.
 */
package com.cyvatro.ui.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvatro.model.AV;

public class VideoAdapter extends BaseQuickAdapter<AV, VideoAdapter.VideoViewHolder> {
  class VideoViewHolder extends BaseViewHolder {
    VideoView videoView;

    public VideoViewHolder(View itemView) {
      super(itemView);
      // videoView stays null for any other kind of view; createVideoHolder always passes a
      // VideoView.
      if (itemView instanceof VideoView) {
        videoView = (VideoView) itemView;
      }
    }
  }

  public interface OnVideoClickListener {
    void onItemClick(int pos, AV data, View itemView, int id);
  }

  private OnVideoClickListener listener;

  public VideoAdapter(Context context) {
    super(null);
  }

  @Override protected VideoViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
    return createVideoHolder(parent, viewType);
  }

  @Override protected void convert(VideoViewHolder helper, AV item) {
    bindItem(helper, item);
  }

  protected VideoViewHolder createVideoHolder(ViewGroup parent, int viewType) {
    VideoView itemView = new VideoView(parent.getContext());
    return new VideoViewHolder(itemView);
  }

  protected void bindItem(VideoViewHolder holder, AV item) {
    // Position comes from an equality search over the data list, so each bind scans the list and
    // equal items all get the first match's index.
    int pos = getData().indexOf(item);
    holder.videoView.bind(item, listener, pos);
  }

  public void setListener(OnVideoClickListener listener) {
    this.listener = listener;
  }
}
