/*
 * Shows a list of teaching topics that is read from a bundled JSON asset, under a title bar whose
 * right icon opens a help page. onCreateView builds the list once. onActivityCreated then parses
 * teach_home.json into TeachData and passes it to TeachAdapter, which flattens each group into a
 * title row followed by rows of up to three items. A tap on an item comes back to the fragment
 * through ItemClickListener, which opens a video list or an audio/article list depending on the
 * item's type.
 */
package com.cyvatro.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.cyvatro.AppConstants;
import com.cyvatro.R;
import com.cyvatro.task.AsyncLoader;
import com.cyvatro.log.Logger;
import com.cyvatro.model.TeachData;
import com.cyvatro.ui.BaseFragment;
import com.cyvatro.ui.BaseRecyclerAdapter;
import com.cyvatro.ui.CommonBrowserActivity;
import com.cyvatro.ui.audio.AudioListActivity;
import com.cyvatro.ui.video.VideoListActivity;
import com.cyvatro.ui.widget.TitleBar;
import com.cyvatro.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class TeachFragment extends BaseFragment {

    @BindView(R.id.titlebar)
    TitleBar titleBar;
    @BindView(R.id.recycle_list)
    RecyclerView recyclerView;
    private TeachAdapter adapter;

    public static final String TAG = TeachFragment.class.getSimpleName();

    public static BaseFragment newInstance() {
        return new TeachFragment();
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hierarchy and its wiring are built only while rootView is still null, so a view that
        // is created again reuses the same list, adapter and listeners.
        if(rootView==null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_teach, container, false);
            ButterKnife.bind(this,rootView);

            // The title bar has no back button here, and its right image is shown as a help icon
            // whose click opens HELP_URL in the in-app browser.
            titleBar.hideBackButton();
            titleBar.getRightImage().setVisibility(View.VISIBLE);
            titleBar.getRightImage().setImageResource(R.drawable.help);
            titleBar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
                @Override
                public void onRightClick(View v, TitleBar.RightAction action) {
                    //帮助页面
                    CommonBrowserActivity.launch(getHostContext(), AppConstants.HELP_URL, getString(R.string.me_help));
                }

                @Override
                public void onBackClick() {

                }
            });

            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(manager);
            adapter = new TeachAdapter(getActivity());
            adapter.setItemClickListener(new ItemClickListener(){
                public void onItemClick(View v,TeachData.DataBean.ListBean bean){
                    Logger.e(TAG,"click item="+bean);
                    //to type list
                    if(TextUtils.equals(bean.type,"Video")){
                        VideoListActivity.start(getActivity(),bean.title,bean.sub_type);
                    }else if(TextUtils.equals(bean.type,"Audio")){
                        AudioListActivity.start(getActivity(), "Audio",bean.title,bean.sub_type);
                    } else if(TextUtils.equals(bean.type,"Article")){
                        AudioListActivity.start(getActivity(), "Article",bean.title,bean.sub_type);
                    }
                }
            });
            recyclerView.setAdapter(adapter);

        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // doInBackground reads and parses the asset, and onPostExecute hands the result to the
        // adapter. The adapter exists by then because onCreateView runs before onActivityCreated.
        new AsyncLoader<Void, Void, TeachData>() {

            @Override
            protected TeachData doInBackground(Void... voids) {
                String json = ResourceUtils.readAssetText(getActivity(), "teach_home.json");
                Gson gson = new Gson();
                TeachData data = gson.fromJson(json,TeachData.class);
                return data;
            }

            @Override
            protected void onPostExecute(TeachData teachData) {
                adapter.setData(teachData);
                // setData only rebuilds the row list, so the RecyclerView must be told here to
                // redraw everything.
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Turns the two-level TeachData into a flat list of rows, each either a group title or a strip
     * of up to three items.
     */
    class TeachAdapter extends BaseRecyclerAdapter{

        public TeachAdapter(Context context){
            super(context);
            inflater = LayoutInflater.from(context);
        }

        private static final int VIEW_TYPE_GROUP = 0;
        private static final int VIEW_TYPE_ITEM = 1;

        /**
         * This flat list backs getDataCount, getDataViewType and binding, and every setData call
         * rebuilds it.
         */
        List<Row> rows = new ArrayList<>();
        LayoutInflater inflater;
        private ItemClickListener itemClickListener;

        @Override
        public int getDataCount() {
            return rows.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than VIEW_TYPE_GROUP gets the three-slot item layout.
            if(viewType==VIEW_TYPE_GROUP){
                return new GroupViewHolder(inflater.inflate(R.layout.teach_item_group_type,parent,false));
            }
            return new TeachViewHoder(inflater.inflate(R.layout.teach_view,parent,false));
        }

        @Override
        public int getDataViewType(int position) {
            return rows.get(position).viewType;
        }

        @Override
        public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A group row only sets its title. An item row binds its items and receives the
            // current click listener on every bind, so a listener that is set later still reaches
            // recycled holders.
            if(holder instanceof GroupViewHolder){
                ((GroupViewHolder) holder).titleView.setText(rows.get(position).groupName);
            }else if(holder instanceof TeachViewHoder){
                TeachViewHoder viewHoder = (TeachViewHoder) holder;
                viewHoder.bindRow(rows.get(position));
                viewHoder.setListener(itemClickListener);
            }
        }

        public void setItemClickListener(ItemClickListener listener){
            itemClickListener = listener;
        }

        /**
         * Replaces all rows. Example: one group with 7 items gives a title row, then item rows of
         * 3, 3 and 1 items, so rows holds 4 entries. A group with an empty list still adds its
         * title row.
         */
        public void setData(TeachData data){
            rows.clear();
            List<TeachData.DataBean> list = data.data;
            for (int i = 0; i < list.size(); i++) {
                TeachData.DataBean bean = list.get(i);
                //group
                Row groupRow = new Row();
                groupRow.viewType = VIEW_TYPE_GROUP;
                groupRow.groupName = bean.groupname;
                rows.add(groupRow);

                //item list
                List<TeachData.DataBean.ListBean> subList = bean.list;
                // count restarts at 0 for each group, so every group begins a fresh item row and
                // no row mixes items from two groups.
                int count = 0;//一行
                Row row = null;
                for(int j=0;j<subList.size();j++){
                    TeachData.DataBean.ListBean item = subList.get(j);
                    //每一行3个
                    if(count%3==0){
                        row = new Row();
                        row.viewType = VIEW_TYPE_ITEM;
                        rows.add(row);
                    }
                    row.items.add(item);
                    count++;
                }
            }
        }

        class GroupViewHolder extends RecyclerView.ViewHolder{
            TextView titleView;
            public GroupViewHolder(View itemView){
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.teach_item_group_tv);
            }
        }
        /**
         * Holds one item row with three slots, each made of a clickable area (ll1, ll2, ll3), an
         * image and a title.
         */
        class TeachViewHoder extends RecyclerView.ViewHolder{

            @BindView(R.id.teach_view_img1)
            ImageView img1;
            @BindView(R.id.teach_view_img2)
            ImageView img2;
            @BindView(R.id.teach_view_img3)
            ImageView img3;

            @BindView(R.id.teach_view_ll1)
            View ll1;
            @BindView(R.id.teach_view_ll2)
            View ll2;
            @BindView(R.id.teach_view_ll3)
            View ll3;

            @BindView(R.id.teach_view_title1)
            TextView text1;
            @BindView(R.id.teach_view_title2)
            TextView text2;
            @BindView(R.id.teach_view_title3)
            TextView text3;

            private ItemClickListener listener;

            public TeachViewHoder(View view){
                super(view);
                ButterKnife.bind(this,view);
            }
            /**
             * Fills slots 0 to 2 from row.items and blanks any slot beyond the item count.
             * Example: a row with 1 item shows slot 0 and hides slots 1 and 2.
             */
            public void bindRow(Row row){
                for(int i=0;i<3;i++){
                    if(i<row.items.size()){
                        final TeachData.DataBean.ListBean bean = row.items.get(i);

                        View viewll = null;
                        ImageView viewimg = null;
                        TextView textView = null;
                        if(i==0){
                            viewll = ll1;
                            viewimg = img1;
                            textView = text1;
                        }else if(i==1){
                            viewll = ll2;
                            viewimg = img2;
                            textView = text2;
                        }else if(i==2){
                            viewll = ll3;
                            viewimg = img3;
                            textView = text3;
                        }
                        if(viewll!=null){
                            viewll.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // listener is read at click time, not at bind time, so it uses
                                    // whatever setListener stored last.
                                    listener.onItemClick(v,bean);
                                }
                            });
                        }

                        if(viewimg!=null){
                            viewimg.setVisibility(View.VISIBLE);
                            // The item's drawable field is a resource name, resolved at bind time
                            // to an id within the app's package.
                            viewimg.setImageResource(TeachFragment.this.getResources().getIdentifier(bean.drawable,"drawable",TeachAdapter.this.getContext().getPackageName()));
                        }
                        if(textView!=null){
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(bean.title);
                        }
                    }else{
                        // Holders are reused, so empty slots must be hidden and unhooked, or they
                        // would still show and react like an item from a previous row. Slot 0 is
                        // never blanked, because an item row is created only when an item is added
                        // to it.
                        if(i==1){
                            // INVISIBLE keeps the slot's space, so the remaining items stay in
                            // their columns.
                            img2.setVisibility(View.INVISIBLE);
                            text2.setVisibility(View.INVISIBLE);
                            ll2.setOnClickListener(null);
                        }else if(i==2){
                            img3.setVisibility(View.INVISIBLE);
                            text3.setVisibility(View.INVISIBLE);
                            ll3.setOnClickListener(null);
                        }
                    }
                }
            }

            public void setListener(ItemClickListener listener) {
                this.listener = listener;
            }
        }

        /**
         * One entry of the flat list: groupName is used by title rows and items by item rows.
         */
        class Row{
            public int viewType;
            String groupName;
            List<TeachData.DataBean.ListBean> items = new ArrayList<>();
        }
    }

    /**
     * Carries the clicked view and its item from a slot back to the fragment.
     */
    interface ItemClickListener{
        public void onItemClick(View view,TeachData.DataBean.ListBean bean);
    }
}
