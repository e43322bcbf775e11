/*
 * Reply for the home index. Its body bundles three lists: slides, tabs and content entries. The
 * body and every nested bean are Serializable with a fixed serialVersionUID of 1, and they
 * implement IKeepClass like BaseResponse does. A null list simply means that section did not
 * arrive.
 */
package com.cyvatro.response;

import com.cyvatro.proguard.IKeepClass;

import java.io.Serializable;
import java.util.List;

public class IndexResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean implements IKeepClass, Serializable {
        /**
         * A fixed version id keeps serialized copies readable across compatible class changes.
         * Serialization accepts it even though it is protected rather than private.
         */
        protected static final long serialVersionUID = 1L;

        public List<SlideBean> slide;
        public List<TabsBean> tabs;
        public List<ListBean> list;

        public static class TabsBean implements IKeepClass, Serializable {
            protected static final long serialVersionUID = 1L;
            public String tag;
            public String name;
            public String url;

            @Override
            public String toString() {
                // Example: tag a, name b and url c print as TabsBean{tag='a'name='b', url='c'}.
                return "TabsBean{" +
                        "tag='" + tag + '\'' +
                        "name='" + name + '\'' +
                        ", url='" + url + '\'' +
                        '}';
            }
        }

        public static class ListBean implements IKeepClass, Serializable {
            protected static final long serialVersionUID = 1L;

            public String id;
            public String type;
            public String title;
            public String is_hot;
            public String content;
            public String auther;
            public String fav_num;
            public String like_num;
            public String comment_num;
            public String click_num;
            public String ctime;
            public String is_pic;
            public String title_pic;
            public String is_del;
            public String resource_type;

            /**
             * True only for "1", compared ignoring case. Calling equalsIgnoreCase on the literal
             * makes a null is_pic give false instead of throwing.
             */
            public boolean isPic() {
                return "1".equalsIgnoreCase(is_pic);
            }
        }

        public static class SlideBean implements IKeepClass, Serializable {
            protected static final long serialVersionUID = 1L;

            public String id;
            public String resource_id;
            public String title;
            public String img;
            public String weight;
            public String type;
            public String is_del;
        }
    }
}
