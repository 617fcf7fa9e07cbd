/*
 * Shows a group's participants over a cursor and relies on BaseCursorAdapter to map positions to
 * rows. With headerCount zero every row is a participant; otherwise BaseCursorAdapter marks some
 * positions as headers, and bindItem turns the same layout into an active or inactive header.
 * Participant rows show presence, the cleaned chat id, the name, an initials or rounded image, and
 * a border line between status groups. A row's status button leads to showAddToGroupsDialog, which
 * lists every group with the contact's current groups preselected.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParticipantsAdapter extends BaseCursorAdapter<RecyclerView.ViewHolder> {
    private static final String TAG = ParticipantsAdapter.class.getSimpleName();
    private Context context2;
    /**
     * The last holder created, which is returned again for any view type other than 1, or null if
     * none has been made yet.
     */
    RecyclerView.ViewHolder holder = null;
    public boolean showStatusIcon = false;
    public ParticipantsAdapter(final Context context) {
        super(context, null);
        this.context2 = context;
    }

    /**
     * Maps dialog item ids ("0", "1", ...) to group ids; it is rebuilt on each
     * showAddToGroupsDialog call.
     */
    HashMap<String, String> indexToChatId = new HashMap<>();

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, headers included.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            final View itemView = inflater.inflate(LayoutIds2.group_participant_item, parent, false);
            holder = new GroupParticipantViewHolder(this, itemView);
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void bindItem(final RecyclerView.ViewHolder viewHolder, final int position, final Cursor cursor, final boolean sectionHeaderRequired) {
        final GroupParticipantViewHolder holder = (GroupParticipantViewHolder)viewHolder;
        final String headerText;

        if (headerCount == 0) {
            bindParticipant(viewHolder, cursor);
        } else {
            if (sectionHeaderRequired) {
                // The cursor already sits on the row after the header. With hasLeft values [0, 0,
                // 1] and two headers, position 0 reads row 0 and gets the active header, and
                // position 3 reads row 2 and gets the inactive header.
                final int hasLeft = cursor.getInt(cursor.getColumnIndex("hasLeft"));
                if ( hasLeft == 1) {
                    headerText = getContext().getResources().getString(StringIds.group_participant_status_header_inactive);
                } else {
                    headerText = getContext().getResources().getString(StringIds.group_participant_status_header_active);
                }

                holder.sectionHeader.setText(headerText);
                holder.sectionHeader.setVisibility(View.VISIBLE);
                // Holders are recycled between header and participant rows, so every bind sets
                // both visibilities.
                holder.itemLayout.setVisibility(View.GONE);
            } else {
                bindParticipant(viewHolder, cursor);
            }
        }
    }

    /**
     * Binds participant to the item view
     *
     * @param viewHolder view holder
     * @param cursor     cursor
     */
    private void bindParticipant(final RecyclerView.ViewHolder viewHolder, final Cursor cursor) {
        final GroupParticipantViewHolder holder = (GroupParticipantViewHolder)viewHolder;

        // presence
        final String currentPresence = cursor.getString(cursor.getColumnIndex("presence"));
        int presenceIconId = UiUtils.presenceIcon(currentPresence, false);
        if (presenceIconId != -1) {
            holder.presenceIcon.setVisibility(View.VISIBLE);
            holder.presenceIcon.setImageResource(presenceIconId);
        } else {
            holder.presenceIcon.setVisibility(View.GONE);
        }

        // chatId
        String chatId = cursor.getString(cursor.getColumnIndex("contactChatUserId"));
        chatId = UiUtils.cleanText(chatId);
        holder.chatIdText.setText(chatId);
        // showStatusIcon is read at bind time, so a change affects only rows bound afterwards.
        if(showStatusIcon) {
            holder.statusButton.setVisibility(View.VISIBLE);
        } else {
            holder.statusButton.setVisibility(View.GONE);
        }
        // name
        final String name = cursor.getString(cursor.getColumnIndex("name"));
        holder.nameText.setText(name);

        // image
        if (!UiUtils.isUnsupported()) {
            holder.image.setVisibility(View.GONE);
            holder.initialImage.setVisibility(View.VISIBLE);
            // Built from nameText, so this must follow the setText above.
            final InitialsDrawable drawable = new InitialsDrawable(getContext(), holder.nameText.getText().toString(), "oneOnOne");
            holder.initialImage.setImageDrawable(drawable);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            holder.initialImage.setVisibility(View.GONE);
        }

        // Border line (hidden when the next participant's status differs from this one)
        final int hasLeftThis = cursor.getInt(cursor.getColumnIndex("hasLeft"));
        // moveToNext moves the shared cursor, which works because BaseCursorAdapter positions it
        // again before every bind. With hasLeft values [0, 0, 1], row 1 hides its border line and
        // rows 0 and 2 show it; the last row has no next row and compares with itself.
        final int hasLeftNext = cursor.moveToNext() ? cursor.getInt(cursor.getColumnIndex("hasLeft")) : hasLeftThis;
        if (hasLeftThis != hasLeftNext) {
            holder.borderLine.setVisibility(View.GONE);
        } else {
            holder.borderLine.setVisibility(View.VISIBLE);
        }

        // visibility of section header and item layout
        holder.sectionHeader.setVisibility(View.GONE);
        holder.itemLayout.setVisibility(View.VISIBLE);
    }

    void showAddToGroupsDialog(String chatId, final String contactName) {
        // A null chat id does nothing.
        if(chatId != null) {
            indexToChatId.clear();
            // The chat id is looked up with a SIP prefix added. If no contact matches, this is
            // logged and no dialog opens.
            final Contact2 contact = Contact2.findByChatUserId(LyncUtils.addSipPrefix(chatId));
            if (contact == null) {
                FileLogger.error(TAG, "Error in loading the contact from DB");
            } else {

                List<Group2> allGroups = Group2.queryGroups(null, null, "name");

                // Ids of the contact's current groups, queried by its lower-cased chat user id.
                List<String> memberGroups = ContactGroup.queryGroupIds("contactChatId=?", new String[]{ChatPolicyHelper.toLowerCaseSafe(contact.getChatUserId())}, null);
                String[] groupNames = new String[allGroups.size()];
                String[] groupIds = new String[allGroups.size()];
                List<String> preSelectedGroupIndexes = new ArrayList<>();
                int index = 0;
                for(Group2 group : allGroups) {
                    groupNames[index] = group.getName();
                    // Dialog item ids are list indexes as strings, not group ids, and
                    // indexToChatId maps them back. For groups A (id g7) and B (id g9) with the
                    // contact in g9, this gives names [A, B], ids ["0", "1"] and preselected
                    // ["1"].
                    groupIds[index] = String.valueOf(index);

                    indexToChatId.put(groupIds[index], group.getId());
                    if(memberGroups.contains(group.getId())) {
                        preSelectedGroupIndexes.add(String.valueOf(index));
                    }
                    index++;
                }

                GroupsDialogFragment.setGroupNames(indexToChatId);
                // context2 must be an Activity or this cast throws.
                GroupsDialogFragment.show((Activity)context2, getContext().getResources().getString(StringIds.add_groups_dialog_title, contactName), groupNames, groupIds, preSelectedGroupIndexes.toArray(new String[0]), contact);
            }
        }
    }
}
