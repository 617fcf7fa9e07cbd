/*
 * Holds a group row's name and contact-count views; the row keeps it as its tag.
 */
package unnamed;

import android.widget.TextView;

public class GroupViewHolder {
    public TextView nameText;
    public TextView countText;
}
