package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shows settings in dialogs
 * Currently, only choice {@link SettingType} is supported
 *
 */
public class SettingChoiceDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle params = getArguments();
		String preference = params.getString("KEY_PREFERENCE");
		String title = params.getString("KEY_TITLE");

		// The type is stored as an ordinal, so reordering the SettingType constants changes which
		// type an existing bundle maps to.
		SettingType type = SettingType.values()[params.getInt("KEY_TYPE")];
		final ChatSettingsFragment fragment = (ChatSettingsFragment) getTargetFragment();

		switch (type) {
		case TYPE_SINGLE_CHOICE:
			final String[] choiceArray = params.getStringArray("KEY_CHOICE_ENTRIES");
			final String[] valuesArray = params.getStringArray("KEY_CHOICE_VALUES");
			final String selectedValue = params.getString("KEY_SELECTED_VALUE");

			// indexOf calls equals on selectedValue, so the selected value must be non-null. When
			// no value matches, the checked item is -1.
			int checkedItem = indexOf(valuesArray, selectedValue);

			// One listener serves both list taps and the OK button. Taps pass the item index, and
			// BUTTON_POSITIVE is a negative constant, so it never equals an item index.
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				// Starts at the stored value, so pressing OK without tapping an item reports the
				// unchanged value.
				String selected = selectedValue;

				public void onClick(DialogInterface dialog, int index) {
					if (index == DialogInterface.BUTTON_POSITIVE) {
						// Update to the selected value
						fragment.onListItemChosen(preference, selected);
					} else {
						// Update the current value
						selected = valuesArray[index];
					}

				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(title);
			builder.setSingleChoiceItems(choiceArray, checkedItem, listener);
			builder.setPositiveButton(android.R.string.ok, listener);
			builder.setNegativeButton(android.R.string.cancel, null);
			return builder.create();
		default:
			return super.onCreateDialog(savedInstanceState);
		}
	}

	/**
	 * Shows a {@link SettingType#TYPE_SINGLE_CHOICE} dialog
	 *
	 * @param fragment
	 *            the fragment to show the dialog against
	 * @param preference
	 *            the preference this dialog edits
	 * @param title
	 *            the title for this dialog
	 * @param choices
	 *            the list of choices to show, these will get shown as the dialog options
	 * @param values
	 *            the list of values for each choice, matched against the selected value.
	 * @param selectedValue
	 *            the current value for this setting.
	 */
	public static void showChoiceDialog(ChatSettingsFragment fragment, String preference, String title,
			String[] choices, String[] values, String selectedValue) {
		Bundle params = new Bundle();
		params.putStringArray("KEY_CHOICE_ENTRIES", choices);
		params.putStringArray("KEY_CHOICE_VALUES", values);
		params.putString("KEY_SELECTED_VALUE", selectedValue);
		params.putInt("KEY_TYPE", SettingType.TYPE_SINGLE_CHOICE.ordinal());
		show(fragment, preference, title, params);
	}

	/**
	 * Linear search that returns the first match, so duplicate values resolve to the lowest index.
	 * Returns -1 when nothing matches.
	 */
	private int indexOf(String[] values, String selectedValue) {
		for (int index = 0; index < values.length; index++) {
			if (selectedValue.equals(values[index])) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Show the dialog against the {@link ChatSettingsFragment}.
	 *
	 * @param fragment
	 *            the fragment to show the dialog against
	 * @param preference
	 *            the preference this dialog edits
	 * @param title
	 *            the title of the dialog
	 * @param params
	 *            the paramaters of the dialog
	 */
	private static void show(ChatSettingsFragment fragment, String preference, String title, Bundle params) {
		// Any exception while building or showing the dialog is logged and swallowed, and no
		// dialog appears.
		try {
			SettingChoiceDialog dialog = new SettingChoiceDialog();
			// Added to the caller's bundle, where c reads them back under the same keys.
			params.putString("KEY_PREFERENCE", preference);
			params.putString("KEY_TITLE", title);
			dialog.setArguments(params);
			dialog.setTargetFragment(fragment, 0);
			dialog.show(fragment.getFragmentManager(), "SettingsDialog");
		} catch (Exception ex) {
			FileLogger.error(ChatSettingsFragment.TAG, ex, "Exception while loading setting selection dialog");
		}
	}
}
