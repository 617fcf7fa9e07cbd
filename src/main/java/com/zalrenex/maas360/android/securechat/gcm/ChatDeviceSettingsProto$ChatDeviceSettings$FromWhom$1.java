/*
 * Implements the protobuf library's EnumLiteMap lookup by passing each number straight to
 * FromWhom.valueOf, so unmapped numbers get whatever valueOf returns.
 */
package com.zalrenex.maas360.android.securechat.gcm;

final class ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom$1
        implements com.google.protobuf.Internal.EnumLiteMap<ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom> {
          public ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom findValueByNumber(int number) {
            return ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom.valueOf(number)
      ;        }
}
