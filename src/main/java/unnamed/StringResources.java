/*
 * Integer string ids for the upgrade prompt: heading, body text, button labels, refresh hint,
 * blocking notice and the store-unavailable message.
 */
package unnamed;

/**
 * Resource ids for strings.
 *
 */
public final class StringResources {
    public static final int block_app_to_upgrade = 2131099705;

    public static final int force_upgrade_heading = 2131099749;

    public static final int playstore_not_available = 2131099778;

    public static final int upgrade_app_text = 2131099811;

    public static final int upgrade = 2131099810;
    public static final int swipe_down_to_refresh = 2131099798;
    public static final int not_now = 2131099772;

}
