/*
 * Integer view ids for the upgrade screen: its message, web view, button holder, separator, store
 * link and postpone-days spinner.
 */
package unnamed;

/**
 * Resource ids for views.
 *
 */
public final class IdResources {
    public static final int go_to_playstore_link = 2131624127;

    public static final int prompt_after_days_spinner = 2131624126;

    public static final int upgrade_msg_webview = 2131624125;

    public static final int horizontal_separator = 2131624062;
    public static final int btn_holder = 2131624060;
    public static final int upgrade_msg = 2131624182;

}
