/*
 * Dialog fragment for choosing a presence status. It reads the current status name from the
 * CURRENT_PRESENCE argument and preselects the matching row through a name-to-index map. On Update
 * it maps the checked row back to a name through the reverse map and sends it to
 * NetworkHelperService as EVENT_UPDATE_PRESENCE. Both maps require the presence_options array to
 * list Online, Busy, Away and Offline in that order.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;

import java.util.HashMap;
import java.util.Map;

public class PresenceDialog extends DialogFragment {
	String currentPresence;

	private Map<String, Integer> presenceByName = new HashMap<String, Integer>();
	Map<Integer, String> presenceNames;

	public PresenceDialog() {
		super();

		presenceByName.put("Online", 0);
		presenceByName.put("Busy", 1);
		presenceByName.put("Away", 2);
		presenceByName.put("Offline", 3);

		presenceNames = new HashMap<Integer, String>();
		presenceNames.put(0, "Online");
		presenceNames.put(1, "Busy");
		presenceNames.put(2, "Away");
		presenceNames.put(3, "Offline");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Bundle state = getArguments();
		// Arguments must be set before the dialog is created.
		currentPresence = (String) state.get("CURRENT_PRESENCE");

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		int selected = -1;
		if(!TextUtils.isEmpty(currentPresence)){
			// An unknown or empty name leaves selected at -1, so no row is checked; for example,
			// "Away" maps to row 2.
			selected = presenceByName.get(currentPresence)  == null ? -1 : presenceByName.get(currentPresence);
		}
		builder.setTitle(StringIds3.change_status);
		builder.setSingleChoiceItems(PreferenceArrayIds.presence_options, selected, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {}
		});
		builder.setPositiveButton(StringIds3.update, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// Position -1 means no row is checked; it has no map entry, so newPresence is null
				// in that case.
				final int selectedPossition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
				String newPresence = presenceNames.get(selectedPossition);

				Bundle bundle = new Bundle();
				bundle.putString("NEW_PRESENCE", newPresence);
				BroadcastSender.startService("EVENT_UPDATE_PRESENCE", bundle,
						NetworkHelperService.class);
			}

		});

		builder.setNegativeButton(StringIds3.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// Only dismisses the dialog; no presence change is sent.
				PresenceDialog.this.dismiss();
			}
		});
		return builder.create();
	}
}
