package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder for a contact row in the groups list
 */
public class ContactViewHolder2 {
    /**
     * Filled in newChildView and read back through the view tag.
     */
    public TextView name;
    public ImageView image;
    public ImageView initialImage;
    public ImageView presenceIcon;
    public TextView chatId;
}
