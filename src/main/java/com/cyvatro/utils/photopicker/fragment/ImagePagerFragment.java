/*
 * Builds its views in code: a black full-screen FrameLayout holding a ViewPager, a page counter at
 * the top and, when deletion is allowed, a delete label at the top end. The fragment owns a list
 * of paths copied from its arguments. The adapter, the counter and deleteCurrent all read or
 * change that one list, and every change is followed by notifyDataSetChanged and updateIndex so
 * the pages and the counter agree. onCreate fills the list before onCreateView builds the pages.
 * runExitAnimation works both before and after the view exists.
 */
package com.cyvatro.utils.photopicker.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvatro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pictures to page through, opened from a thumbnail (its place on screen and size are
 * kept for the caller) at the tapped one; with deletion allowed, a delete button drops the shown
 * picture, and getPaths gives what is left. runExitAnimation fades it out before the caller pops it.
 */
public class ImagePagerFragment extends Fragment {
    private static final String ARG_PATHS = "paths";
    private static final String ARG_CURRENT = "current";
    private static final String ARG_LOCATION = "thumbnail_location";
    private static final String ARG_WIDTH = "thumbnail_width";
    private static final String ARG_HEIGHT = "thumbnail_height";
    private static final String ARG_DELETABLE = "deletable";

    private final ArrayList<String> paths = new ArrayList<>();
    private ViewPager viewPager;
    private TextView indexText;
    private View rootView;

    public static ImagePagerFragment newInstance(List<String> paths, int currentItem, int[] screenLocation,
                                                 int thumbnailWidth, int thumbnailHeight, boolean deletable) {
        ImagePagerFragment fragment = new ImagePagerFragment();
        Bundle args = new Bundle();
        // Copies the caller's list, so later changes on either side stay separate.
        args.putStringArrayList(ARG_PATHS, new ArrayList<>(paths));
        args.putInt(ARG_CURRENT, currentItem);
        args.putIntArray(ARG_LOCATION, screenLocation);
        args.putInt(ARG_WIDTH, thumbnailWidth);
        args.putInt(ARG_HEIGHT, thumbnailHeight);
        args.putBoolean(ARG_DELETABLE, deletable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each creation starts from the argument list, so deletions made in an earlier instance
        // are not carried over.
        paths.clear();
        paths.addAll(getArguments().getStringArrayList(ARG_PATHS));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        // Clickable, so touches on the black background are consumed and do not reach views under
        // the fragment.
        root.setClickable(true);
        viewPager = new ViewPager(inflater.getContext());
        viewPager.setAdapter(new ImagesAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndex();
            }
        });
        root.addView(viewPager);
        indexText = new TextView(inflater.getContext());
        indexText.setTextColor(Color.WHITE);
        indexText.setPadding(24, 24, 24, 24);
        root.addView(indexText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        if (getArguments().getBoolean(ARG_DELETABLE)) {
            TextView delete = new TextView(inflater.getContext());
            delete.setText(R.string.image_pager_delete);
            delete.setTextColor(Color.WHITE);
            delete.setPadding(24, 24, 24, 24);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrent();
                }
            });
            root.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        // Set before updateIndex so the first counter matches the tapped picture; ViewPager clamps
        // an index past the end to the last page.
        viewPager.setCurrentItem(getArguments().getInt(ARG_CURRENT));
        updateIndex();
        rootView = root;
        return root;
    }

    private void updateIndex() {
        // Shows the one-based position, e.g. "3/7" on the third of seven pictures, and nothing
        // once all are deleted.
        indexText.setText(paths.isEmpty() ? "" : (viewPager.getCurrentItem() + 1) + "/" + paths.size());
    }

    private void deleteCurrent() {
        if (paths.isEmpty()) {
            return;
        }
        // With three pictures and the last one shown, deletion leaves two; ViewPager moves to the
        // new last page and the counter shows "2/2".
        paths.remove(viewPager.getCurrentItem());
        // Without POSITION_NONE from getItemPosition, the pager would keep the removed picture's
        // view on screen.
        viewPager.getAdapter().notifyDataSetChanged();
        updateIndex();
    }

    public ArrayList<String> getPaths() {
        // Returns the fragment's own list, not a copy, so a caller that changes it changes what
        // the pager holds.
        return paths;
    }

    public void runExitAnimation(final Runnable endAction) {
        // Before onCreateView there is no view to fade, so the caller's action runs at once.
        if (rootView == null) {
            endAction.run();
            return;
        }
        // The action runs only after the 200 ms fade has finished.
        rootView.animate().alpha(0f).setDuration(200).withEndAction(endAction).start();
    }

    private class ImagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself, so each page is its own key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Glide.with the fragment ties the load to the fragment's lifecycle, so the load stops
            // when the fragment is destroyed.
            Glide.with(ImagePagerFragment.this).load(paths.get(position)).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
