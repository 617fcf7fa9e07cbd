package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * The whole row is the click target. The image, presence and name views are looked up once here.
 */
public class ContactSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final ContactSearchAdapter2 adapter;
    RoundedImageView image;
    ImageView initialImage;
    ImageView presenceIcon;
    TextView nameText;
    String name;
    String chatId;

    public ContactSearchViewHolder(final ContactSearchAdapter2 adapter, final View view) {
        super(view);
        this.adapter = adapter;
        this.image = (RoundedImageView)view.findViewById(ViewIds.contact_image);
        this.initialImage = (ImageView)view.findViewById(ViewIds.contact_initial_image);
        this.presenceIcon = (ImageView) view.findViewById(ViewIds.presence);
        this.nameText = (TextView) view.findViewById(ViewIds.contact_name);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        // Uses the name and chat id stored at bind time, so a recycled holder acts on its latest
        // row. The order is: select the contact, clear the stored search results, then notify the
        // activity.
        adapter.activity.selectContact(name, chatId);
        ChatDatabaseHelperFactory.createDatabaseHelper().refresh();
        adapter.activity.onContactSelected();
    }
}
