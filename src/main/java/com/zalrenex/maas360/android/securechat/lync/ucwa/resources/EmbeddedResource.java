/*
 * Holds up to four resources embedded in a response: people, online meetings, me and
 * communication. Each stays null unless the JSON carries its key.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

/**
 * Contains the attributes of an embedded resource.
 */
public class EmbeddedResource {

   private People people;
   private OnlineMeetings onlineMeetings;
   private Me me;
   private Communication communication;

   public Communication getCommunication() {
      return communication;
   }

   public Me getMe() {
      return me;
   }

   public OnlineMeetings getOnlineMeetings() {
      return onlineMeetings;
   }

   public People getPeople() {
      return people;
   }
}
