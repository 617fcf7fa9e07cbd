package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

/**
 * Contains the attributes of an embedded resource.
 */
public class ConversationLogTranscriptDetailsEmbeddedResource {
   /**
    * Holds a single transcript rather than an array. It is null when none was set.
    */
   private MessageTranscript messageTranscript;

   public MessageTranscript getMessageTranscript() {
      return messageTranscript;
   }
}
