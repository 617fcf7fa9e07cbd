/*
 * Holds the file descriptor covering DataPacket, Payload and ChatDeviceSettings, plus the per-type
 * tables that let those classes reach their fields by name. The static block hands the serialized
 * descriptor to the protobuf library, which builds the FileDescriptor and then calls the assigner.
 * Only then are descriptor and the six internal_static fields set, so code reading them needs this
 * class initialized first. Calling getDescriptor() or internalForceInit() brings that about.
 */
package com.zalrenex.maas360.android.securechat.gcm;

public final class ChatDeviceSettingsProto {
  private ChatDeviceSettingsProto() {}
  /**
   * Leaves the registry untouched; the assigner likewise returns null instead of a registry.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  
  /**
   * This and the five fields below stay null until the assigner runs during static initialization.
   */
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_notification_chat_DataPacket_descriptor;
  static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_notification_chat_DataPacket_fieldAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_notification_chat_Payload_descriptor;
  static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_notification_chat_Payload_fieldAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_notification_chat_ChatDeviceSettings_descriptor;
  static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_notification_chat_ChatDeviceSettings_fieldAccessorTable;
  
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized descriptor kept as string pieces. Its message order and field order must agree
    // with the get(0..2) lookups and the accessor-name arrays in the assigner.
    java.lang.String[] descriptorData = {
      "\n\035ChatDeviceSettingsProto.proto\022\021notifica" +
      "tion.chat\"\207\001\n\nDataPacket\022\023\n\013messageType" +
      "\030\001 \002(\t\022\014\n\004data\030\002 \002(\014\022\020\n\010dataSize\030\003 \002(\r\022\021" +
      "\n\ttimeStamp\030\004 \002(\004\022\020\n\010timeZone\030\005 \002(\021\022\017\n\007a" +
      "ppData\030\006 \001(\t\022\016\n\006module\030\007 \002(\t\"\202\001\n\007Payload" +
      "\022\021\n\tbillingID\030\001 \002(\t\022\013\n\003CSN\030\002 \002(\t\022\022\n\nupl" +
      "oadTime\030\003 \002(\004\022\020\n\010timeZone\030\004 \002(\021\0221\n\ndataP" +
      "acket\030\005 \003(\0132\035.notification.chat.DataPacke" +
      "t\"\215\003\n\022ChatDeviceSettings\022\020\n\010deviceId\030\001 \002" +
      "(\t\022\023\n\013appBundleId\030\002 \002(\t\022\023\n\013deviceToken\030\003",
      " \002(\t\022\022\n\nchatUserId\030\004 \002(\t\022\030\n\020notificationT" +
      "ype\030\005 \002(\t\022M\n\025notificationsFromWhom\030\006 \002(\0162." +
      ".notification.chat.ChatDeviceSettings.Fro" +
      "mWhom\022\020\n\010vipUsers\030\007 \001(\t\022E\n\rsoundFromWhom" +
      "\030\010 \002(\0162..notification.chat.ChatDeviceSet" +
      "tings.FromWhom\022\021\n\tsoundFile\030\t \002(\t\022\024\n\014vipS" +
      "oundFile\030\n \001(\t\"<\n\010FromWhom\022\017\n\013Unspecifie" +
      "d\020\000\022\010\n\004None\020\001\022\007\n\003All\020\002\022\014\n\010VipUsers\020\003B-\n" +
      "+com.zalrenex.maas360.android.securechat" +
      ".gcm"
    };
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          // Must come first, because the lookups below call getDescriptor(), which returns this
          // field.
          descriptor = root;
          // Types are looked up by position: 0 pairs with DataPacket, 1 with Payload and 2 with
          // ChatDeviceSettings, matching the classes given to each table.
          internal_static_notification_chat_DataPacket_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // Each name is matched by position with a descriptor field and used with the message and
          // builder classes to find accessors. For example, "DeviceId" leads to getDeviceId and
          // setDeviceId.
          internal_static_notification_chat_DataPacket_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_notification_chat_DataPacket_descriptor,
              new java.lang.String[] { "MessageType", "Data", "DataSize", "TimeStamp", "TimeZone", "AppData", "Module", },
              ChatDeviceSettingsProto$DataPacket.class,
              ChatDeviceSettingsProto$DataPacket$Builder.class);
          internal_static_notification_chat_Payload_descriptor =
            getDescriptor().getMessageTypes().get(1);
          internal_static_notification_chat_Payload_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_notification_chat_Payload_descriptor,
              new java.lang.String[] { "BillingID", "CSN", "UploadTime", "TimeZone", "DataPacket", },
              ChatDeviceSettingsProto$Payload.class,
              ChatDeviceSettingsProto$Payload$Builder.class);
          internal_static_notification_chat_ChatDeviceSettings_descriptor =
            getDescriptor().getMessageTypes().get(2);
          internal_static_notification_chat_ChatDeviceSettings_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_notification_chat_ChatDeviceSettings_descriptor,
              new java.lang.String[] { "DeviceId", "AppBundleId", "DeviceToken", "ChatUserId", "NotificationType", "NotificationsFromWhom", "VipUsers", "SoundFromWhom", "SoundFile", "VipSoundFile", },
              ChatDeviceSettingsProto$ChatDeviceSettings.class,
              ChatDeviceSettingsProto$ChatDeviceSettings$Builder.class);
          return null;
        }
      };
    // The empty array means no other descriptors are imported. An exception here surfaces as a
    // class initialization error.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
  }
  
  /**
   * Has no body; calling it forces the static block above to run if it has not run already.
   */
  public static void internalForceInit() {}
}
