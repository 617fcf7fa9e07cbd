/*
 * Defines the four choices for whom a chat notification or sound setting covers, and maps each
 * between its protobuf wire number, its Java constant and its descriptor entry. Lookups by number
 * go through valueOf(int), which the value map also uses, while descriptor lookups index the
 * enum's descriptor by position.
 */
package com.zalrenex.maas360.android.securechat.gcm;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

public enum ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom
    implements ProtocolMessageEnum {
  /**
   * The first argument is the constant's position in the descriptor's value list and the second is
   * its wire number; the two match here, so Unspecified is both entry 0 and number 0.
   */
  Unspecified(0, 0),
  None(1, 1),
  All(2, 2),
  VipUsers(3, 3),
  ;

  
  public final int getNumber() { return value; }

  public static ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom valueOf(int value) {
    switch (value) {
      case 0: return Unspecified;
      case 1: return None;
      case 2: return All;
      case 3: return VipUsers;
      // Numbers outside 0 to 3 give null instead of an exception, so a caller decoding input must
      // check for it.
      default: return null;
    }
  }

  public static Internal.EnumLiteMap<ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom>
      internalGetValueMap() {
    return internalValueMap;
  }
  private static Internal.EnumLiteMap<ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom>
      internalValueMap =
        new Internal.EnumLiteMap<ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom>() {
          public ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom findValueByNumber(int number) {
            return ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom.valueOf(number);
          }
        };

  public final Descriptors.EnumValueDescriptor
      getValueDescriptor() {
    return getDescriptor().getValues().get(index);
  }
  public final Descriptors.EnumDescriptor
      getDescriptorForType() {
    return getDescriptor();
  }
  public static final Descriptors.EnumDescriptor
      getDescriptor() {
    return ChatDeviceSettingsProto$ChatDeviceSettings.getDescriptor().getEnumTypes().get(0);
  }

  private static final ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom[] VALUES = {
    Unspecified, None, All, VipUsers, 
  };

  public static ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom valueOf(
      Descriptors.EnumValueDescriptor desc) {
    if (desc.getType() != getDescriptor()) {
      throw new java.lang.IllegalArgumentException(
        "EnumValueDescriptor is not for this type.");
    }
    // The descriptor index lines up with VALUES because both list the constants in the same order.
    return VALUES[desc.getIndex()];
  }

  private final int index;
  private final int value;

  private ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom(int index, int value) {
    this.index = index;
    this.value = value;
  }

  static {
    // Calls the outer class's descriptor accessor when this enum is first loaded, before any
    // descriptor lookup above can run.
    ChatDeviceSettingsProto.getDescriptor();
  }
}
