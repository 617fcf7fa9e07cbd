package unnamed;

import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrenex.maas360.android.securechat.ui.activities.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Cursor-backed list of conversations. It tracks two things: a multi-selection of ids for the
 * contextual action menu, and the single opened conversation kept in selectedConvId for
 * highlighting.
 */
public class ConversationListAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

	/**
	 * Key is used to keep track of item click related selections.
	 */
	long selectedConvId = 0;

    /**
     * Debug Tag
     */
    private static final String TAG = ConversationListAdapter.class.getSimpleName();

    /**
     * Reference to comunicate locally with user action
     */
    ConversationListener listener = null;

    /**
     * List of selected conversation id's.
     * Key is used to highlight selected ones when notifyDataSet gets called.
     */
    private ArrayList<Long> selectedIds;

    /**
     * Null until selection mode starts, and set back to null in
     * ActionModeCallback.onDestroyActionMode. toggleSelection and the delete dialog call finish()
     * on it without a null check.
     */
    ActionMode actionMode;
    public ActionModeCallback actionModeCallback = new ActionModeCallback(this);
    /**
     * Decides whether a row tap toggles selection or opens the conversation.
     */
    boolean inActionMode = false;
    /**
     * May be null; every use of it is null-checked.
     */
    ConversationListFragment chatOptions;

	/**
	 *
	 * @param context
	 */
	public ConversationListAdapter(final Context context, ConversationListener listener, ConversationListFragment chatOptions) {
		// Starts without a cursor, so no row is bound until the base class receives one.
		this(context, null, listener, chatOptions);
	}

    /**
     * Constructor.
     *
     * @param context
     * Activity context
     * @param c
     * Cursor for the chats
     * @param listener a listener used to communicate back status to parent
     */
    public ConversationListAdapter(final Context context,
                                   final Cursor c, ConversationListener listener,
                                   ConversationListFragment chatOptions) {
    	super(context, c);
    	this.listener = listener;
    	selectedIds = new ArrayList<Long>();
        this.chatOptions = chatOptions;
    }


    public void setActionMode(ActionMode actionMode) {
    	this.actionMode = actionMode;
    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	/**
	 * Inflates a conversation list item and wraps it in a view holder.
	 */
	public ConversationViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.conversation_list_view_item, parent, false);
		return new ConversationViewHolder(this, v);
	}


	/*(non-Javadoc)
	 * @see unnamed.CursorRecyclerAdapter#bindItem(android.support.v7.widget.RecyclerView.ViewHolder, int, android.database.Cursor)
	 */
	@Override
	protected void bindView(RecyclerView.ViewHolder holder, int position, Cursor cursor) {
		bindConversation((ConversationViewHolder) holder, position, cursor);
	}


	/**
	 * Update a conversation display at a particular position
	 *
	 * @param holder The view holder
	 * @param position The position in the list
	 * @param cursor Contains the conversation data
	 */
	protected void bindConversation(final ConversationViewHolder holder, int position, final Cursor cursor) {
		// Read first because both highlight checks below compare against it.
		holder.conversationId = cursor.getLong(cursor.getColumnIndex("_id"));

		// check if item is selected
		if (selectedIds.contains(holder.conversationId)) {
			// contains() boxes the long into a Long, so the match is by value.
			holder.itemLayout.setBackgroundColor(getContext().getResources().getColor(
                    ColorResourceIds.action_mode_selected_item));
			holder.itemLayout.setSelected(true);
            holder.tickMarkImage.setVisibility(View.VISIBLE);
            holder.tickMarkImage.setImageDrawable(new InitialsDrawable(getContext(), null,null));
		} else {
			// Both branches set background, selected state and tick visibility, because a recycled
			// holder keeps the previous row's state.
			holder.itemLayout.setSelected(false);
			holder.itemLayout.setBackgroundColor(getContext().getResources().getColor(
                    ColorResourceIds.WHITE));
            holder.tickMarkImage.setVisibility(View.GONE);
		}

		// The opened conversation is highlighted even when it is not in the multi-selection. This
		// runs after the white reset so that it overrides it. No tick mark is shown for this case.
		if (selectedConvId == holder.conversationId){
			holder.itemLayout.setBackgroundColor(getContext().getResources().getColor(
                    ColorResourceIds.action_mode_selected_item));
			holder.itemLayout.setSelected(true);
		}

        holder.latestServerConvId = cursor.getString(cursor.getColumnIndex("latestServerConvId"));

        holder.topic = cursor.getString(cursor.getColumnIndex("topic"));
        holder. partId = cursor.getString(cursor.getColumnIndex("partId"));

		// Zero or a negative count hides the badge and uses the normal typeface and grey name.
		int unreadMsgCount = cursor.getInt(cursor.getColumnIndex("unreadMsgCount"));

		if (unreadMsgCount > 0) {
			// show the unread msg count on conversation list item
			holder.unreadCount.setVisibility(View.VISIBLE);
			holder.unreadCount.setText(String.valueOf(unreadMsgCount));
			holder.senderNames.setTypeface(Typeface.DEFAULT_BOLD);
			holder.senderNames.setTextColor(getContext().getResources().getColor(
                    ColorResourceIds.BLACK));
		} else {
			holder.unreadCount.setVisibility(View.GONE);
			holder.senderNames.setTypeface(Typeface.DEFAULT);
			holder.senderNames.setTextColor(getContext().getResources().getColor(
                    ColorResourceIds.DARK_GREY));
		}

		// set last updated time of the conversation
		long lastUpdateTime = cursor.getLong(cursor.getColumnIndex("lastUpdateTime"));
		// Relative text such as "5 minutes ago", computed from the stored millisecond time.
		holder.lastUpdateTime.setText(DateUtils.getRelativeTimeSpanString(getContext(), lastUpdateTime));

		// set last message for the conversation
		String lastMsg = cursor.getString(cursor.getColumnIndex("latestMsg"));
        // The "group" type controls the sender prefix, the presence icon and the avatar below.
        String type = cursor.getString(cursor.getColumnIndex("type"));
		// check for removed user flag in the conversation
		if ( lastMsg.equals("inviteAcceptedElsewhere")| lastMsg.equals("missedConversation") ) {
			// These two marker values are rendered as system text rather than as the message.
			// lastMsg must not be null, since equals is called on it.
			SpannableStringBuilder ss = UiUtils.systemMessage(lastMsg, null);
			holder.lastMessage.setText(ss);
		} else {
            // In groups the text becomes "Name: hello" only when the sender id resolves to a
            // contact; otherwise the raw text is shown.
            if ("group".equals(type)) {
                String id =  cursor.getString(cursor.getColumnIndex("latestMsgSenderId"));
                if (!TextUtils.isEmpty(id)) {
                    Contact2 cont = Contact2.findByChatUserId(id);
                    if (cont != null) {
                        lastMsg = cont.getName() + ": " + lastMsg;
                    }
                }
            }
            SpannableStringBuilder lastMsg1 = null;
            // Highlighting applies only when search is active and has non-empty text; otherwise
            // the plain string is set.
            if (this.chatOptions != null && this.chatOptions.isSearchActive() && this.chatOptions.hasSearchText()) {
                final String query = this.chatOptions.getSearchText();
                if (!TextUtils.isEmpty(query)) {
                    lastMsg1 = UiUtils.highlightMatch(lastMsg, query);
                }
            }

			if (lastMsg1 != null) {
				holder.lastMessage.setText(lastMsg1);
			} else {
				holder.lastMessage.setText(lastMsg);
			}
		}
        // -1 means no icon. Group rows keep -1.
        int presenceDrawable = -1;
        if ("group".equals(type)) {
            holder.presenceImage.setVisibility(View.GONE);
        } else {
            String presence = cursor.getString(cursor.getColumnIndex("presence"));
            presenceDrawable = UiUtils.presenceIcon(presence, false);
            if (presenceDrawable != -1) {
                holder.presenceImage.setVisibility(View.VISIBLE);
                holder.presenceImage.setImageResource(presenceDrawable);
            } else {
                holder.presenceImage.setVisibility(View.GONE);
            }
        }
        // Stored so the holder records which icon, if any, is shown.
        holder.presenceResId = presenceDrawable;
		// Set the sender name
		holder.senderNames.setText(cursor.getString(cursor.getColumnIndex("topic")));

        // The initials drawable reads senderNames, so the sender name must be set before this
        // block.
        if (!UiUtils.isUnsupported()) {
            holder.senderImage.setVisibility(View.GONE);
            holder.senderInitialImage.setVisibility(View.VISIBLE);
            // For group chat use a group icon.
            if ("group".equals(type)) {
                holder.senderInitialImage.setImageResource(DrawableIds.ic_group_chat);
            } else {
                holder.senderInitialImage.setImageDrawable(new InitialsDrawable(getContext(),
                        holder.senderNames.getText().toString(), "oneOnOne"));
            }
        } else {
            holder.senderImage.setVisibility(View.VISIBLE);
            holder.senderInitialImage.setVisibility(View.GONE);
        }
	}


	/**
     * Update the title of the action mode
     */
    public void updateActionModeTitle() {
    	// The selected count fills the title's format argument.
    	String title = getContext().getResources().getString(
                StringIds3.conv_list_view_cab_title, getSelectedCount());
       // Before selection mode starts, the title is built but not applied.
       if (actionMode != null)
    	   actionMode.setTitle(title);
    }

	/**
	 * @return the selectedConvId
	 */
	public long getSelectedConvId() {
		return selectedConvId;
	}

	/**
	 * @param selectedConvId
	 *            the selectedConvId to set
	 */
	public void setSelectedConvId(final long selectedConvId) {
		// Every row is rebound so that both the old and the new highlight update.
		this.selectedConvId = selectedConvId;

		notifyDataSetChanged();
	}


	public boolean isInActionMode() {
		return inActionMode;
	}

	public void setInActionMode(boolean v) {
		inActionMode = v;
	}

    /**
     * Toggle the selection state of an item.
     *
     * If the item was the last one in the selection and is unselected, the
     * selection is stopped. Note that the selection must already be started
     * (actionMode must not be null) if need to be started.
     *
     * @param id
     *            the conversationId of item to toggle the selection state
     */
    public void toggleSelection(final Long id) {
    	// id is a Long, so remove(Object) runs and removes by value, not by index.
    	if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
        	selectedIds.add(id);
        }

        // If item is the last one, stop the selection.
        if (getSelectedCount() == 0) {
        	// When the last id is deselected, actionMode must already be set.
        	actionMode.finish();
            inActionMode = false;
        }
        // Update UI
        notifyDataSetChanged();
    }

    /**
     * Clear the user selection. Note that this won't stop the action mode from
     * showing up. Ie. This should only be called if the action is finished.
     */
    public void clearSelection() {
    	// Does not finish the action mode.
    	selectedIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Return the selected conversations count.
     * @return the count of the current selection
     */
    public int getSelectedCount() {
        return selectedIds.size();
    }

    /**
    *
    * Return the List of the selected chats.
    *
    * @return The selected list
    */
	public List<Long> getSelectedIds() {
		// Returns the live list, not a copy; changes by callers alter the selection.
		return selectedIds;
	}


	/**
	 * Appends each id as given, with no duplicate check and no row refresh.
	 */
	public void addSelectedIds(long[] selectIds) {
		for (int i = 0; i < selectIds.length; i++) {
			selectedIds.add(selectIds[i]);
		}
	}

	/**
	 * A snapshot copy, so later changes to the selection do not alter what the dialog or the
	 * background task acts on.
	 */
	private long[] getSelectedIdArray() {
		int numSelectedIds = getSelectedIds().size();
		long[] selIds = new long[numSelectedIds];
		for (int i = 0; i < numSelectedIds; i++) {
			selIds[i] = getSelectedIds().get(i);
		}
		return selIds;
	}

	final void deleteSelected() {
		try {
			// Shadows the field. The click listener below captures this array.
			final long[] selectedIds = getSelectedIdArray();
			if (selectedIds != null && selectedIds.length > 0) {

				final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						getContext());
				alertDialogBuilder
						.setTitle(StringIds3.delete_confirmation_heading);
				// The count picks the plural form and also fills the format argument.
				alertDialogBuilder
						.setMessage(
								getContext()
										.getResources()
										.getQuantityString(
												StringIds2.delete_confirmation_text,
												selectedIds.length,
                                                selectedIds.length));

				alertDialogBuilder.setPositiveButton(
						getContext().getResources().getString(
                                StringIds3.conv_list_view_delete_action),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									int id) {
								// Delete Conversations
								final ConversationStore dbHelper = ChatDatabaseHelperFactory
										.createDatabaseHelper();
								dbHelper.removeThreads(selectedIds);
								// clear the selection

                                if (UiUtils.isTwoPane(getContext())) {
                                    // When the opened conversation was among those deleted, the
                                    // right pane and navigation reset to 0 and the notification
                                    // controller to -1.
                                    if (isCurrentSelected()) {
                                        listener.onSelectionCleared();
                                        ((ChatActivity) getContext())
                                                .setLocalConversationId(0l);
                                        ((ChatActivity) getContext())
                                                .getChatScreen()
                                                .refreshConversation(0l);
                                        ((ChatActivity) getContext())
                                                .getChatScreen();
                                        ChatNavigationController
                                                .setSelectedConversationId(0l);
                                        NotificationController.getInstance()
                                                .setActiveConversationId(-1l);
                                    }
                                    ((ChatActivity) getContext())
                                            .loadUserIdentity();
                                }
								// The action mode must still be set when the user confirms.
								actionMode.finish();
								inActionMode = false;
							}

						});
				alertDialogBuilder.setNegativeButton(
						getContext().getResources().getString(
								StringIds3.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Cancel also ends selection mode.
								actionMode.finish();
							}
						});
				alertDialogBuilder.create().show();
			}
		} catch (Exception e) {
			// Any failure while building the dialog is logged and swallowed. No dialog appears and
			// selection mode stays open.
			FileLogger.error(TAG,
					e , "Exception while showing dialog");
		}
	}

	final boolean isCurrentSelected() {
		// Checks the single opened conversation against the multi-selection.
		return selectedIds.contains(Long.valueOf(selectedConvId));
	}

	final void markSelectedRead() {
		final long[] selectedIds = getSelectedIdArray();
		if (selectedIds != null && selectedIds.length > 0) {
			// Runs on a background thread with the snapshot, because the caller finishes selection
			// mode right away and that clears the live list.
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					ChatMessage.markReadBatch(selectedIds);
                    for (long id: selectedIds)
                        NotificationController.getInstance().clearChatNotification(id);
				}

			});
		}
	}

}
