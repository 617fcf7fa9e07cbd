/*
 * Lets the user pick which groups a contact belongs to, then sends add and remove requests for the
 * difference from the stored memberships. show keeps the calling activity in a static field and
 * packs labels, hidden values and preselected values into the arguments. If there are no entries,
 * it switches to a message-only dialog instead. onCreateDialog rebuilds the checked state from the
 * arguments and writes it back on each click. The OK button turns checked positions into values
 * and updates memberships through the map given to setGroupNames.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;
import com.zalrenex.maas360.android.securechat.ui.activities.AddContactActivity;
import com.zalrenex.maas360.android.securechat.ui.activities.MyGroupsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupsDialogFragment extends DialogFragment {
  /**
   * Static, so show and the OK handler use the last activity passed to show, whichever instance is
   * running.
   */
  static Activity activity;
  Contact2 contact;
  /**
   * Maps each choice value to the group id sent in add requests; it is shared by all instances and
   * set only through setGroupNames.
   */
  static HashMap<String, String> groupNamesById;
  /**
   * Leaves contact null; when the framework recreates the dialog, onCreateDialog restores it from
   * the saved chat id.
   */
  public GroupsDialogFragment(){
    
  }
  
  public GroupsDialogFragment(Contact2 contact){
    this.contact = contact;
  }

  /**
   * Factory method to build a Multi-Choice Dialog Fragment. All choice-arrays
   * must be of equal length.
   * 
   * @param activity
   *          - Source request activity.
   * @param title
   *          - Title of the dialog.
   * @param choiceValues
   *          - Hidden unique values.
   * @param choiceEntries
   *          - User-friendly labels for entries.
   * @param selectedValues
   *          - Values that are selected.
   */
  public static void show(Activity activity, String title, String choiceEntries[],
      String choiceValues[], String selectedValues[], Contact2 contact) {
    Bundle args = new Bundle();
    args.putStringArray(KEY_CHOICE_ENTRIES, choiceEntries);
    args.putStringArray(KEY_CHOICE_VALUES, choiceValues);
    args.putStringArray(KEY_SELECTED_VALUES, selectedValues);
    GroupsDialogFragment.activity = activity;
    // Null or empty entries select the no-groups dialog and replace the caller's title with the
    // no-groups string, which that dialog shows as its message.
    if(choiceEntries != null && choiceEntries.length != 0) {
      // The type is stored as an ordinal and read back through DialogType.values(), so reordering
      // the enum changes what saved arguments mean.
      args.putInt(KEY_TYPE, DialogType.TYPE_MULTI_CHOICE.ordinal());
    } else {
      title = GroupsDialogFragment.activity.getResources().getString(StringIds.no_groups_dialog_title);
      args.putInt(KEY_TYPE, DialogType.TYPE_NO_GROUPS.ordinal());
    }
    
    showDialog(GroupsDialogFragment.activity, title, args, contact);
  }

  /**
   * Build the dialog fragment and show it.
   */
  private static void showDialog(Activity activity, String title, Bundle state, Contact2 contact) {
    GroupsDialogFragment dlg = new GroupsDialogFragment(contact);
    state.putString(KEY_TITLE, title);
    dlg.setArguments(state);
    dlg.show(activity.getFragmentManager(), TAG);
  }

  protected static final String TAG = "GroupsDialog";
  private static final String KEY_SELECTED_VALUE_INDEXES = "KEY_SELECTED_VALUE_INDEXES";
  private static final String KEY_TITLE = "KEY_TITLE";
  private static final String KEY_TYPE = "KEY_TYPE";
  private static final String KEY_CHOICE_ENTRIES = "KEY_CHOICE_ENTRIES";
  private static final String KEY_CHOICE_VALUES = "KEY_CHOICE_VALUES";
  /**
   * Saved-state key for the contact's chat user id; only the id is saved, not the contact itself.
   */
  private static final String CONTACT_CHAT_ID = "CONTACT_CHAT_ID";
  private static final String KEY_SELECTED_VALUES = "KEY_SELECTED_VALUES";

  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    if(contact != null) {
      state.putString(CONTACT_CHAT_ID, contact.getChatUserId());
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Bundle args = getArguments();
    String title = args.getString(KEY_TITLE);
    DialogType type = DialogType.values()[args.getInt(KEY_TYPE)];
    if(savedInstanceState != null) {
      // After recreation the contact is looked up again by the chat user id saved in
      // onSaveInstanceState.
      contact = Contact2.findByChatUserId(savedInstanceState.getString(CONTACT_CHAT_ID));
    }
    switch (type) {
      case TYPE_MULTI_CHOICE:
        final String[] choices = args.getStringArray(KEY_CHOICE_ENTRIES);
        final String[] choiceValues = args.getStringArray(KEY_CHOICE_VALUES);
        boolean[] checkedValues;
        // Checked flags are computed from the selected values only once. Later calls, including
        // after recreation, reuse the stored array so the user's clicks survive.
        if (args.containsKey(KEY_SELECTED_VALUE_INDEXES)) {
          checkedValues = args.getBooleanArray(KEY_SELECTED_VALUE_INDEXES);
        } else {
          checkedValues = buildSelection(choiceValues, args
              .getStringArray(KEY_SELECTED_VALUES));
          args.putBooleanArray(KEY_SELECTED_VALUE_INDEXES, checkedValues);
        }
        final boolean[] finalCheckedValues = checkedValues;
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMultiChoiceItems(choices, finalCheckedValues,
            new DialogInterface.OnMultiChoiceClickListener() {
  
              @Override
              public void onClick(DialogInterface dialog, int which,
                  boolean isChecked) {
                // This array backs both the list and the OK handler; putting it back into args
                // keeps the latest state for a recreated dialog.
                finalCheckedValues[which] = isChecked;
                args.putBooleanArray(KEY_SELECTED_VALUE_INDEXES, finalCheckedValues);
              }
            });
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            List<String> selectedItems = new ArrayList<String>();
            // Turns checked positions back into hidden values; for example, values {"3","7","9"}
            // with checks {true,false,true} give ["3","9"].
            for (int i = 0; i < finalCheckedValues.length; i++) {
              if (finalCheckedValues[i]) {
                selectedItems.add(choiceValues[i]);
              }
            }
            // Every selected value must parse as an integer, otherwise Integer.valueOf throws
            // NumberFormatException here.
            parseSelectedIds(selectedItems.toArray(new String[selectedItems
                .size()]));
            updateGroupMembership(selectedItems);
            // When opened from the add-contact screen, that screen is finished and the groups
            // screen is flagged to show progress when it starts.
            if(activity instanceof AddContactActivity) {
              MyGroupsActivity.showProgressOnStart = true;
              activity.finish();
            }
            Bundle b = new Bundle();
            b.putBoolean("SHOW_PROGRESS", true);
            BroadcastSender.sendLocalBroadcast("SHOW_PROGRESS_ACTION", b);
          }
        };
        builder.setPositiveButton(android.R.string.ok, okListener);
        dialog = builder.create();
        return dialog;
      case TYPE_NO_GROUPS:
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setMessage(title);
        return b.create();
    }
    return super.onCreateDialog(savedInstanceState);
  }

  /**
   * Builds one checked flag per choice. Selected values that are not among the choices are
   * ignored, and with duplicate choice values only the first match gets checked.
   */
  private boolean[] buildSelection(String[] choiceValues, String[] values) {
    boolean[] valueIndexes = new boolean[choiceValues.length];
    for (int i = 0; i < values.length; i++) {
      int index = indexOfValue(choiceValues, values[i]);
      if (index != -1) {
        valueIndexes[index] = true;
      }
    }
    return valueIndexes;
  }

  /**
   * Linear scan returning the first position equal to string, or -1; string must not be null.
   */
  private int indexOfValue(String[] choiceValues, String string) {
    int index = -1;
    for (int i = 0; i < choiceValues.length; i++) {
      if (string.equals(choiceValues[i])) {
        index = i;
        break;
      }
    }
    return index;
  }

  protected void parseSelectedIds(String[] selection) {
    if (selection.length != 0) {
      int[] selected = new int[selection.length];
      for (int i = 0; i < selection.length; i++) {
        selected[i] = Integer.valueOf(selection[i]);
      }
    }
  }
  
  /**
   * Works as a set difference. For example, if the stored groups are {A,B} and the checked ids map
   * to {B,C}, one add request goes out for C and one remove request for A, and B is untouched. If
   * groupNamesById is null, nothing counts as checked, so every stored group is removed.
   */
  private void updateGroupMembership(List<String> groups) {
    List<String> groupsToBeAdded = new ArrayList<String>();
    List<String> groupsChecked = new ArrayList<String>();
    if(groupNamesById != null) {
      for (String groupId : groups) {
        groupsToBeAdded.add(groupNamesById.get(groupId));
        groupsChecked.add(groupNamesById.get(groupId));
      }
    }
    
    String where = "contactChatId=?";
    // Stored memberships are queried by the lower-cased chat id.
    String[] selectionArgs = { ChatPolicyHelper.toLowerCaseSafe(contact.getChatUserId()) };
    List<String> groupsToBeDeleted = ContactGroup.queryGroupIds(where, selectionArgs, null);
    // What remains is the checked groups not already stored.
    groupsToBeAdded.removeAll(groupsToBeDeleted);
    for (String groupId : groupsToBeAdded) {
      Bundle bundle = new Bundle();
      bundle.putString("groupid", groupId);
      bundle.putString("contactId", contact.getChatUserId());
      bundle.putString("contactPresence", contact.getPresence());
      BroadcastSender.startService("EVENT_ADD_CONTACT", bundle, NetworkHelperService.class);
    }
    // Dropping every checked group leaves only the stored groups the user unchecked.
    groupsToBeDeleted.removeAll(groupsChecked);
    for (String groupId : groupsToBeDeleted) {
      Bundle bundle = new Bundle();
      bundle.putString("groupid", groupId);
      bundle.putString("contactId", contact.getChatUserId());
      BroadcastSender.startService("EVENT_REMOVE_CONTACT_FROM_GROUP", bundle, NetworkHelperService.class);
    }
    
  }
  
  public static void setGroupNames(HashMap<String, String> groupNamesById) {
    GroupsDialogFragment.groupNamesById = groupNamesById;
  }

}
