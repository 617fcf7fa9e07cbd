package unnamed;

/**
 * Implemented by the parent to react to conversations being opened or the selection being cleared.
 */
public interface ConversationListener {
    /**
     * Called to notify the parent that a conversation was opened in the UI.
     */
    void onConversationOpened(long convId, String topicId, String participantId, String searchedForText);

    /**
     * Called when the selected conversation is cleared.
     */
    void onSelectionCleared();

    /**
     * Called to report a status change.
     */
    void onStatusChanged(String status, int disableView);
}
