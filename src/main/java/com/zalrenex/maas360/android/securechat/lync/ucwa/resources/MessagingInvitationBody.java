package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a message to be sent using the UCWA Messaging Invitation
 */
public class MessagingInvitationBody {

    /**
     * Instantiates a new Messaging invitation body.
     */
    public MessagingInvitationBody() {
        // The id is the current time in milliseconds as text, so two bodies created in the same
        // millisecond share an id. This constructor leaves to, subject, sessionContext and links
        // null.
        this.operationId = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Instantiates a new Messaging invitation body.
     *
     * @param to          the to
     * @param subject     the subject
     * @param data        the data
     * @param charset     the char set
     * @param contentType the data type
     */
    public MessagingInvitationBody(String to, String subject, String data, String charset, String contentType) {
        this.subject = subject;
        this.to = to;

        links = new MessageContainer(data, charset, contentType);
        this.operationId = String.valueOf(System.currentTimeMillis());
        // sessionContext is set to the same string as operationId.
        this.sessionContext = operationId;
    }

    String sessionContext;
    /**
     * The To.
     */
    String to;
    /**
     * The Operation id.
     */
    String operationId;
    /**
     * The Subject.
     */
    String subject;
    /**
     * The Links.
     */
    @SerializedName("_links")
    MessageContainer links;

    /**
     * The type Message container.
     */
    public class MessageContainer {
        /**
         * Instantiates a new Message container.
         *
         * @param data        the data
         * @param charset     the char set
         * @param contentType the data type
         */
        MessageContainer(String data, String charset, String contentType) {
            // Builds the string in the form Message.getMessageContent parses. For example,
            // "data:text/plain" with "charset=utf-8" and "Hi%20there" gives
            // "data:text/plain;charset=utf-8,Hi%20there".
            message = new Href();
            StringBuffer dataStr = new StringBuffer();
            if (Message.DATA_TYPE_TEXT_PLAIN.equals(contentType)) {
                dataStr.append(contentType).append(";");
            }

            // With any other contentType or charset, the prefix or comma is left out, and the
            // parser returns an empty string for the result.
            if (Message.CHAR_SET_UTF8.equals(charset)) {
                dataStr.append(charset).append(",");
            } else if (Message.CHAR_SET_BASE64.equals(charset)) {
                // Data is encoded from its default-charset bytes, and null data throws here.
                // Base64.DEFAULT wraps long output with line breaks.
                dataStr.append(charset).append(",");
                // Encode the data if text is base64
                data = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
            }

            // For utf-8, data is appended unchanged; it must already be URL-encoded for the
            // parser's URLDecoder step to return the original text.
            dataStr.append(data);
            message.setHref(dataStr.toString());
        }

        /**
         * The Message.
         */
        Href message;

    }
}
