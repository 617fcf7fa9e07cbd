/*
 * Holds three links of a transcript entry, self, contact and me; any link absent from the JSON
 * stays null.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

public class ConversationLogTranscriptDetailsLinks {

   private Href self;
   private Href contact;
   private Href me;

   public Href getSelf() {
      return self;
   }

   public Href getContact() {
      return contact;
   }

   public Href getMe() {
      return me;
   }
}
