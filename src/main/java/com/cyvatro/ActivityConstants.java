/*
 * Keeps the numeric post type codes in one place: ContentType pairs each code with its page title,
 * and ActivityType takes its video and audio codes from ContentType, so the two enums always
 * agree.
 */
package com.cyvatro;

/**
 * Type codes of the users' posts ("activities"), as the server sends them in `type`.
 */
public class ActivityConstants {

    /**
     * The discover pages, one per post type, in page order: the three picture categories, then
     * video and audio.
     */
    public enum ContentType {
        first(1, R.string.content_type_first),
        second(2, R.string.content_type_second),
        third(3, R.string.content_type_third),
        video(4, R.string.video),
        audio(5, R.string.audio);

        /**
         * Values run from 1 to 5, one per constant.
         */
        public final int type;
        public final int titleRes;

        ContentType(int type, int titleRes) {
            this.type = type;
            this.titleRes = titleRes;
        }
    }

    /**
     * The post types whose card shows a single cover (title_pic) instead of the picture list.
     */
    public enum ActivityType {
        /**
         * Derived from ContentType, so video is 4 and audio is 5; changing a ContentType code
         * changes these too.
         */
        video(ContentType.video.type),
        audio(ContentType.audio.type);

        public final int value;

        ActivityType(int value) {
            this.value = value;
        }
    }
}
