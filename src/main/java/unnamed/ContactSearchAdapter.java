/*
 * Fills the add-contact search list from a cursor. onCreateViewHolder inflates a result row and
 * wraps it in a ContactViewHolder. bindView casts the holder and bindResult copies chatUserId,
 * presence and name from the current cursor row into the holder's fields and views. When a row is
 * tapped, the holder reads those fields back, together with this adapter's itemIdMap and activity.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrenex.maas360.android.securechat.ui.activities.AddContactActivity;

import java.util.HashMap;

/**
 * Adapter to handle search contacts in add contact screen.
 */
public class ContactSearchAdapter extends CursorRecyclerAdapter
{
    /**
     * Maps a picker item id, which is a group's position written as a string, to the group's real
     * id. ContactViewHolder clears and refills it on every tap.
     */
    HashMap<String, String> itemIdMap = new HashMap<String, String>();
    AddContactActivity activity;

    public ContactSearchAdapter(final Context context,
            final Cursor cursor,
            final AddContactActivity addContactActivity)
    {
        super(context, cursor);
        activity = addContactActivity;
    }

    /**
     * Starts without a cursor, so the list is empty until the base adapter is given one.
     */
    public ContactSearchAdapter(final Context context, final AddContactActivity activity)
    {
        this(context, null, activity);
    }

    public ContactViewHolder createItemView(final ViewGroup parent, final int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row view itself.
        final View itemLayoutView =
                inflater.inflate(LayoutIds2.contact_search_result_item, parent, false);

        return new ContactViewHolder(this, itemLayoutView);
    }

    protected void bindResult(final ContactViewHolder holder, final int position, final Cursor cursor)
    {
        // The values are kept on the holder so a later tap can build the contact from them.
        holder.chatUserId =
                cursor.getString(cursor.getColumnIndex("chatUserId"));
        holder.presence = cursor.getString(cursor.getColumnIndex("presence"));
        // presenceIcon returns -1 when there is no icon. The image is then set to GONE so it takes
        // no space.
        int presenceId = UiUtils.presenceIcon(holder.presence, true);
        if (presenceId != -1)
        {
            holder.presenceImage.setVisibility(View.VISIBLE);
            holder.presenceImage.setImageResource(presenceId);
        }
        else
        {
            holder.presenceImage.setVisibility(View.GONE);
        }

        holder.displayName =
                cursor.getString(cursor.getColumnIndex("name"));
        holder.nameText.setText(holder.displayName);

        // Both visibilities are set on every bind because recycled holders keep the state of their
        // previous row. The initials drawable is built from the name just set, in the "oneOnOne"
        // style.
        if (!UiUtils.isUnsupported())
        {
            holder.avatarImage.setVisibility(View.GONE);
            holder.initialsImage.setVisibility(View.VISIBLE);
            InitialsDrawable initialsDrawable =
                    new InitialsDrawable(getContext(), holder.nameText.getText().toString(),
                            "oneOnOne");
            holder.initialsImage.setImageDrawable(initialsDrawable);
        }
        else
        {
            holder.avatarImage.setVisibility(View.VISIBLE);
            holder.initialsImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindView(final RecyclerView.ViewHolder itemHolder, final int position, final Cursor cursor)
    {
        // The cast works because onCreateViewHolder only ever creates ContactViewHolder.
        bindResult((ContactViewHolder) itemHolder, position, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemView(parent, viewType);
    }

}
