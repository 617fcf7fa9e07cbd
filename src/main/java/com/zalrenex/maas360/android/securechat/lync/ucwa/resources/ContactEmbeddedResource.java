package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

/**
 * Contains the attributes of an embedded resource.
 */
public class ContactEmbeddedResource {

   private Contact[] contact;

   /**
    * Returns the stored array itself, or null if none was set.
    */
   public Contact[] getContact() {
      return contact;
   }
}
