/*
 * Holds one device's chat notification settings as a protobuf message with eight required fields
 * and two optional ones, each paired with a flag that records whether it was set. Every parseFrom
 * and parseDelimitedFrom here runs its input through a fresh builder and finishes with
 * buildParsed. Serialization writes only the fields that are set, in field-number order, then any
 * unknown fields kept from parsing, and caches the computed size. A shared default instance,
 * finished in the static block, stands for the empty message.
 */
package com.zalrenex.maas360.android.securechat.gcm;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;

public final class ChatDeviceSettingsProto$ChatDeviceSettings extends GeneratedMessage {
	/**
	 * This instance is built with the constructor that skips initFields, so its two enum fields
	 * stay null until the static block runs; Java field initializers still give its strings their
	 * empty default and its size cache -1.
	 */
	private static final ChatDeviceSettingsProto$ChatDeviceSettings defaultInstance = new ChatDeviceSettingsProto$ChatDeviceSettings(true);

	/**
	 * initFields sets both enum fields to Unspecified, so their getters do not return null on a
	 * new message.
	 */
	ChatDeviceSettingsProto$ChatDeviceSettings() {
		initFields();
	}

	// Used only for the default instance, whose fields are set up in the static initializer
	private ChatDeviceSettingsProto$ChatDeviceSettings(boolean noInit) {
	}

	public static ChatDeviceSettingsProto$ChatDeviceSettings getDefaultInstance() {
		return defaultInstance;
	}

	public ChatDeviceSettingsProto$ChatDeviceSettings getDefaultInstanceForType() {
		return defaultInstance;
	}

	public static final Descriptors.Descriptor getDescriptor() {
		return ChatDeviceSettingsProto.internal_static_notification_chat_ChatDeviceSettings_descriptor;
	}

	protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
		return ChatDeviceSettingsProto.internal_static_notification_chat_ChatDeviceSettings_fieldAccessorTable;
	}

	// required string deviceId = 1;
	public static final int DEVICEID_FIELD_NUMBER = 1;
	/**
	 * Each has-flag is kept apart from its value, so an empty string and an unset field read the
	 * same through the getter but differ for hasX, isInitialized and serialization.
	 */
	boolean hasDeviceId;
	String deviceId_ = "";

	public boolean hasDeviceId() {
		return hasDeviceId;
	}

	public String getDeviceId() {
		return deviceId_;
	}

	// required string appBundleId = 2;
	public static final int APPBUNDLEID_FIELD_NUMBER = 2;
	boolean hasAppBundleId;
	String appBundleId_ = "";

	public boolean hasAppBundleId() {
		return hasAppBundleId;
	}

	public String getAppBundleId() {
		return appBundleId_;
	}

	// required string deviceToken = 3;
	public static final int DEVICETOKEN_FIELD_NUMBER = 3;
	boolean hasDeviceToken;
	String deviceToken_ = "";

	public boolean hasDeviceToken() {
		return hasDeviceToken;
	}

	public String getDeviceToken() {
		return deviceToken_;
	}

	// required string chatUserId = 4;
	public static final int CHATUSERID_FIELD_NUMBER = 4;
	boolean hasChatUserId;
	String chatUserId_ = "";

	public boolean hasChatUserId() {
		return hasChatUserId;
	}

	public String getChatUserId() {
		return chatUserId_;
	}

	// required string notificationType = 5;
	public static final int NOTIFICATIONTYPE_FIELD_NUMBER = 5;
	boolean hasNotificationType;
	String notificationType_ = "";

	public boolean hasNotificationType() {
		return hasNotificationType;
	}

	public String getNotificationType() {
		return notificationType_;
	}

	// required .notification.chat.ChatDeviceSettings.FromWhom
	// notificationsFromWhom = 6;
	public static final int NOTIFICATIONSFROMWHOM_FIELD_NUMBER = 6;
	boolean hasNotificationsFromWhom;
	/**
	 * Holds Unspecified after initFields even while unset, and hasNotificationsFromWhom still
	 * reports false then.
	 */
	ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom notificationsFromWhom_;

	public boolean hasNotificationsFromWhom() {
		return hasNotificationsFromWhom;
	}

	public ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom getNotificationsFromWhom() {
		return notificationsFromWhom_;
	}

	// optional string vipUsers = 7;
	public static final int VIPUSERS_FIELD_NUMBER = 7;
	/**
	 * Optional field: isInitialized does not require it.
	 */
	boolean hasVipUsers;
	String vipUsers_ = "";

	public boolean hasVipUsers() {
		return hasVipUsers;
	}

	public String getVipUsers() {
		return vipUsers_;
	}

	// required .notification.chat.ChatDeviceSettings.FromWhom soundFromWhom = 8;
	public static final int SOUNDFROMWHOM_FIELD_NUMBER = 8;
	boolean hasSoundFromWhom;
	ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom soundFromWhom_;

	public boolean hasSoundFromWhom() {
		return hasSoundFromWhom;
	}

	public ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom getSoundFromWhom() {
		return soundFromWhom_;
	}

	// required string soundFile = 9;
	public static final int SOUNDFILE_FIELD_NUMBER = 9;
	boolean hasSoundFile;
	String soundFile_ = "";

	public boolean hasSoundFile() {
		return hasSoundFile;
	}

	public String getSoundFile() {
		return soundFile_;
	}

	// optional string vipSoundFile = 10;
	public static final int VIPSOUNDFILE_FIELD_NUMBER = 10;
	boolean hasVipSoundFile;
	String vipSoundFile_ = "";

	public boolean hasVipSoundFile() {
		return hasVipSoundFile;
	}

	public String getVipSoundFile() {
		return vipSoundFile_;
	}

	/**
	 * Only the enum fields need setting here; the string fields already get their empty default
	 * from their declarations.
	 */
	private void initFields() {
		notificationsFromWhom_ = ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom.Unspecified;
		soundFromWhom_ = ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom.Unspecified;
	}

	/**
	 * Checks the eight required fields and returns false at the first one that is unset; vipUsers
	 * and vipSoundFile are optional and never checked. For example, a message with everything set
	 * except soundFile gives false.
	 */
	public final boolean isInitialized() {
		if (!hasDeviceId)
			return false;
		if (!hasAppBundleId)
			return false;
		if (!hasDeviceToken)
			return false;
		if (!hasChatUserId)
			return false;
		if (!hasNotificationType)
			return false;
		if (!hasNotificationsFromWhom)
			return false;
		if (!hasSoundFromWhom)
			return false;
		if (!hasSoundFile)
			return false;
		return true;
	}

	public void writeTo(CodedOutputStream output) throws IOException {
		// Computes and caches the size before any bytes are written.
		getSerializedSize();
		// Fields go out in ascending field number, and unset fields are skipped whether required
		// or not, so this method does not check isInitialized.
		if (hasDeviceId()) {
			output.writeString(1, getDeviceId());
		}
		if (hasAppBundleId()) {
			output.writeString(2, getAppBundleId());
		}
		if (hasDeviceToken()) {
			output.writeString(3, getDeviceToken());
		}
		if (hasChatUserId()) {
			output.writeString(4, getChatUserId());
		}
		if (hasNotificationType()) {
			output.writeString(5, getNotificationType());
		}
		if (hasNotificationsFromWhom()) {
			// Enums go on the wire as their number, so Unspecified is written as 0 when its flag
			// is set.
			output.writeEnum(6, getNotificationsFromWhom().getNumber());
		}
		if (hasVipUsers()) {
			output.writeString(7, getVipUsers());
		}
		if (hasSoundFromWhom()) {
			output.writeEnum(8, getSoundFromWhom().getNumber());
		}
		if (hasSoundFile()) {
			output.writeString(9, getSoundFile());
		}
		if (hasVipSoundFile()) {
			output.writeString(10, getVipSoundFile());
		}
		// Fields kept from parsing that this type does not know are written last, so they survive
		// a parse followed by a rewrite.
		getUnknownFields().writeTo(output);
	}

	/**
	 * -1 marks the size as not yet computed; any real size is 0 or more.
	 */
	private int memoizedSerializedSize = -1;

	/**
	 * Adds up the encoded size of each set field; for a deviceId of "abc", computeStringSize gives
	 * 1 tag byte, 1 length byte and 3 data bytes, 5 in all, and a notificationsFromWhom of
	 * Unspecified adds 2 more. The total is stored on the first call and returned from the cache
	 * afterwards.
	 */
	public int getSerializedSize() {
		int size = memoizedSerializedSize;
		if (size != -1)
			return size;

		size = 0;
		if (hasDeviceId()) {
			size += CodedOutputStream.computeStringSize(1, getDeviceId());
		}
		if (hasAppBundleId()) {
			size += CodedOutputStream.computeStringSize(2, getAppBundleId());
		}
		if (hasDeviceToken()) {
			size += CodedOutputStream.computeStringSize(3, getDeviceToken());
		}
		if (hasChatUserId()) {
			size += CodedOutputStream.computeStringSize(4, getChatUserId());
		}
		if (hasNotificationType()) {
			size += CodedOutputStream.computeStringSize(5, getNotificationType());
		}
		if (hasNotificationsFromWhom()) {
			size += CodedOutputStream.computeEnumSize(6, getNotificationsFromWhom().getNumber());
		}
		if (hasVipUsers()) {
			size += CodedOutputStream.computeStringSize(7, getVipUsers());
		}
		if (hasSoundFromWhom()) {
			size += CodedOutputStream.computeEnumSize(8, getSoundFromWhom().getNumber());
		}
		if (hasSoundFile()) {
			size += CodedOutputStream.computeStringSize(9, getSoundFile());
		}
		if (hasVipSoundFile()) {
			size += CodedOutputStream.computeStringSize(10, getVipSoundFile());
		}
		size += getUnknownFields().getSerializedSize();
		memoizedSerializedSize = size;
		return size;
	}

	/**
	 * Each parse variant below starts from an empty builder, merges the input into it and then
	 * calls buildParsed; the variants that take a registry pass it through to the merge.
	 */
	public static ChatDeviceSettingsProto$ChatDeviceSettings parseFrom(ByteString data)
			throws InvalidProtocolBufferException {
		return ((ChatDeviceSettingsProto$ChatDeviceSettings$Builder) newBuilder().mergeFrom(data)).buildParsed();
	}

	public static ChatDeviceSettingsProto$ChatDeviceSettings parseFrom(ByteString data,
			ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return ((ChatDeviceSettingsProto$ChatDeviceSettings$Builder) newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
	}

	public static ChatDeviceSettingsProto$ChatDeviceSettings parseFrom(byte[] data) throws InvalidProtocolBufferException {
		return ((ChatDeviceSettingsProto$ChatDeviceSettings$Builder) newBuilder().mergeFrom(data)).buildParsed();
	}

	public static ChatDeviceSettingsProto$ChatDeviceSettings parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return ((ChatDeviceSettingsProto$ChatDeviceSettings$Builder) newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
	}

	public static ChatDeviceSettingsProto$ChatDeviceSettings parseFrom(InputStream input)
			throws IOException {
		return ((ChatDeviceSettingsProto$ChatDeviceSettings$Builder) newBuilder().mergeFrom(input)).buildParsed();
	}

	public static ChatDeviceSettingsProto$ChatDeviceSettings parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
			throws IOException {
		return ((ChatDeviceSettingsProto$ChatDeviceSettings$Builder) newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
	}

	/**
	 * mergeDelimitedFrom reads a length prefix and then that many bytes; it returns false when the
	 * stream is already at its end, and this method then returns null instead of throwing.
	 */
	public static ChatDeviceSettingsProto$ChatDeviceSettings parseDelimitedFrom(InputStream input) throws IOException {
		ChatDeviceSettingsProto$ChatDeviceSettings$Builder builder = newBuilder();
		if (builder.mergeDelimitedFrom(input)) {
			return builder.buildParsed();
		} else {
			return null;
		}
	}

	public static ChatDeviceSettingsProto$ChatDeviceSettings parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
			throws IOException {
		ChatDeviceSettingsProto$ChatDeviceSettings$Builder builder = newBuilder();
		if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
			return builder.buildParsed();
		} else {
			return null;
		}
	}

	public static ChatDeviceSettingsProto$ChatDeviceSettings parseFrom(CodedInputStream input)
			throws IOException {
		return ((ChatDeviceSettingsProto$ChatDeviceSettings$Builder) newBuilder().mergeFrom(input)).buildParsed();
	}

	public static ChatDeviceSettingsProto$ChatDeviceSettings parseFrom(CodedInputStream input,
			ExtensionRegistryLite extensionRegistry) throws IOException {
		return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
	}

	public static ChatDeviceSettingsProto$ChatDeviceSettings$Builder newBuilder() {
		return ChatDeviceSettingsProto$ChatDeviceSettings$Builder.create();
	}

	public ChatDeviceSettingsProto$ChatDeviceSettings$Builder newBuilderForType() {
		return newBuilder();
	}

	/**
	 * Starts from an empty builder and merges prototype into it; toBuilder uses this to copy the
	 * current message.
	 */
	public static ChatDeviceSettingsProto$ChatDeviceSettings$Builder newBuilder(ChatDeviceSettingsProto$ChatDeviceSettings prototype) {
		return newBuilder().mergeFrom(prototype);
	}

	public ChatDeviceSettingsProto$ChatDeviceSettings$Builder toBuilder() {
		return newBuilder(this);
	}

	static {
		// Static initializers run in text order, so defaultInstance is already assigned and
		// initFields can finish its enum fields here, after the outer descriptor class has been
		// called.
		ChatDeviceSettingsProto.internalForceInit();
		defaultInstance.initFields();
	}
}
