/*
 * Gson fills one Href per named link of a contact by matching each field name to the JSON key of
 * the same name. A link absent from the response leaves its field null, so callers must check
 * before following it.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

/**
 * Contains the hyperlinks of a contact.
 */
public class ContactLinks {

   private Href self;
   private Href contactNote;
   private Href contactSupportedModalities;
   private Href contactPrivacyRelationship;
   private Href contactPresence;
   private Href contactPhoto;
   private Href contactLocation;

   public Href getSelf() {
      return self;
   }

   public Href getContactPhoto() {
      return contactPhoto;
   }

   public Href getContactPresence() {
      return contactPresence;
   }

   public Href getContactLocation() {
      return contactLocation;
   }

   public Href getContactNote() {
      return contactNote;
   }

   public Href getContactSupportedModalities() {
      return contactSupportedModalities;
   }

   public Href getContactPrivacyRelationship() {
      return contactPrivacyRelationship;
   }
}
