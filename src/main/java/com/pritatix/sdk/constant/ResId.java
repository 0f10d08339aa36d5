/*
 * Holds constant names that are looked up at run time: fully qualified class names to load by
 * reflection, and resource names resolved by name rather than through a generated R class.
 */
package com.pritatix.sdk.constant;

/**
 * 按名字查找的类名与资源名。string 和 id 中的每个字段都是它自己的资源名。
 */
public class ResId {

    /**
     * Each value is a fully qualified class name, so moving or renaming one of these classes means
     * changing the string here, and nothing checks it at compile time.
     */
    public static class clazz {
        // 完整账号服务与越南注册框不在本构建中，加载失败时代码按注释继续
        public static final String pritatix_service = "com.pritatix.sdk.channel.PritatixService";
        public static final String channel_service = "com.pritatix.sdk.channel.ChannelService";
        public static final String pritatix_service_lite = "com.pritatix.sdk.channel.pritatix.PritatixServiceLite";
        public static final String gzone_register_dialog = "com.pritatix.sdk.overseaui.view.GzoneRegisterDialog";
    }

    /**
     * Each value must match the string resource name exactly, because lookup is by name; a typo
     * only shows up at run time.
     */
    public static class string {
        public static final String lt_hint_text = "lt_hint_text";
        public static final String lt_wait_login_msg = "lt_wait_login_msg";
        public static final String lt_login_fail_msg = "lt_login_fail_msg";
        public static final String lt_data_format_msg = "lt_data_format_msg";
        public static final String lt_pay_fail_msg = "lt_pay_fail_msg";
        public static final String lt_quit_success_msg = "lt_quit_success_msg";
        public static final String lt_product_name = "lt_product_name";
        public static final String lt_wait_order_msg = "lt_wait_order_msg";
        public static final String lt_wait_query_balance_msg = "lt_wait_query_balance_msg";
        public static final String lt_wait_no_finish_order_msg = "lt_wait_no_finish_order_msg";
        public static final String lt_ask_pay_try_again_msg2 = "lt_ask_pay_try_again_msg2";
    }

    /**
     * View id names, looked up by name in the same way.
     */
    public static class id {
        public static final String item_icon = "item_icon";
        public static final String item_name = "item_name";
    }
}
