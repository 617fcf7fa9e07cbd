/*
 * Fills an expandable list of groups and their contacts from cursors. getChildrenCursor returns no
 * children itself; it requests them through the activity's loader manager, with one loader per
 * group keyed by the group's _id and the activity as the callbacks. Each request also records that
 * _id against the group's current position in a map that callers can read. Group and child views
 * carry their holders as view tags, which the new*View methods create and the bind*View methods
 * read back.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.zalrenex.maas360.android.securechat.ui.activities.MyGroupsActivity;

import java.util.HashMap;

public class GroupListAdapter extends SimpleCursorTreeAdapter {
    private MyGroupsActivity activity;

    /**
     * Maps a group's _id to its position when its children were last requested; a repeated id
     * overwrites the older position.
     */
    protected final HashMap<Integer, Integer> groupPositions;

    public GroupListAdapter(final Context context, final int groupLayout, final int groupFrom, final String[] groupFromNames, final int[] groupTo, final String[] childFromNames, final int[] childTo) {
        // The cursor starts as null. The int groupFrom goes in the slot where
        // SimpleCursorTreeAdapter takes the child layout id.
        super(context, null, groupLayout, groupFromNames, groupTo, groupFrom, childFromNames, childTo);
        // The context must be a MyGroupsActivity or this cast throws ClassCastException; the same
        // activity also serves as the loader callbacks.
        this.activity = (MyGroupsActivity) context;
        this.groupPositions = new HashMap<Integer, Integer>();
    }

    @Override
    protected Cursor getChildrenCursor(final Cursor groupCursor) {
        // In this case, group cursor is representing a list of groups
        final int groupPosition = groupCursor.getPosition();
        final int groupId = groupCursor.getInt(groupCursor.getColumnIndex("_id"));
        this.groupPositions.put(groupId, groupPosition);

        final Loader<Cursor> loader = this.activity.getSupportLoaderManager().getLoader(groupId);
        // A loader that exists but has been reset counts as absent.
        final boolean hasLoader = (loader != null && !loader.isReset());

        if (hasLoader) {
            // Destroying first makes initLoader build a new loader for this id; initLoader alone
            // would reuse the live loader and its existing data.
            this.activity.getSupportLoaderManager().destroyLoader(groupId);
            this.activity.getSupportLoaderManager().initLoader(groupId, null, this.activity);
        } else {
            this.activity.getSupportLoaderManager().initLoader(groupId, null, this.activity);
        }
        // Returning null leaves the group without a children cursor for now, which
        // CursorTreeAdapter accepts.
        return null;
    }

    public HashMap<Integer, Integer> getGroupPositions() {
        // Returns the live map, not a copy, so callers see later updates.
        return this.groupPositions;
    }

    @Override
    protected void bindGroupView(final View view, final Context context, final Cursor cursor, final boolean isExpanded) {
        // Group item view holder
        final GroupViewHolder groupViewHolder = (GroupViewHolder)view.getTag();

        // Contact count
        final String groupContactCount = context.getResources().getString(StringIds.contacts_in_group, cursor.getString(cursor.getColumnIndex("GROUP_CONTACTS_COUNT")));
        // The count column is read as a string and parsed, so a null or non-numeric value makes
        // Integer.valueOf throw. For example "0" disables the name and greys both texts, while "3"
        // enables the name and uses the primary color.
        final int groupCount = Integer.valueOf(cursor.getString(cursor.getColumnIndex("GROUP_CONTACTS_COUNT")));

        if (groupCount == 0) {
            groupViewHolder.nameText.setEnabled(false);
            groupViewHolder.nameText.setTextColor(context.getResources().getColor(ColorResourceIds.GREY));
            groupViewHolder.countText.setTextColor(context.getResources().getColor(ColorResourceIds.GREY));
        } else {
            groupViewHolder.nameText.setEnabled(true);
            groupViewHolder.nameText.setTextColor(context.getResources().getColor(ColorResourceIds.COLOR_PRIMARY));
            groupViewHolder.countText.setTextColor(context.getResources().getColor(ColorResourceIds.COLOR_PRIMARY));
        }

        // Group name
        groupViewHolder.nameText.setText(cursor.getString(cursor.getColumnIndex("name")));

        // Contact count
        groupViewHolder.countText.setText(groupContactCount);
    }

    @Override
    public View newGroupView(final Context context, final Cursor cursor, final boolean isExpanded, final ViewGroup parent) {
        // Create a view holder for this item
        final GroupViewHolder groupViewHolder = new GroupViewHolder();

        // Inflate my_groups_header_item layout
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View groupView = inflater.inflate(LayoutIds2.my_groups_header_item, parent, false);
        groupViewHolder.nameText = (TextView) groupView.findViewById(ViewIds.group_name);
        groupViewHolder.countText = (TextView) groupView.findViewById(ViewIds.contact_count);
        // bindGroupView casts this tag back to GroupViewHolder, so every group view must come from
        // here.
        groupView.setTag(groupViewHolder);
        return groupView;
    }

    @Override
    protected void bindChildView(final View view, final Context context, final Cursor cursor, final boolean isLastChild) {
        final ContactViewHolder2 contactViewHolder = (ContactViewHolder2)view.getTag();

        // name
        contactViewHolder.name.setText(cursor.getString(cursor.getColumnIndex("name")));

        // Presence icon
        final String currentPresence = cursor.getString(cursor.getColumnIndex("presence"));
        // Passes false as the second argument; -1 means no icon, which hides the view.
        int presenceIconId = UiUtils.presenceIcon(currentPresence, false);
        if (presenceIconId != -1) {
            contactViewHolder.presenceIcon.setVisibility(View.VISIBLE);
            contactViewHolder.presenceIcon.setImageResource(presenceIconId);
        } else {
            contactViewHolder.presenceIcon.setVisibility(View.GONE);
        }

        // image
        if (!UiUtils.isUnsupported()) {
            // This runs after the name is set because the initials drawable is built from the name
            // view's text.
            contactViewHolder.image.setVisibility(View.GONE);
            contactViewHolder.initialImage.setVisibility(View.VISIBLE);
            final InitialsDrawable drawable = new InitialsDrawable(context, contactViewHolder.name.getText().toString(), "oneOnOne");
            contactViewHolder.initialImage.setImageDrawable(drawable);
        } else {
            contactViewHolder.image.setVisibility(View.VISIBLE);
            contactViewHolder.initialImage.setVisibility(View.GONE);
        }

        // chat id
        contactViewHolder.chatId.setText(cursor.getString(cursor.getColumnIndex("chatUserId")));
    }

    @Override
    public View newChildView(final Context context, final Cursor cursor, final boolean isLastChild, final ViewGroup parent) {
        // Create a view holder for this item
        final ContactViewHolder2 contactViewHolder = new ContactViewHolder2();

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View contactView = inflater.inflate(LayoutIds2.my_groups_contact_item, parent, false);
        contactViewHolder.name = (TextView) contactView.findViewById(ViewIds.contact_name);
        contactViewHolder.image = (ImageView) contactView.findViewById(ViewIds.contact_image);
        contactViewHolder.initialImage = (ImageView) contactView.findViewById(ViewIds.contact_initial_image);
        contactViewHolder.presenceIcon = (ImageView) contactView.findViewById(ViewIds.contact_presence);
        contactViewHolder.chatId = (TextView) contactView.findViewById(ViewIds.contact_chat_id);
        // bindChildView reads this tag back as a ContactViewHolder2.
        contactView.setTag(contactViewHolder);
        return contactView;
    }
}
