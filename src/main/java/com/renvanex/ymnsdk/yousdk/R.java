package com.renvanex.ymnsdk.yousdk;

/**
 * 资源ID映射
 */
public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int thinking_analytics_tag_view_fragment_name = 2130771968;
        public static final int thinking_analytics_tag_view_id = 2130771969;
        public static final int thinking_analytics_tag_view_ignored = 2130771970;
        public static final int thinking_analytics_tag_view_onclick_timestamp = 2130771971;
        public static final int thinking_analytics_tag_view_properties = 2130771972;
        public static final int thinking_analytics_tag_view_value = 2130771973;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2130837504;
    }

	public static final class xml {
        private xml() { }

        public static final int file_paths = 2130771968;
    }

}
