/*
 * Caches the views of one chat message row, looking each up once when the holder is built.
 * ChatAdapter.bindView can then switch them between an event announcement and a chat bubble with
 * timestamp, sender name and delivery status without repeated lookups.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Show the Messages
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {
    final ChatAdapter adapter;
    TextView senderName;
    TextView messageText;
    ProgressBar progressBar;
    TextView timeStamp;
    LinearLayout messageLayout;
    LinearLayout timeStampLayout;
    TextView announcementText;
    TextView errorText;
    ImageView messageStatus;
    /**
     * Frame around the bubble; bindView changes its layout gravity to push the bubble right for
     * outgoing messages and left for incoming ones.
     */
    FrameLayout messageFrame;

    public MessageViewHolder(ChatAdapter adapter, View v) {
        super(v);
        this.adapter = adapter;
        messageFrame = (FrameLayout) v.findViewById(ViewIds.message_framelayout);
        senderName = (TextView) v.findViewById(ViewIds.senderName);
        messageText = (TextView) v.findViewById(ViewIds.chatbubble_textView);
        timeStamp = (TextView) v.findViewById(ViewIds.timeStamp);
        timeStampLayout = (LinearLayout) v.findViewById(ViewIds.timeStampLayout);
        messageLayout = (LinearLayout) v.findViewById(ViewIds.message_layout);
        messageStatus = (ImageView) v.findViewById(ViewIds.messageStatus);
        announcementText = (TextView) v.findViewById(ViewIds.announcement_message);
        progressBar = (ProgressBar) v.findViewById(ViewIds.progressMarker);
        errorText = (TextView) v.findViewById(ViewIds.error_message);
    }
}
