/*
 * Lists contact search results in a RecyclerView, with one view type and one layout for every row.
 * Each row is inflated into a ContactSearchViewHolder and filled from the cursor row's chat user
 * id, presence and name. The holder keeps the name and chat id so that its own click handler can
 * pass them to the activity held here.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrenex.maas360.android.securechat.ui.activities.NewConversationActivity;

/**
 * Adapter class used to display the contact search results
 */
public class ContactSearchAdapter2 extends CursorRecyclerAdapter {

    // activity
    NewConversationActivity activity;

    @Override
    protected void bindView(final RecyclerView.ViewHolder holder, final int position, final Cursor cursor) {
        // The cast holds because every holder this adapter creates comes from
        // createContactViewHolder.
        bindContact((ContactSearchViewHolder)holder, position, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // viewType is passed on but not used to pick a layout.
        return createContactViewHolder(parent, viewType);
    }

    public ContactSearchAdapter2(final Context context, final NewConversationActivity activity) {
        // Starts with a null cursor; the activity given here is what row clicks reach.
        this(context, null, activity);
    }

    public ContactSearchAdapter2(final Context context, final Cursor cursor, final NewConversationActivity activity) {
        super(context, cursor);
        this.activity = activity;
    }

    /**
     * Creates ViewHolder for the Contact item.
     *
     * @param parent the view parent
     * @param viewType type of the view
     */
    public ContactSearchViewHolder createContactViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(LayoutIds2.contact_search_result_item, parent, false);
        // The adapter reference lets the holder reach the activity when its row is clicked.
        return new ContactSearchViewHolder(this, itemView);
    }

    /**
     * Binds Contact to the item view.
     *
     * @param viewHolder view holder
     * @param position   item position
     * @param cursor     cursor of the contacts
     */
    protected void bindContact(final  ContactSearchViewHolder  viewHolder, final int position, final Cursor cursor) {
        final ContactSearchViewHolder holder = (ContactSearchViewHolder)viewHolder;
        final String chatId = cursor.getString(cursor.getColumnIndex("chatUserId"));
        // Stored on the holder, like name below, because a recycled holder's click must use the
        // row it was last bound to.
        holder.chatId = chatId;


            final String currentPresence = cursor.getString(cursor.getColumnIndex("presence"));
            int presenceIconId = UiUtils.presenceIcon(currentPresence, true);
            // presenceIcon gives -1 when there is no icon for this presence, and the view is then
            // hidden. This adapter passes true, where the group list and participant adapters pass
            // false.
            if (presenceIconId != -1) {
                holder.presenceIcon.setVisibility(View.VISIBLE);
                holder.presenceIcon.setImageResource(presenceIconId);
            } else {
                holder.presenceIcon.setVisibility(View.GONE);
            }

        final String name = cursor.getString(cursor.getColumnIndex("name"));
        holder.name = name;
        holder.nameText.setText(name);

        // The initials drawable reads the name back from nameText, so it must follow the setText
        // above. In the other branch the rounded image is shown, with nothing set on it here.
        if (!UiUtils.isUnsupported()) {
            holder.image.setVisibility(View.GONE);
            holder.initialImage.setVisibility(View.VISIBLE);
            final InitialsDrawable drawable = new InitialsDrawable(getContext(), holder.nameText.getText().toString(), "oneOnOne");
            holder.initialImage.setImageDrawable(drawable);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            holder.initialImage.setVisibility(View.GONE);
        }
    }
}
