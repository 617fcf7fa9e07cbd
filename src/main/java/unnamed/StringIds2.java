package unnamed;

/**
 * Holds string resource IDs
 *
 */
public final class StringIds2 {

    /**
     * Message to show in confirmation dialog on deletion of chats.
     */
    public final static int delete_confirmation_text = 2131230720;
    
    /**
     * Message to show that a particular conversation contains desired number of messages
     */
    public final static int  number_of_messages_in_conversation = 2131230721;
 
    /**
     * Message to show that a particular Group contains desired number of messages
     */
    public final static int number_of_messages_in_group = 2131230722;
    
    /**
     * Ends the consecutive run 2131230720 to 2131230723 that starts at delete_confirmation_text;
     * all four values are distinct.
     */
    public final static int number_of_participants = 2131230723;
}
