/*
 * Drives the contextual action bar for the conversation list by reading and changing state on the
 * owning ConversationListAdapter. Creating the mode inflates the menu and turns off search if it
 * is active. Menu clicks delete the selected conversations or mark them read. Destroying the mode
 * drops the adapter's actionMode reference, resets inActionMode, clears the selection and turns
 * search back on if it reports active.
 */
package unnamed;

import android.support.v7.view.ActionMode;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
* Callback class used for action mode (ie. contextual menu mode) for
* conversation items.
*/
public class ActionModeCallback implements ActionMode.Callback {
    final ConversationListAdapter owner;
    public ActionModeCallback(ConversationListAdapter owner) {
        this.owner = owner;
    }
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        final MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(MenuIds.conversation_list_view_contextual_action_menu, menu);
        onPrepareActionMode(mode, menu);
        if (owner.chatOptions != null){
            if (owner.chatOptions.isSearchActive())
                owner.chatOptions.setSearchEnabled(false);
        }

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false; // No change
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean status = false;
        final int id = item.getItemId();
        // Delete only opens the confirmation dialog, and the dialog's buttons finish the mode, so
        // the mode is not finished here.
        if (id == ViewIds.delete) {
            owner.deleteSelected();
            status = true;
        } else if (id == ViewIds.mark_read){
            owner.markSelectedRead();
            // Mark-read finishes the mode at once, because the marking itself runs later on a
            // background executor.
            mode.finish();
            owner.inActionMode = false;
            status = true;
        }
        return status;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        owner.actionMode = null;
        owner.inActionMode = false;
        owner. clearSelection();
        if (owner.chatOptions != null){
            if (owner.chatOptions.isSearchActive())
                owner.chatOptions.setSearchEnabled(true);
        }

    }
}
