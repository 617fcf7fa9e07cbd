/*
 * Case-insensitive regular expressions for conversation, participant and people paths and for
 * "/Date(...)/" JSON dates, each capturing its identifier or value in group 1.
 */
package unnamed;

import java.util.regex.Pattern;

public interface ConversationPatterns {

    /**
     * The greedy capture takes everything after "conversations/", so
     * "communication/conversations/abc/messaging" gives "abc/messaging".
     */
    Pattern CONVERSATION_PATTERN = Pattern.compile("communication/conversations/(.*)", Pattern.CASE_INSENSITIVE);

    Pattern CONVERSATION_MESSAGING_PATTERN = Pattern.compile("communication/conversations/(.*)/messaging.*", Pattern.CASE_INSENSITIVE);

    Pattern PARTICIPANT_PATTERN = Pattern.compile("/participants/(.*)", Pattern.CASE_INSENSITIVE);

    Pattern PEOPLE_PATTERN = Pattern.compile("/people/(.*)", Pattern.CASE_INSENSITIVE);

    Pattern CONVERSATION_PARTICIPANTS_PATTERN = Pattern.compile("communication/conversations/(.*)/participants.*", Pattern.CASE_INSENSITIVE);

    Pattern PEOPLE_ALTERNATE_PATTERN = Pattern.compile("/people/(.*)", Pattern.CASE_INSENSITIVE);

    Pattern DATE_JSON_PATTERN = Pattern.compile("\\/Date\\((.*)\\)\\/", Pattern.CASE_INSENSITIVE);
}
