/*
 * Reply listing favorites. Items are compared by fav_id alone.
 */
package com.cyvatro.response;

import java.util.List;

public class FavoriteResponse extends BaseResponse {

    public List<FavItem> data;

    public static class FavItem extends BaseResponse {
        public String ctime;
        public String title;
        public String user_id;
        public String resource_id;
        public String type;
        public String title_pic;
        public String fav_id;
        public String resource_type;
        public String typeName;
        public String url;

        /**
         * Two items are equal when their fav_id values are equal or both null, whatever the other
         * fields hold. contains and remove on a list therefore match by fav_id.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FavItem favItem = (FavItem) o;

            return fav_id != null ? fav_id.equals(favItem.fav_id) : favItem.fav_id == null;
        }

        @Override
        public int hashCode() {
            // Hashes the same single field that equals compares, so equal items hash alike; a null
            // id hashes to 0.
            return fav_id != null ? fav_id.hashCode() : 0;
        }
    }
}
