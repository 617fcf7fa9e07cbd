/*
 * Builds and parses ChatDeviceSettings messages by changing one private message instance in place
 * until it is handed out. Callers start from create() and fill fields through the typed setters.
 * They can also merge from another message or decode from a CodedInputStream, and then call
 * build() or buildPartial(). Every setter, getter and has-check reads or writes the same result
 * object. Handing the message out sets result to null, so the builder cannot be used again after
 * that.
 */
package com.zalrenex.maas360.android.securechat.gcm;

public final class ChatDeviceSettingsProto$ChatDeviceSettings$Builder extends
        com.google.protobuf.GeneratedMessage.Builder<ChatDeviceSettingsProto$ChatDeviceSettings$Builder> {
      /**
       * Message being filled in; setters write its fields and has-flags directly. It becomes null
       * once buildPartial() gives it away, which is the state the IllegalStateException checks
       * look for.
       */
      private ChatDeviceSettingsProto$ChatDeviceSettings result;
      
      private ChatDeviceSettingsProto$ChatDeviceSettings$Builder() {}
      
      /**
       * The private constructor leaves result null, so this factory installs a fresh empty message
       * before any setter can run.
       */
      static ChatDeviceSettingsProto$ChatDeviceSettings$Builder create() {
        ChatDeviceSettingsProto$ChatDeviceSettings$Builder builder = new ChatDeviceSettingsProto$ChatDeviceSettings$Builder();
        builder.result = new ChatDeviceSettingsProto$ChatDeviceSettings();
        return builder;
      }
      
      protected ChatDeviceSettingsProto$ChatDeviceSettings internalGetResult() {
        return result;
      }
      
      /**
       * Replaces the message as a whole instead of calling each clearX(). The null check keeps a
       * builder whose message was already handed out from getting a new one.
       */
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new ChatDeviceSettingsProto$ChatDeviceSettings();
        return this;
      }
      
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder clone() {
        // Copies by merging the current message into a fresh builder, so only fields whose
        // has-flag is set, plus unknown fields, carry over. The two builders then hold separate
        // message objects.
        return create().mergeFrom(result);
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return ChatDeviceSettingsProto$ChatDeviceSettings.getDescriptor();
      }
      
      public ChatDeviceSettingsProto$ChatDeviceSettings getDefaultInstanceForType() {
        return ChatDeviceSettingsProto$ChatDeviceSettings.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * When result is null the check is skipped and buildPartial() reports the reuse with its
       * IllegalStateException. Otherwise a message failing isInitialized() raises an
       * uninitialized-message exception and the builder keeps its message.
       */
      public ChatDeviceSettingsProto$ChatDeviceSettings build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Same as build() except that a completeness failure surfaces as the checked
       * InvalidProtocolBufferException instead of an unchecked exception.
       */
      final ChatDeviceSettingsProto$ChatDeviceSettings buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      public ChatDeviceSettingsProto$ChatDeviceSettings buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Ownership passes to the caller: result is cleared before returning, so later setters,
        // clear() or another build on this builder fail rather than alter a message already handed
        // out.
        ChatDeviceSettingsProto$ChatDeviceSettings returnMe = result;
        result = null;
        return returnMe;
      }
      
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder mergeFrom(com.google.protobuf.Message other) {
        // Messages of this same type take the field-by-field path below; any other Message falls
        // back to the superclass mergeFrom.
        if (other instanceof ChatDeviceSettingsProto$ChatDeviceSettings) {
          return mergeFrom((ChatDeviceSettingsProto$ChatDeviceSettings)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder mergeFrom(ChatDeviceSettingsProto$ChatDeviceSettings other) {
        // Merging the shared default instance would copy nothing, so this returns at once. The
        // comparison is by reference, so a separate empty message still runs the checks below.
        if (other == ChatDeviceSettingsProto$ChatDeviceSettings.getDefaultInstance()) return this;
        // Only fields set in other are copied, each overwriting this builder's value, and fields
        // unset in other keep what this builder holds. For example, an other with only vipUsers
        // set changes just vipUsers.
        if (other.hasDeviceId()) {
          setDeviceId(other.getDeviceId());
        }
        if (other.hasAppBundleId()) {
          setAppBundleId(other.getAppBundleId());
        }
        if (other.hasDeviceToken()) {
          setDeviceToken(other.getDeviceToken());
        }
        if (other.hasChatUserId()) {
          setChatUserId(other.getChatUserId());
        }
        if (other.hasNotificationType()) {
          setNotificationType(other.getNotificationType());
        }
        if (other.hasNotificationsFromWhom()) {
          setNotificationsFromWhom(other.getNotificationsFromWhom());
        }
        if (other.hasVipUsers()) {
          setVipUsers(other.getVipUsers());
        }
        if (other.hasSoundFromWhom()) {
          setSoundFromWhom(other.getSoundFromWhom());
        }
        if (other.hasSoundFile()) {
          setSoundFile(other.getSoundFile());
        }
        if (other.hasVipSoundFile()) {
          setVipSoundFile(other.getVipSoundFile());
        }
        // Keeps fields other carried that this type does not declare, such as enum numbers the
        // stream parser below could not map.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Starts from the unknown fields already present so parsing adds to them instead of
        // dropping them. The set is written back on each exit path.
        com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder(
            this.getUnknownFields());
        while (true) {
          // Each tag is the field number shifted left three bits plus the wire type. For example,
          // 10 = (1 << 3) | 2 is the length-delimited deviceId and 48 = (6 << 3) | 0 is the varint
          // notificationsFromWhom. A repeated tag calls its setter again, so the last value read
          // wins.
          int tag = input.readTag();
          switch (tag) {
            // Tag 0 means the input ended, so the collected unknown fields are saved and parsing
            // stops.
            case 0:
              this.setUnknownFields(unknownFields.build());
              return this;
            default: {
              // Tags this switch does not list are stored as unknown fields. parseUnknownField
              // returns false on an end-group tag, which also ends this message.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                this.setUnknownFields(unknownFields.build());
                return this;
              }
              break;
            }
            case 10: {
              setDeviceId(input.readString());
              break;
            }
            case 18: {
              setAppBundleId(input.readString());
              break;
            }
            case 26: {
              setDeviceToken(input.readString());
              break;
            }
            case 34: {
              setChatUserId(input.readString());
              break;
            }
            case 42: {
              setNotificationType(input.readString());
              break;
            }
            case 48: {
              int rawValue = input.readEnum();
              ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom value = ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom.valueOf(rawValue);
              // A number FromWhom.valueOf cannot map is kept as unknown varint field 6 instead of
              // being lost, and notificationsFromWhom is left as it was.
              if (value == null) {
                unknownFields.mergeVarintField(6, rawValue);
              } else {
                setNotificationsFromWhom(value);
              }
              break;
            }
            case 58: {
              setVipUsers(input.readString());
              break;
            }
            case 64: {
              int rawValue = input.readEnum();
              ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom value = ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom.valueOf(rawValue);
              // Same handling as field 6: an unmapped number is stored under field 8 and
              // soundFromWhom is left unchanged.
              if (value == null) {
                unknownFields.mergeVarintField(8, rawValue);
              } else {
                setSoundFromWhom(value);
              }
              break;
            }
            case 74: {
              setSoundFile(input.readString());
              break;
            }
            case 82: {
              setVipSoundFile(input.readString());
              break;
            }
          }
        }
      }
      
      
      // required string deviceId = 1;
      public boolean hasDeviceId() {
        return result.hasDeviceId();
      }
      public java.lang.String getDeviceId() {
        return result.getDeviceId();
      }
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder setDeviceId(java.lang.String value) {
        // Null is rejected before anything changes, so a failed call leaves the message as it was.
        // The has-flag set next is what hasDeviceId() and mergeFrom read; the other string setters
        // follow the same pattern.
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasDeviceId = true;
        result.deviceId_ = value;
        return this;
      }
      /**
       * Puts back the default instance's deviceId and drops the has-flag, so a later merge from
       * this message skips the field.
       */
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder clearDeviceId() {
        result.hasDeviceId = false;
        result.deviceId_ = ChatDeviceSettingsProto$ChatDeviceSettings.getDefaultInstance().getDeviceId();
        return this;
      }
      
      // required string appBundleId = 2;
      public boolean hasAppBundleId() {
        return result.hasAppBundleId();
      }
      public java.lang.String getAppBundleId() {
        return result.getAppBundleId();
      }
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder setAppBundleId(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasAppBundleId = true;
        result.appBundleId_ = value;
        return this;
      }
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder clearAppBundleId() {
        result.hasAppBundleId = false;
        result.appBundleId_ = ChatDeviceSettingsProto$ChatDeviceSettings.getDefaultInstance().getAppBundleId();
        return this;
      }
      
      // required string deviceToken = 3;
      public boolean hasDeviceToken() {
        return result.hasDeviceToken();
      }
      public java.lang.String getDeviceToken() {
        return result.getDeviceToken();
      }
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder setDeviceToken(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasDeviceToken = true;
        result.deviceToken_ = value;
        return this;
      }
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder clearDeviceToken() {
        result.hasDeviceToken = false;
        result.deviceToken_ = ChatDeviceSettingsProto$ChatDeviceSettings.getDefaultInstance().getDeviceToken();
        return this;
      }
      
      // required string chatUserId = 4;
      public boolean hasChatUserId() {
        return result.hasChatUserId();
      }
      public java.lang.String getChatUserId() {
        return result.getChatUserId();
      }
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder setChatUserId(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasChatUserId = true;
        result.chatUserId_ = value;
        return this;
      }
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder clearChatUserId() {
        result.hasChatUserId = false;
        result.chatUserId_ = ChatDeviceSettingsProto$ChatDeviceSettings.getDefaultInstance().getChatUserId();
        return this;
      }
      
      // required string notificationType = 5;
      public boolean hasNotificationType() {
        return result.hasNotificationType();
      }
      public java.lang.String getNotificationType() {
        return result.getNotificationType();
      }
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder setNotificationType(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasNotificationType = true;
        result.notificationType_ = value;
        return this;
      }
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder clearNotificationType() {
        result.hasNotificationType = false;
        result.notificationType_ = ChatDeviceSettingsProto$ChatDeviceSettings.getDefaultInstance().getNotificationType();
        return this;
      }
      
      // required .notification.chat.ChatDeviceSettings.FromWhom notificationsFromWhom = 6;
      public boolean hasNotificationsFromWhom() {
        return result.hasNotificationsFromWhom();
      }
      public ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom getNotificationsFromWhom() {
        return result.getNotificationsFromWhom();
      }
      /**
       * Same null rule as the string setters, which also keeps the null that valueOf returns for
       * unmapped numbers out of this field.
       */
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder setNotificationsFromWhom(ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasNotificationsFromWhom = true;
        result.notificationsFromWhom_ = value;
        return this;
      }
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder clearNotificationsFromWhom() {
        result.hasNotificationsFromWhom = false;
        // Enum fields reset straight to FromWhom.Unspecified instead of reading the default
        // instance as the string fields do.
        result.notificationsFromWhom_ = ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom.Unspecified;
        return this;
      }
      
      // optional string vipUsers = 7;
      public boolean hasVipUsers() {
        return result.hasVipUsers();
      }
      public java.lang.String getVipUsers() {
        return result.getVipUsers();
      }
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder setVipUsers(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasVipUsers = true;
        result.vipUsers_ = value;
        return this;
      }
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder clearVipUsers() {
        result.hasVipUsers = false;
        result.vipUsers_ = ChatDeviceSettingsProto$ChatDeviceSettings.getDefaultInstance().getVipUsers();
        return this;
      }
      
      // required .notification.chat.ChatDeviceSettings.FromWhom soundFromWhom = 8;
      public boolean hasSoundFromWhom() {
        return result.hasSoundFromWhom();
      }
      public ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom getSoundFromWhom() {
        return result.getSoundFromWhom();
      }
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder setSoundFromWhom(ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasSoundFromWhom = true;
        result.soundFromWhom_ = value;
        return this;
      }
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder clearSoundFromWhom() {
        result.hasSoundFromWhom = false;
        // Mirrors clearNotificationsFromWhom: Unspecified is stored even though hasSoundFromWhom()
        // now reports false.
        result.soundFromWhom_ = ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom.Unspecified;
        return this;
      }
      
      // required string soundFile = 9;
      public boolean hasSoundFile() {
        return result.hasSoundFile();
      }
      public java.lang.String getSoundFile() {
        return result.getSoundFile();
      }
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder setSoundFile(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasSoundFile = true;
        result.soundFile_ = value;
        return this;
      }
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder clearSoundFile() {
        result.hasSoundFile = false;
        result.soundFile_ = ChatDeviceSettingsProto$ChatDeviceSettings.getDefaultInstance().getSoundFile();
        return this;
      }
      
      // optional string vipSoundFile = 10;
      public boolean hasVipSoundFile() {
        return result.hasVipSoundFile();
      }
      public java.lang.String getVipSoundFile() {
        return result.getVipSoundFile();
      }
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder setVipSoundFile(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasVipSoundFile = true;
        result.vipSoundFile_ = value;
        return this;
      }
      /**
       * Like the other string clears, this copies the default instance's value, so
       * getVipSoundFile() then matches a fresh message's unset field.
       */
      public ChatDeviceSettingsProto$ChatDeviceSettings$Builder clearVipSoundFile() {
        result.hasVipSoundFile = false;
        result.vipSoundFile_ = ChatDeviceSettingsProto$ChatDeviceSettings.getDefaultInstance().getVipSoundFile();
        return this;
      }
    }
