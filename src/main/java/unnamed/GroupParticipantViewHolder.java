/*
 * Holds the views of one participant row, which also serves as a section header:
 * ParticipantsAdapter shows either sectionHeader or itemLayout. The status button's click reads
 * the chat id and name currently displayed, so it acts on the row last bound, and asks the adapter
 * to open the add-to-groups dialog.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

public class GroupParticipantViewHolder extends RecyclerView.ViewHolder  {
    final ParticipantsAdapter adapter;
    RoundedImageView image;
    ImageView initialImage;
    ImageView presenceIcon;
    TextView nameText;
    TextView chatIdText;
    ImageView statusButton;
    View borderLine;
    TextView sectionHeader;
    LinearLayout itemLayout;

    public GroupParticipantViewHolder(final ParticipantsAdapter adapter, final View view) {
        super(view);
        this.adapter = adapter;
        this.image = (RoundedImageView)view.findViewById(ViewIds.participant_image);
        this.initialImage = (ImageView)view.findViewById(ViewIds.participant_initial_image);
        this.presenceIcon = (ImageView) view.findViewById(ViewIds.participant_presence);
        this.nameText = (TextView) view.findViewById(ViewIds.participant_name);
        this.chatIdText = (TextView) view.findViewById(ViewIds.participant_chatId);
        this.statusButton = (ImageView) view.findViewById(ViewIds.participant_status);
        this.borderLine = view.findViewById(ViewIds.border_line);
        this.sectionHeader = (TextView) view.findViewById(ViewIds.section_header);
        this.itemLayout = (LinearLayout) view.findViewById(ViewIds.participant_item_layout);
        // One listener is set per holder, when the holder is created, not at bind time.
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog gets the chat id as displayed, after bindParticipant has passed it
                // through UiUtils.cleanText.
                if(chatIdText.getText() != null && nameText.getText() != null) {
                    adapter.showAddToGroupsDialog(chatIdText.getText().toString(), nameText.getText().toString());
                }
            }
        });
    }
}
