/*
 * Holds one contact search row: its views and the chat user id, presence and display name that
 * ContactSearchAdapter copies in. A tap builds a Contact2 from those fields and loads every group
 * sorted by name, plus the ids of groups that already contain this chat user. It then opens
 * GroupsDialogFragment with group names, position-based ids and the preselected ids, and tells the
 * activity the dialog was shown.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * View holder class for {@link ContactSearchAdapter}.
 */
public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    /**
     * Gives access to the shared itemIdMap, the context and the activity.
     */
    final ContactSearchAdapter adapter;
    RoundedImageView avatarImage;
    TextView nameText;
    /**
     * Set by bindResult on each bind; null until the first bind.
     */
    String chatUserId;
    String presence;
    ImageView initialsImage;
    ImageView presenceImage;
    String displayName;

    public ContactViewHolder(final ContactSearchAdapter contactSearchAdapter, final View itemView)
    {
        super(itemView);
        adapter = contactSearchAdapter;
        avatarImage = (RoundedImageView) itemView.findViewById(ViewIds.contact_image);
        initialsImage = (ImageView) itemView.findViewById(ViewIds.contact_initial_image);
        presenceImage = (ImageView) itemView.findViewById(ViewIds.presence);
        nameText = (TextView) itemView.findViewById(ViewIds.contact_name);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v)
    {
        final Contact2 contact =
                new Contact2(chatUserId, LyncUtils.stripSipPrefix(chatUserId), presence, displayName);
        // Cleared on every tap so the map covers only the groups queried below.
        adapter.itemIdMap.clear();

        List<Group2> groupInfo =
                Group2.queryGroups(null, null, "name");
        // Membership is looked up with the lower-cased chat user id.
        final List<String> existingGroupIds =
                ContactGroup.queryGroupIds("contactChatId=?", new String[]
                {ChatPolicyHelper.toLowerCaseSafe(chatUserId)}, null);

        String[] pickerItemNames = new String[groupInfo.size()];
        String[] pickerItemIds = new String[groupInfo.size()];
        final List<String> presentItemIndices = new ArrayList<String>();

        int i = 0;
        for (final Group2 group : groupInfo)
        {
            pickerItemNames[i] = group.getName();
            // Picker ids are positions. For example, the third group in name order gets id "2",
            // and itemIdMap maps "2" to that group's real id.
            pickerItemIds[i] = String.valueOf(i);
            adapter.itemIdMap.put(pickerItemIds[i], group.getId());
            if (existingGroupIds.contains(group.getId()))
                presentItemIndices.add(String.valueOf(i));
            ++i;
        }
        GroupsDialogFragment.setGroupNames(adapter.itemIdMap);
        GroupsDialogFragment.show(adapter.activity, adapter.getContext().getResources()
                .getString(StringIds3.add_groups_dialog_title, contact.getName()),
                pickerItemNames, pickerItemIds,
                presentItemIndices.toArray(new String[0]), contact);
        adapter.activity.onGroupsDialogShown();
    }
}
