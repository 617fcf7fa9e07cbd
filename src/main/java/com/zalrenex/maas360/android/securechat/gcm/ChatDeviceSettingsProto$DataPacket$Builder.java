/*
 * Builds a DataPacket by writing directly into one mutable instance that the builder owns until
 * build hands it out. Fields arrive through the setters, by merging another message, or through
 * mergeFrom reading protobuf wire tags from a stream; each setter raises the field's has-flag
 * along with its value. build and buildParsed both check the message's isInitialized, buildParsed
 * reporting failure as a parse exception, and both end in buildPartial, after which the builder
 * can no longer be used.
 */
package com.zalrenex.maas360.android.securechat.gcm;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.io.IOException;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.UnknownFieldSet;

public final class ChatDeviceSettingsProto$DataPacket$Builder
		extends GeneratedMessage.Builder<ChatDeviceSettingsProto$DataPacket$Builder> {
		/**
		 * The message under construction; it is null after buildPartial, which is how the methods
		 * that check it detect a finished builder.
		 */
		private ChatDeviceSettingsProto$DataPacket result;

		private ChatDeviceSettingsProto$DataPacket$Builder() {
		}

		static ChatDeviceSettingsProto$DataPacket$Builder create() {
			ChatDeviceSettingsProto$DataPacket$Builder builder = new ChatDeviceSettingsProto$DataPacket$Builder();
			builder.result = new ChatDeviceSettingsProto$DataPacket();
			return builder;
		}

		protected ChatDeviceSettingsProto$DataPacket internalGetResult() {
			return result;
		}

		/**
		 * Replaces the message with a new empty one instead of resetting fields, so unknown fields
		 * are dropped as well.
		 */
		public ChatDeviceSettingsProto$DataPacket$Builder clear() {
			if (result == null) {
				throw new IllegalStateException("Cannot call clear() after build().");
			}
			result = new ChatDeviceSettingsProto$DataPacket();
			return this;
		}

		/**
		 * Copies the current state into a separate builder, so later changes to either one stay
		 * apart.
		 */
		public ChatDeviceSettingsProto$DataPacket$Builder clone() {
			return create().mergeFrom(result);
		}

		public Descriptors.Descriptor getDescriptorForType() {
			return ChatDeviceSettingsProto$DataPacket.getDescriptor();
		}

		public ChatDeviceSettingsProto$DataPacket getDefaultInstanceForType() {
			return ChatDeviceSettingsProto$DataPacket.getDefaultInstance();
		}

		public boolean isInitialized() {
			return result.isInitialized();
		}

		public ChatDeviceSettingsProto$DataPacket build() {
			// The null check lets a second build skip isInitialized and reach buildPartial, which
			// reports the repeated build.
			if (result != null && !isInitialized()) {
				throw newUninitializedMessageException(result);
			}
			return buildPartial();
		}

		final ChatDeviceSettingsProto$DataPacket buildParsed() throws InvalidProtocolBufferException {
			if (!isInitialized()) {
				// Parse paths get an InvalidProtocolBufferException instead of the unchecked
				// exception that build throws, so incomplete input is reported as a parse error.
				throw newUninitializedMessageException(result).asInvalidProtocolBufferException();
			}
			return buildPartial();
		}

		public ChatDeviceSettingsProto$DataPacket buildPartial() {
			if (result == null) {
				throw new IllegalStateException("build() has already been called on this Builder.");
			}
			// Handing out the instance and clearing the field keeps the returned message from
			// being changed by later setter calls, which now fail because result is null.
			ChatDeviceSettingsProto$DataPacket returnMe = result;
			result = null;
			return returnMe;
		}

		public ChatDeviceSettingsProto$DataPacket$Builder mergeFrom(Message other) {
			// A DataPacket goes to the typed merge below; any other message goes to the library's
			// generic merge.
			if (other instanceof ChatDeviceSettingsProto$DataPacket) {
				return mergeFrom((ChatDeviceSettingsProto$DataPacket) other);
			} else {
				super.mergeFrom(other);
				return this;
			}
		}

		public ChatDeviceSettingsProto$DataPacket$Builder mergeFrom(ChatDeviceSettingsProto$DataPacket other) {
			// Merging the shared default instance is skipped because none of its fields are set.
			// Otherwise only the fields set in other overwrite this builder's values, so merging a
			// packet that has only module set leaves everything else untouched.
			if (other == ChatDeviceSettingsProto$DataPacket.getDefaultInstance())
				return this;
			if (other.hasMessageType()) {
				setMessageType(other.getMessageType());
			}
			if (other.hasData()) {
				setData(other.getData());
			}
			if (other.hasDataSize()) {
				setDataSize(other.getDataSize());
			}
			if (other.hasTimeStamp()) {
				setTimeStamp(other.getTimeStamp());
			}
			if (other.hasTimeZone()) {
				setTimeZone(other.getTimeZone());
			}
			if (other.hasAppData()) {
				setAppData(other.getAppData());
			}
			if (other.hasModule()) {
				setModule(other.getModule());
			}
			this.mergeUnknownFields(other.getUnknownFields());
			return this;
		}

		public ChatDeviceSettingsProto$DataPacket$Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			// Starts from the unknown fields already held, so a merge adds to them instead of
			// replacing them.
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(this.getUnknownFields());
			while (true) {
				int tag = input.readTag();
				// Each tag is the field number shifted left by 3 plus the wire type: 10 is field 1
				// length-delimited, 24 is field 3 varint, and 58 is field 7 length-delimited. Java
				// picks the matching case regardless of where default sits in the switch.
				switch (tag) {
				// Tag 0 means the input has ended, so the collected unknown fields are stored and
				// parsing stops.
				case 0:
					this.setUnknownFields(unknownFields.build());
					return this;
				default: {
					// Fields this type does not know are kept in unknownFields; parseUnknownField
					// returns false on an end-group tag, which also ends this message.
					if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
						this.setUnknownFields(unknownFields.build());
						return this;
					}
					break;
				}
				case 10: {
					setMessageType(input.readString());
					break;
				}
				case 18: {
					setData(input.readBytes());
					break;
				}
				case 24: {
					// A uint32 is read into a Java int, so values above 2147483647 come back
					// negative.
					setDataSize(input.readUInt32());
					break;
				}
				case 32: {
					setTimeStamp(input.readUInt64());
					break;
				}
				case 40: {
					// sint32 uses zigzag encoding, so a timeZone of -5 travels as 9 and is decoded
					// back to -5 here.
					setTimeZone(input.readSInt32());
					break;
				}
				case 50: {
					setAppData(input.readString());
					break;
				}
				case 58: {
					setModule(input.readString());
					break;
				}
				}
			}
		}

		// string messageType = 1;
		public boolean hasMessageType() {
			// These accessors read through to result, so they work only before build.
			return result.hasMessageType();
		}

		public String getMessageType() {
			return result.getMessageType();
		}

		public ChatDeviceSettingsProto$DataPacket$Builder setMessageType(String value) {
			// Null is rejected up front so the message never holds a null string.
			if (value == null) {
				throw new NullPointerException();
			}
			result.hasMessageType = true;
			result.messageType_ = value;
			return this;
		}

		public ChatDeviceSettingsProto$DataPacket$Builder clearMessageType() {
			result.hasMessageType = false;
			// Clearing restores the default instance's value and drops the has-flag, so the field
			// is skipped when the message is written.
			result.messageType_ = ChatDeviceSettingsProto$DataPacket.getDefaultInstance().getMessageType();
			return this;
		}

		// bytes data = 2;
		public boolean hasData() {
			return result.hasData();
		}

		public ByteString getData() {
			return result.getData();
		}

		public ChatDeviceSettingsProto$DataPacket$Builder setData(ByteString value) {
			if (value == null) {
				throw new NullPointerException();
			}
			result.hasData = true;
			result.data_ = value;
			return this;
		}

		public ChatDeviceSettingsProto$DataPacket$Builder clearData() {
			result.hasData = false;
			result.data_ = ChatDeviceSettingsProto$DataPacket.getDefaultInstance().getData();
			return this;
		}

		// uint32 dataSize = 3;
		public boolean hasDataSize() {
			return result.hasDataSize();
		}

		public int getDataSize() {
			return result.getDataSize();
		}

		/**
		 * Numeric setters have no range check: any int, including a negative one, is stored as
		 * given.
		 */
		public ChatDeviceSettingsProto$DataPacket$Builder setDataSize(int value) {
			result.hasDataSize = true;
			result.dataSize_ = value;
			return this;
		}

		public ChatDeviceSettingsProto$DataPacket$Builder clearDataSize() {
			result.hasDataSize = false;
			result.dataSize_ = 0;
			return this;
		}

		// uint64 timeStamp = 4;
		public boolean hasTimeStamp() {
			return result.hasTimeStamp();
		}

		public long getTimeStamp() {
			return result.getTimeStamp();
		}

		public ChatDeviceSettingsProto$DataPacket$Builder setTimeStamp(long value) {
			result.hasTimeStamp = true;
			result.timeStamp_ = value;
			return this;
		}

		public ChatDeviceSettingsProto$DataPacket$Builder clearTimeStamp() {
			result.hasTimeStamp = false;
			result.timeStamp_ = 0L;
			return this;
		}

		// sint32 timeZone = 5;
		public boolean hasTimeZone() {
			return result.hasTimeZone();
		}

		public int getTimeZone() {
			return result.getTimeZone();
		}

		public ChatDeviceSettingsProto$DataPacket$Builder setTimeZone(int value) {
			result.hasTimeZone = true;
			result.timeZone_ = value;
			return this;
		}

		public ChatDeviceSettingsProto$DataPacket$Builder clearTimeZone() {
			result.hasTimeZone = false;
			result.timeZone_ = 0;
			return this;
		}

		// string appData = 6;
		public boolean hasAppData() {
			return result.hasAppData();
		}

		public String getAppData() {
			return result.getAppData();
		}

		public ChatDeviceSettingsProto$DataPacket$Builder setAppData(String value) {
			if (value == null) {
				throw new NullPointerException();
			}
			result.hasAppData = true;
			result.appData_ = value;
			return this;
		}

		public ChatDeviceSettingsProto$DataPacket$Builder clearAppData() {
			result.hasAppData = false;
			result.appData_ = ChatDeviceSettingsProto$DataPacket.getDefaultInstance().getAppData();
			return this;
		}

		// string module = 7;
		public boolean hasModule() {
			return result.hasModule();
		}

		public String getModule() {
			return result.getModule();
		}

		public ChatDeviceSettingsProto$DataPacket$Builder setModule(String value) {
			if (value == null) {
				throw new NullPointerException();
			}
			result.hasModule = true;
			result.module_ = value;
			return this;
		}

		public ChatDeviceSettingsProto$DataPacket$Builder clearModule() {
			result.hasModule = false;
			result.module_ = ChatDeviceSettingsProto$DataPacket.getDefaultInstance().getModule();
			return this;
		}
	}
