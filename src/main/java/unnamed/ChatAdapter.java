/*
 * Binds the chat history cursor to a RecyclerView using two row kinds: message rows (type 1,
 * MessageViewHolder) and a trailing load-more row (type 0, LoadMoreViewHolder). getItemViewType
 * picks the kind, onCreateViewHolder inflates it, and bindView fills message rows from the
 * cursor's messageType, messageContent, name, senderId, timestamp, deliveryStatus and convType
 * columns. Each message row also reads the row after it to decide whether to show a timestamp and
 * a group sender name. Search state, the message count and load-more handling come from
 * ChatSettings, and the static showLoadMore flag decides whether the button is visible.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ChatAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {


    /**
     * Holds the last holder returned by onCreateViewHolder and is overwritten on each creation;
     * refreshCurrentItem acts on it.
     */
    RecyclerView.ViewHolder currentHolder = null;

    /**
     * Hold the layout parameters for the outgoing chat bubble.
     */
    FrameLayout.LayoutParams outgoingParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.RIGHT);

    /**
     * Hold the layout parameters for the incoming chat bubble.
     */
    FrameLayout.LayoutParams incomingParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.LEFT);

    /**
     * Static, so one value is shared by every ChatAdapter instance; it is read only when a
     * load-more row is bound, so a change shows only after that row is rebound.
     */
    public static boolean showLoadMore = false;

    /**
     * Scratch reference to the message frame's own layout params; it is reassigned on every bind
     * and carries no state between rows.
     */
    FrameLayout.LayoutParams frameParams;

    ChatSettings chatSettings;

    public ChatAdapter(Context context,  ChatSettings chatSettings) {
        // Passes no cursor to the base adapter; chatSettings supplies search state, the message
        // count and load-more handling.
        super(context, null);
        this.chatSettings = chatSettings;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // create a new view
        if (viewType == 1) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            v = inflater.inflate(LayoutIds2.conversation_view_item, parent, false);
            currentHolder = new MessageViewHolder(this, v);
        } else if (viewType == 0) {
            v = inflater.inflate(LayoutIds2.conversation_view_load_more_item, parent, false);
            currentHolder = new LoadMoreViewHolder(this, v);
        }
        // getItemViewType returns only 0 or 1, so one of the two branches above has just set
        // currentHolder.
        return  currentHolder;
    }


    /**
     * Makes the last adapter position the load-more row unless it is also the last message index.
     * Example: with 20 items and messageCount 50, position 19 != 49, so row 19 is type 0; with
     * messageCount 20, 19 == 19 and it stays a message row.
     */
    @Override
    public int getItemViewType(final int position) {
        //if on last  position then load more
        return isLastPosition(position) && position != (chatSettings.messageCount - 1) ?
                0 : 1;
    }

    private boolean isLastPosition(int position){
        return position == getItemCount() - 1;
    }

    /*(non-Javadoc)
     * @see unnamed.CursorRecyclerAdapter#bindItem(android.support.v7.widget.RecyclerView.ViewHolder, int, android.database.Cursor)
     */
    @Override
    protected void bindView(RecyclerView.ViewHolder holder, int position, Cursor cursor) {
        // Load-more rows ignore the cursor; only the button's visibility changes, following
        // showLoadMore.
        if (holder instanceof LoadMoreViewHolder) {
            if (showLoadMore)
                ((LoadMoreViewHolder) holder).loadMoreButton.setVisibility(View.VISIBLE);
            else
                ((LoadMoreViewHolder) holder).loadMoreButton.setVisibility(View.GONE);
        } else {
            MessageViewHolder msgHolder = (MessageViewHolder) holder;
            String type = cursor.getString(cursor.getColumnIndex("messageType"));
            if (type != null && type.equals("event")) {
                String messageContent = cursor.getString(cursor.getColumnIndex("messageContent"));
                final String sender = cursor.getString(cursor.getColumnIndex("name"));
                final SpannableStringBuilder ss = UiUtils.systemMessage(messageContent, sender);
                if (ss != null) {
                    // Event rows show the timestamp and announcement and hide every bubble part,
                    // so a recycled message holder loses its bubble here.
                    msgHolder.announcementText.setVisibility(View.VISIBLE);
                    msgHolder.timeStampLayout.setVisibility(View.VISIBLE);
                    msgHolder.timeStamp.setVisibility(View.VISIBLE);
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    msgHolder.timeStamp.setText(UiUtils.formatTimestamp(timestamp));
                    msgHolder.announcementText.setText(ss);
                    msgHolder.messageText.setVisibility(View.GONE);
                    msgHolder.senderName.setVisibility(View.GONE);
                    msgHolder.messageLayout.setVisibility(View.GONE);
                    msgHolder.messageFrame.setVisibility(View.GONE);
                    msgHolder.messageStatus.setVisibility(View.GONE);
                    msgHolder.errorText.setVisibility(View.GONE);
                    msgHolder.progressBar.setVisibility(View.GONE);
                }
            } else {
                // Restores the views an event row hid, because holders are recycled between both
                // row shapes.
                msgHolder.messageLayout.setVisibility(View.VISIBLE);
                msgHolder.messageFrame.setVisibility(View.VISIBLE);
                msgHolder.announcementText.setVisibility(View.GONE);

                // These defaults apply when this is the cursor's last row: with a timestamp of 0
                // the gap test below passes for any timestamp above 960000.
                long firstTimestamp = 0;
                String senderId = "";
                if (!cursor.isLast()) {
                    // Peeks at the next cursor row and then steps back; every later read uses the
                    // current row, so moveToPrevious must come before them.
                    cursor.moveToNext();
                    firstTimestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    senderId = cursor.getString(cursor.getColumnIndex("name"));
                    cursor.moveToPrevious();
                }

                long secondTimestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                // Shows a timestamp when this message is more than 16 minutes (960000 ms) from the
                // next row. Example: 10:00:00 and 10:20:00 differ by 1200000 ms, so the stamp is
                // shown; 10:00 and 10:10 differ by 600000 ms, so it is hidden.
                if (Math.abs(secondTimestamp - firstTimestamp) > 16 * 60 * 1000) {
                    msgHolder.timeStamp.setText(UiUtils.formatTimestamp(secondTimestamp));
                    msgHolder.timeStamp.setVisibility(View.VISIBLE);
                    msgHolder.timeStampLayout.setVisibility(View.VISIBLE);
                } else {
                    msgHolder.timeStamp.setVisibility(View.GONE);
                    msgHolder.timeStampLayout.setVisibility(View.GONE);
                }

                String messageContent = cursor.getString(cursor.getColumnIndex("messageContent"));

                // Highlight matches if search has been submitted.
                SpannableStringBuilder messageText = null;
                // A highlighted copy is made only while search is active with a non-empty query;
                // otherwise the plain content is set below.
                if (chatSettings != null) {
                    if (chatSettings.isSearchActive()) {
                        final String query =chatSettings.getSearchedString();
                        if (!TextUtils.isEmpty(query)) {
                            messageText = UiUtils.highlightMatchWithBackground(messageContent, query);
                        }
                    }
                }

                if (messageText != null) {
                    msgHolder.messageText.setText(messageText);
                } else {
                    msgHolder.messageText.setText(messageContent);
                }

                // bubble alignment
                String senderName = cursor.getString(cursor.getColumnIndex("name"));
                // Outgoing messages are recognised by the senderId value "localuser". They align
                // right, use white text on the outgoing bubble and never show a sender name.
                if ((cursor.getString(cursor.getColumnIndex("senderId")).equals("localuser"))) {
                    msgHolder.messageLayout.setGravity(Gravity.RIGHT);
                    // outgoingParams and incomingParams are single instances set on every bubble
                    // TextView, so changing their fields changes all bubbles of that side.
                    msgHolder.messageText.setLayoutParams(outgoingParams);

                    // Changes the frame's existing params and sets them back so the new gravity is
                    // applied; both branches do this because a recycled holder may still be
                    // aligned to the other side.
                    frameParams = (FrameLayout.LayoutParams) msgHolder.messageFrame.getLayoutParams();
                    frameParams.gravity = Gravity.RIGHT;
                    msgHolder.messageFrame.setLayoutParams(frameParams);

                    msgHolder.messageText.setTextColor(Color.WHITE);

                    msgHolder.messageText.setBackgroundResource(DrawableIds.chat_bubble_outgoing);
                    msgHolder.senderName.setVisibility(View.GONE);

                    String status = cursor.getString(cursor.getColumnIndex("deliveryStatus"));

                    // Delivery status drives three views: "new" or "sent" shows only the progress
                    // bar, "failed" shows the error icon and text, and "success", any other value
                    // or null hides all three.
                    if ((status != null && status.equals("new")) |
                            (status != null && status.equals("sent"))) {
                        msgHolder.progressBar.setVisibility(View.VISIBLE);
                        msgHolder.messageStatus.setVisibility(View.GONE);
                        msgHolder.errorText.setVisibility(View.GONE);
                    } else if (status != null && status.equals("failed")) {
                        msgHolder.messageStatus.setVisibility(View.VISIBLE);
                        msgHolder.errorText.setVisibility(View.VISIBLE);
                        msgHolder.progressBar.setVisibility(View.GONE);
                        msgHolder.messageStatus.setImageResource(DrawableIds.ic_message_send_error);
                    } else if (status != null && status.equals("success")) {
                        msgHolder.messageStatus.setVisibility(View.GONE);
                        msgHolder.errorText.setVisibility(View.GONE);
                        msgHolder.progressBar.setVisibility(View.GONE);
                    } else {
                        msgHolder.progressBar.setVisibility(View.GONE);
                        msgHolder.messageStatus.setVisibility(View.GONE);
                        msgHolder.errorText.setVisibility(View.GONE);
                    }
                } else {
                    // Incoming rows never show delivery status, so those three views are hidden
                    // here as well.
                    msgHolder.messageStatus.setVisibility(View.GONE);
                    msgHolder.errorText.setVisibility(View.GONE);
                    msgHolder.progressBar.setVisibility(View.GONE);
                    msgHolder.messageLayout.setGravity(Gravity.LEFT);

                    frameParams = (FrameLayout.LayoutParams) msgHolder.messageFrame.getLayoutParams();
                    frameParams.gravity = Gravity.LEFT;
                    msgHolder.messageFrame.setLayoutParams(frameParams);
                    msgHolder.messageText.setLayoutParams(incomingParams);


                    msgHolder.messageText.setTextColor(Color.BLACK);
                    msgHolder.messageText.setBackgroundResource(DrawableIds.chat_bubble_incoming);

                    String convType = cursor.getString(cursor.getColumnIndex("convType"));

                    /**
                     * Show sender name prefix only for group chat and if previous message not
                     * sent by same participant in the conversation.
                     */
                    if (convType.equals("group")) {
                        // senderId holds the name from the next cursor row, so in a run of
                        // messages from one participant the name appears only on the message whose
                        // following row has a different sender.
                        if (senderName != null && senderName.equals(senderId)) {
                            msgHolder.senderName.setVisibility(View.GONE);
                        } else {
                            msgHolder.senderName.setText(senderName);
                            msgHolder.senderName.setVisibility(View.VISIBLE);
                        }
                    } else {
                        /**
                         * Hide sender prefix for one to one conversations
                         */
                        msgHolder.senderName.setVisibility(View.GONE);
                    }
                }
                // Set for every non-event row, undoing an event row's GONE on a recycled holder.
                msgHolder.messageText.setVisibility(View.VISIBLE);
                /**
                 * Parse links in chat if search is enabled.
                 */
                if (chatSettings != null) {
                    // Link parsing runs only while search is active, after the highlighted or
                    // plain text has been set.
                    if (chatSettings.isSearchActive()) {
                        UiUtils.linkifyUrls(msgHolder.messageText, chatSettings.getActivity());
                    }
                }
            }
        }
    }

    /**
     * Clears focus from the last-created message holder's text and rebinds every row; does nothing
     * when that holder is a load-more row or none exists yet.
     */
    public void refreshCurrentItem() {
        if (currentHolder instanceof MessageViewHolder) {
            ((MessageViewHolder) currentHolder).messageText.clearFocus();
            notifyDataSetChanged();
        }
    }
}
