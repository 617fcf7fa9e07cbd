/*
 * Holds the data of one drawer row. Every field is fixed at construction except selected, which
 * setSelected can change later. An adapter picks a layout by viewType and reads the rest to draw
 * the row.
 */
package unnamed;

/**
 * One row of the navigation drawer: a header (view type 0), a folder item (1) or a status item (2).
 */
public class ChatItem {
    private final String title;
    private final int iconResId;
    private final boolean hasIcon;
    /**
     * Stored as given; no range is checked here.
     */
    private final int messageCount;
    private final int viewType;
    private boolean selected;
    private final boolean topDivider;
    /**
     * A second icon resource id kept beside iconResId; neither id is checked.
     */
    private final int folderIconResId;
    private final boolean bottomDivider;
    /**
     * Only carried for the adapter; nothing here stops a disabled row from being selected.
     */
    private final boolean enabled;

    /**
     * Ten positional arguments, several of the same type: swapping hasIcon, topDivider or
     * bottomDivider still compiles, so keep the order exactly.
     */
    public ChatItem(String title, int iconResId, boolean hasIcon, int messageCount, int viewType,
                    boolean selected, boolean topDivider, int folderIconResId, boolean bottomDivider,
                    boolean enabled) {
        this.title = title;
        this.iconResId = iconResId;
        this.hasIcon = hasIcon;
        this.messageCount = messageCount;
        this.viewType = viewType;
        this.selected = selected;
        this.topDivider = topDivider;
        this.folderIconResId = folderIconResId;
        this.bottomDivider = bottomDivider;
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean hasIcon() {
        return hasIcon;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean hasTopDivider() {
        return topDivider;
    }

    public int getFolderIconResId() {
        return folderIconResId;
    }

    public boolean hasBottomDivider() {
        return bottomDivider;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
