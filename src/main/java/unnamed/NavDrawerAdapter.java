/*
 * Supplies navigation drawer rows from a list of ChatItem values, and each item picks its view
 * type: 0 is a NavigationHeaderView, 1 a folder row and 2 a status row. Non-header rows are
 * inflated from one layout and filled by small bind helpers. Each of them gets a
 * NavItemClickListener bound to its item, which reads context and calls showSignOutDialog. A null
 * or empty list counts as zero rows, so rows appear only after setItems.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;

import java.util.List;

/**
 * Adapter which populates the items for the Navigation Drawer
 */
public class NavDrawerAdapter extends BaseAdapter {
    private static final String TAG = NavDrawerAdapter.class.getSimpleName();
    /**
     * Held as given; setItems does not call notifyDataSetChanged.
     */
    private List<ChatItem> items;

    Context context;

    public NavDrawerAdapter(final Context context) {
        this.context = context;
    }

    public void setItems(final List<ChatItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return (items != null && !items.isEmpty()) ? items.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        // Positions past the end of the list still reach items.get and throw.
        return (items != null && !items.isEmpty()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(final int position) {
        // The returned type must be 0, 1 or 2 to fit getViewTypeCount below. -1 is returned only
        // for a null or empty list, when getCount is 0.
        return (items != null && !items.isEmpty()) ? items.get(position).getViewType() : -1;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final int viewType = getItemViewType(position);
        final View view;
        // convertView is never reused, so every call builds a fresh view and the bind helpers only
        // need to turn parts on.
        if (0 == viewType) {
            view = createHeaderView();
        } else {
            final ChatItem chatItem = (ChatItem)getItem(position);
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds2.nav_drawer_item_layout, parent, false);

            // A type other than 1 or 2 still gets the item layout and a click listener, but no
            // binding.
            if (2 == viewType) {
                bindStatusItem(view, chatItem);
            } else if (1 == viewType) {
                bindFolderItem(view, chatItem);
            }

            // This only disables; otherwise enabled keeps the fresh view's default.
            if (!chatItem.isEnabled()) {
                view.setEnabled(false);
            }
            // The listener keeps this position's item, so a click acts on the row as it was built.
            view.setOnClickListener(new NavItemClickListener(this, (ChatItem)getItem(position)));
        }
        return view;
    }

    /**
     * Creates a view for Nav drawer header view
     *
     * @return Nav drawer header view
     */
    private View createHeaderView() {
        return new NavigationHeaderView(context);
    }

    /**
     * Status rows get the selected tick but no folder icon, while folder rows below get the folder
     * icon but no tick. The view returned is the one passed in.
     */
    private View bindStatusItem(final View view, final ChatItem chatItem) {
        bindIcon(view, chatItem);
        bindTitle(view, chatItem);
        bindMessageCount(view, chatItem);
        bindTopDivider(view, chatItem);
        bindBottomDivider(view, chatItem);
        bindSelectedIcon(view, chatItem);

        return view;
    }

    private View bindFolderItem(final View view, final ChatItem chatItem) {
        bindIcon(view, chatItem);
        bindTitle(view, chatItem);
        bindMessageCount(view, chatItem);
        bindFolderIcon(view, chatItem);
        bindTopDivider(view, chatItem);
        bindBottomDivider(view, chatItem);

        return view;
    }

    private void bindIcon(final View view, final ChatItem chatItem) {
        if (chatItem != null) {
            final ImageView imageIcon = (ImageView) view.findViewById(ViewIds.nav_item_icon);
            // Without an icon the icon view is set to GONE and takes no space.
            if (chatItem.hasIcon()) {
                imageIcon.setImageResource(chatItem.getIconResId());
                imageIcon.setVisibility(View.VISIBLE);
            } else {
                imageIcon.setVisibility(View.GONE);
            }
        }
    }

    private void bindFolderIcon(final View view, final ChatItem chatItem) {
        if (chatItem != null) {
            final ImageView imageIcon = (ImageView) view.findViewById(ViewIds.nav_folder_expanded_icon);
            imageIcon.setImageResource(chatItem.getFolderIconResId());
            imageIcon.setVisibility(View.VISIBLE);
        }
    }

    private void bindTitle(final View view, final ChatItem chatItem) {
        if (chatItem != null) {
            final TextView textTitle = (TextView) view.findViewById(ViewIds.nav_item_text);
            textTitle.setText(chatItem.getTitle());

            // Update Status option is displayed in bold format in drawer
            final String updateStatusItem = context.getResources().getString(StringIds.navigation_drawer_update_status_item);
            // Compares the displayed title with the localized update-status string; a null title
            // would throw here.
            if (chatItem.getTitle().equals(updateStatusItem)) {
                textTitle.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
    }

    private void bindMessageCount(final View view, final ChatItem chatItem) {
        // -1 means no count. Nothing here hides the view, so it keeps the visibility of the
        // inflated layout.
        if (chatItem != null && chatItem.getMessageCount() != -1) {
            final TextView messageCount = (TextView) view.findViewById(ViewIds.nav_message_count);
            messageCount.setText(String.valueOf(chatItem.getMessageCount()));
            messageCount.setVisibility(View.VISIBLE);
        }
    }

    private void bindTopDivider(final View view, final ChatItem chatItem) {
        if (chatItem != null && chatItem.hasTopDivider()) {
            final View topDivider = view.findViewById(ViewIds.nav_divider_top);
            topDivider.setVisibility(View.VISIBLE);
        }
    }

    private void bindBottomDivider(final View view, final ChatItem chatItem) {
        if (chatItem != null && chatItem.hasBottomDivider()) {
            final View bottomDivider = view.findViewById(ViewIds.nav_divider_bottom);
            bottomDivider.setVisibility(View.VISIBLE);
        }
    }

    private void bindSelectedIcon(final View view, final ChatItem chatItem) {
        if (chatItem != null && chatItem.isSelected()) {
            final ImageView selectedIcon = (ImageView) view.findViewById(ViewIds.status_selected_icon);
            selectedIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * NavItemClickListener calls this when the sign-out row is tapped. Confirming starts
     * NetworkHelperService with the EVENT_SIGN_OUT event; Cancel only dismisses the dialog.
     */
    final void showSignOutDialog() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(StringIds.signout_confirmation_heading);
            builder.setMessage(StringIds.signout_confirmation_text);

            final String signOutTitle = context.getResources().getString(StringIds.signout_navigation_drawer_item);
            builder.setPositiveButton(signOutTitle, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    BroadcastSender.startService("EVENT_SIGN_OUT", null, NetworkHelperService.class);
                }
            });

            final String cancel = context.getResources().getString(StringIds.cancel);
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }catch (final Exception e) {
            // Only a fixed message is logged; the exception itself is neither logged nor rethrown.
            FileLogger.error(TAG, "Exception while showing signout option");
        }
    }
}
