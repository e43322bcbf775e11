/*
 * Searches a music list by keyword and four PopSpinner filters, showing paged results in an
 * XRecyclerView. Every filter pick, typed keyword of at least two bytes, search button press,
 * retry, load-more and the first onCreate call go through startSearch. A fresh search resets the
 * cursor and cancels the previous call, while load-more appends the next page. Keyword, cursor and
 * the four filter indices are fields shared by all calls, so each request carries the whole
 * current filter state. Tapping a result opens MusicDetailActivity, and the add button requires a
 * logged-in user before opening PublishActivity.
 */
package com.cyvatro.ui.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.raldano.kit.api.cache.CacheCall;
import com.raldano.kit.api.cache.Callback;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.cyvatro.R;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.api.UserApi;
import com.cyvatro.dao.DBManager;
import com.cyvatro.log.Logger;
import com.cyvatro.model.SearchData;
import com.cyvatro.response.MusicSearchResponse;
import com.cyvatro.ui.AbsAppCompatActivity;
import com.cyvatro.ui.dynamic.PublishActivity;
import com.cyvatro.ui.home.LoginActivity;
import com.cyvatro.ui.lib.RecyclerHelper;
import com.cyvatro.ui.widget.PopSpinner;
import com.cyvatro.utils.KeyboardUtils;
import com.cyvatro.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class MusicActivity extends AbsAppCompatActivity {

    @BindView(R.id.type_dx)
    PopSpinner typeDxPop;
    @BindView(R.id.type_jx)
    PopSpinner typeJxPop;
    @BindView(R.id.type_style)
    PopSpinner typeStylePop;
    @BindView(R.id.type_scene)
    PopSpinner typeScenePop;
    @BindView(R.id.recycle_list)
    XRecyclerView recycle_list;
    @BindView(R.id.back_img)
    ImageView mBackImg;
    @BindView(R.id.search_et)
    EditText mSearchEt;
    @BindView(R.id.search_tv)
    TextView mSearchTv;
    @BindView(R.id.root)
    ViewGroup root;
    private MusicResultAdapter resultAdapter;
    /**
     * A cursor of "0" requests the first page. After each valid response it takes the adapter's
     * cursor, so load-more continues from there. keyword stays null until text is entered.
     */
    private String cursor = "0", keyword;
    /**
     * Each field holds the position last picked in its spinner, starting at 0. They persist across
     * searches, so changing one filter keeps the other three.
     */
    private int dxIndex, jxIndex, styleIndex, sceneIndex;
    private CacheCall<MusicSearchResponse> searchCall;
    /**
     * Set when any request starts and cleared in both callbacks. Only load-more checks it, so
     * repeated scroll triggers don't stack page requests while one is pending.
     */
    private boolean loading;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MusicActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        ButterKnife.bind(this);
        setViewGroup(root);
        applyLayoutParams(R.id.music_keys_container);

        MusicKeyAdapter dxAdapter = new MusicKeyAdapter(this);
        // Labels come from MusicType. Position 0 is treated as the reset entry in the click
        // listener below.
        dxAdapter.setKeys(MusicType.type_dx.labels);
        typeDxPop.setAdapter(dxAdapter);
        typeDxPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.e(logTag, "dx pos=" + position);
                // Picking entry 0 resets the spinner's display, but the search still runs and
                // stores 0 as this filter's index.
                if (position == 0) { // 重置
                    typeDxPop.reset();
                }
                startSearch(MusicType.type_dx, position, false);
            }
        });
        MusicKeyAdapter jxAdapter = new MusicKeyAdapter(this);
        jxAdapter.setKeys(MusicType.type_jx.labels);
        typeJxPop.setAdapter(jxAdapter);
        typeJxPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.e(logTag, "jx pos=" + position);
                if (position == 0) {
                    typeJxPop.reset();
                }
                startSearch(MusicType.type_jx, position, false);
            }
        });
        // 风格
        MusicKeyAdapter styleAdapter = new MusicKeyAdapter(this);
        styleAdapter.setKeys(MusicType.type_style.labels);
        typeStylePop.setAdapter(styleAdapter);
        typeStylePop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.e(logTag, "style pos=" + position);
                if (position == 0) {
                    typeStylePop.reset();
                }
                startSearch(MusicType.type_style, position, false);
            }
        });
        // 场景
        MusicKeyAdapter sceneAdapter = new MusicKeyAdapter(this);
        sceneAdapter.setKeys(MusicType.type_scene.labels);
        typeScenePop.setAdapter(sceneAdapter);
        typeScenePop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.e(logTag, "scene pos=" + position);
                if (position == 0) {
                    typeScenePop.reset();
                }
                startSearch(MusicType.type_scene, position, false);
            }
        });

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                Logger.e(logTag, "byte length=" + text.getBytes().length + "str=" + text);
                // getBytes() uses the default charset. With UTF-8 a single CJK character is 3
                // bytes and passes, while one ASCII letter is 1 byte and does not. Clearing the
                // field triggers no search, so the previous keyword stays in effect.
                if (s.length() > 0 && text.getBytes().length >= 2) {
                    keyword = text;
                    startSearch(null, 0, false);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycle_list.setLayoutManager(layoutManager);
        resultAdapter = new MusicResultAdapter(this);
        recycle_list.setAdapter(resultAdapter);
        RecyclerHelper.attach(recycle_list);
        // Only load-more is enabled, so onRefresh below is never triggered while pull refresh is
        // off.
        recycle_list.setPullRefreshEnabled(false);
        recycle_list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                startSearch(null, 0, true);
            }

            @Override
            public void onRefresh() {
                // pull-to-refresh is disabled
            }
        });
        resultAdapter.setOnResultClickListener(new MusicResultAdapter.OnResultClickListener() {
            @Override
            public void onResultClick(SearchData data, View view, int position) {
                Logger.e(logTag, "onClick data=" + data);
                // data.id is passed on; the row's other fields are not forwarded.
                MusicDetailActivity.start(getFragmentActivity(), data.id);
            }
        });
        // The first search runs with a null keyword and every filter index at 0.
        startSearch(null, 0, false);
    }

    @Override
    protected void onRetry(View errorView) {
        // Retry from the error view repeats a fresh search with the current keyword and filters.
        startSearch(null, 0, false);
    }

    @OnClick(R.id.search_tv)
    public void onClickSearch() {
        String text = mSearchEt.getText().toString();
        Logger.e(logTag, "byte length=" + text.getBytes().length);
        // Same two-byte minimum as the text watcher, but an explicit search with short input shows
        // a toast instead of being silently ignored.
        if (text.length() <= 0 || text.getBytes().length < 2) {
            ToastUtils.show(this,R.string.tip_search_min_length);
            return;
        }
        keyword = text;
        KeyboardUtils.hideKeyboard(this,mSearchEt);
        startSearch(null, 0, false);
    }

    @OnClick(R.id.right_img)
    public void onClickAdd() {
        // A guest is sent to login and nothing is published. For a signed-in user, 10 is passed to
        // PublishActivity.startMusic.
        if (DBManager.INSTANCE.getUser() == null) {
            LoginActivity.start(this);
            return;
        }
        PublishActivity.startMusic(this, 10);
    }

    /**
     * A null musicType means no filter changed; otherwise pos is stored as that filter's index
     * before the request. isLoadMore picks between appending a page and replacing the whole list.
     */
    private void startSearch(MusicType musicType, final int pos, final boolean isLoadMore) {
        // 加载更多的时候不取消网络请求
        if (!isLoadMore) {
            cursor = "0";
            if (searchCall != null) {
                searchCall.cancel();
            }
        } else if (loading) {
            return;
        }
        loading = true;
        if (!isLoadMore) {
            // The full loading view appears only for fresh searches; load-more relies on the
            // list's own footer.
            showLoadingView(getErrorView());
        }
        if (musicType != null) {
            switch (musicType) {
                case type_dx:
                    dxIndex = pos;
                    break;
                case type_jx:
                    jxIndex = pos;
                    break;
                case type_style://风格
                    styleIndex = pos;
                    break;
                case type_scene://场景
                    sceneIndex = pos;
                    break;
            }
        }
        Logger.e(logTag, "startSearch --------" + keyword);
        // The four indices are always sent together from the fields, so the request reflects every
        // filter, not just the one just changed.
        searchCall = UserApi.INSTANCE.searchMusic(cursor, keyword, dxIndex, jxIndex, styleIndex, sceneIndex, new Callback<MusicSearchResponse>() {
            @Override
            public void onResponse(Call<MusicSearchResponse> call, Response<MusicSearchResponse> response, boolean isCache) {
                // Responses can arrive after the activity is gone. This check stops them from
                // touching views in that case.
                if (!isAlive()) {
                    return;
                }
                loading = false;
                hideDefaultLoading();
                MusicSearchResponse body = response.body();
                if (body != null && body.isValid()) {
                    // A valid page is appended on load-more and replaces the list on a fresh
                    // search. Each branch ends the matching XRecyclerView progress state.
                    if (isLoadMore) {
                        resultAdapter.addData(body.data);
                        if (recycle_list != null) {
                            recycle_list.loadMoreComplete();
                        }
                    } else {
                        resultAdapter.setData(body.data);
                        if (recycle_list != null) {
                            recycle_list.refreshComplete();
                        }
                    }
                    // Read from the adapter after its data changed, so the next load-more sends
                    // whatever cursor the adapter reports for its current contents.
                    cursor = resultAdapter.getCursor();
                } else {
                    // A missing or invalid body stops further paging when loading more, and shows
                    // the empty state on a fresh search.
                    if (isLoadMore) {
                        if (recycle_list != null) {
                            recycle_list.setNoMore(true);
                        }
                    } else {
                        showEmptyError();
                    }
                }
            }

            @Override
            public void onFailure(Call<MusicSearchResponse> call, Throwable t) {
                if (!isAlive()) {
                    return;
                }
                loading = false;
                hideDefaultLoading();
                // Ends the load-more footer even on failure so the next scroll can trigger another
                // page.
                if (isLoadMore && recycle_list != null) {
                    recycle_list.loadMoreComplete();
                }
                // If results are already shown, the error goes to ErrorHandler and the list stays.
                // With nothing shown, the error view replaces the list, and its retry calls
                // onRetry.
                if (resultAdapter.getDataCount() > 0) {
                    ErrorHandler.handle(getFragmentActivity(), t);
                } else {
                    showErrorFor(t);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the helper attached to the list in onCreate.
        RecyclerHelper.detach(recycle_list);
    }

    @OnClick(R.id.back_img)
    public void onClickBack() {
        finish();
    }

    @Override
    protected String getTagName() {
        return "MusicActivity";
    }

    /**
     * Supplies one PopSpinner with string labels. setKeys copies the array without calling
     * notifyDataSetChanged, so onCreate fills the keys before attaching the adapter. reload does
     * nothing.
     */
    private static class MusicKeyAdapter extends PopSpinner.ItemsAdapter {

        private List<String> keys = new ArrayList<>();
        private Context context;
        private LayoutInflater inflater;

        MusicKeyAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public String getItemText(int position) {
            // The position maps directly to the label list, which is the same index stored as the
            // filter value in startSearch.
            return keys.get(position);
        }

        @Override
        public void reload() {

        }

        public void clearKeys() {
            keys.clear();
            notifyDataSetChanged();
        }

        public void setKeys(String[] array) {
            keys.clear();
            for (String item : array) {
                keys.add(item);
            }
        }

        @Override
        public int getCount() {
            return keys.size();
        }

        @Override
        public Object getItem(int position) {
            return keys.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, matching the index used for the filter.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            KeyViewHolder viewHolder = null;
            // A new row inflates the layout and caches its TextView in the tag, and recycled rows
            // reuse that holder instead of calling findViewById again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.music_key_item, parent, false);
                viewHolder = new KeyViewHolder();
                viewHolder.keyText = (TextView) convertView.findViewById(R.id.key_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (KeyViewHolder) convertView.getTag();
            }

            viewHolder.keyText.setText(keys.get(position));
            return convertView;
        }

        static class KeyViewHolder {
            TextView keyText;
        }
    }

}
