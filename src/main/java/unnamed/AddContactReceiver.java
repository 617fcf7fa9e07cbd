/*
 * Shows a short toast with the outcome of a contact change. It reacts only to
 * CONTACT_MODIFIED_ACTION broadcasts that carry a BUNDLE_DATA bundle. On success the toast names
 * the contact; otherwise it shows a generic failure message. Strings and the application context
 * come from the activity passed at construction.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zalrenex.maas360.android.securechat.ui.activities.AddContactActivity;

public class AddContactReceiver extends BroadcastReceiver {

  final AddContactActivity activity;

  public AddContactReceiver(AddContactActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent == null) {
      return;
    }

    Bundle bundle = intent.getBundleExtra("BUNDLE_DATA");
    if (!"CONTACT_MODIFIED_ACTION".equals(intent.getAction())
        || bundle == null) {
      return;
    }

    // Any status other than EVENT_SUCCESSFUL falls through to the failure toast.
    if (bundle.getString("EVENT_STATUS").equals("EVENT_SUCCESSFUL")) {
      String contactName = bundle.getString("contactName");
      Toast.makeText(activity.getApplication(),
          activity.getString(StringIds.toast_text_contact_added,
              contactName), Toast.LENGTH_SHORT).show();
    }
    else {
      Toast.makeText(activity.getApplication(),
          StringIds.toast_text_contact_action_failed, Toast.LENGTH_SHORT)
          .show();
    }
  }
}
