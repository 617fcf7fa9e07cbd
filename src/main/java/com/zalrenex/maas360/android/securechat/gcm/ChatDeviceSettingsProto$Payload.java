/*
 * Holds the device-settings payload as an immutable protobuf message with a billing ID, a CSN, an
 * upload time, a time zone and a repeated list of DataPacket messages. Each field has a has-flag
 * that is kept apart from its value. Instances come from the Builder, through newBuilder or the
 * parseFrom and parseDelimitedFrom helpers, which merge input and then call buildParsed.
 * getSerializedSize caches the encoded length that writeTo relies on. The descriptor and accessor
 * table come from the outer ChatDeviceSettingsProto, which must be initialised before the default
 * instance is usable.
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
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ChatDeviceSettingsProto$Payload extends GeneratedMessage {
    /**
     * Wire tags in declaration order are not numeric order; writeTo and getSerializedSize always
     * emit fields 1 through 5 in ascending number.
     */
    public static final int BILLINGID_FIELD_NUMBER = 1;
    public static final int CSN_FIELD_NUMBER = 2;
    public static final int DATAPACKET_FIELD_NUMBER = 5;
    public static final int TIMEZONE_FIELD_NUMBER = 4;
    public static final int UPLOADTIME_FIELD_NUMBER = 3;
    /**
     * Shared empty message returned by both default-instance getters; it is built once in the
     * static block and is never given field values.
     */
    private static final ChatDeviceSettingsProto$Payload defaultInstance;
    /**
     * Starts as the shared immutable empty list, so a message with no packets reports count 0 and
     * serializes no field-5 entries.
     */
    List<ChatDeviceSettingsProto$DataPacket> dataPacket_ = Collections.emptyList();
    boolean hasBillingID;
    boolean hasCSN;
    boolean hasTimeZone;
    boolean hasUploadTime;
    /**
     * -1 means not yet computed; any other value is reused as is by getSerializedSize.
     */
    private int memoizedSerializedSize = -1;
    String cSN_ = "";
    String billingID_ = "";
    int timeZone_ = 0;
    long uploadTime_ = 0L;

    /**
     * Skips initFields; only the static block uses it, and that block calls initFields itself
     * after the outer descriptors are forced.
     */
    private ChatDeviceSettingsProto$Payload(final boolean noInit) {
    }

    ChatDeviceSettingsProto$Payload() {
        this.initFields();
    }

    static {
        // The outer class is forced to initialise between construction and initFields, so the
        // descriptor statics exist before any field setup runs.
        defaultInstance = new ChatDeviceSettingsProto$Payload(true);
        ChatDeviceSettingsProto.internalForceInit();
        ChatDeviceSettingsProto$Payload.defaultInstance.initFields();
    }

    public static ChatDeviceSettingsProto$Payload getDefaultInstance() {
        return ChatDeviceSettingsProto$Payload.defaultInstance;
    }

    @Override
    public ChatDeviceSettingsProto$Payload getDefaultInstanceForType() {
        return ChatDeviceSettingsProto$Payload.defaultInstance;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return ChatDeviceSettingsProto.internal_static_notification_chat_Payload_descriptor;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return ChatDeviceSettingsProto.internal_static_notification_chat_Payload_fieldAccessorTable;
    }

    public boolean hasBillingID() {
        return this.hasBillingID;
    }

    public String getBillingID() {
        return this.billingID_;
    }

    public boolean hasCSN() {
        return this.hasCSN;
    }

    public String getCSN() {
        return this.cSN_;
    }

    public boolean hasUploadTime() {
        return this.hasUploadTime;
    }

    public long getUploadTime() {
        return this.uploadTime_;
    }

    public boolean hasTimeZone() {
        return this.hasTimeZone;
    }

    public int getTimeZone() {
        return this.timeZone_;
    }

    public List<ChatDeviceSettingsProto$DataPacket> getDataPacketList() {
        return this.dataPacket_;
    }

    public int getDataPacketCount() {
        return this.dataPacket_.size();
    }

    public ChatDeviceSettingsProto$DataPacket getDataPacket(final int index) {
        return this.dataPacket_.get(index);
    }

    private void initFields() {
    }

    /**
     * All four scalar fields are required, so any missing has-flag fails at once; every nested
     * packet must also be initialised, and an empty packet list passes.
     */
    @Override
    public final boolean isInitialized() {
        if (!this.hasBillingID) {
            return false;
        }
        if (!this.hasCSN) {
            return false;
        }
        if (!this.hasUploadTime) {
            return false;
        }
        if (!this.hasTimeZone) {
            return false;
        }
        for (ChatDeviceSettingsProto$DataPacket packet : this.getDataPacketList()) {
            if (!packet.isInitialized()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void writeTo(final CodedOutputStream codedOutputStream) throws IOException {
        // Computing the size first caches this message's length and, through computeMessageSize,
        // each packet's length, so writeMessage writes nested length prefixes from cached values.
        this.getSerializedSize();
        if (this.hasBillingID()) {
            codedOutputStream.writeString(1, this.getBillingID());
        }
        if (this.hasCSN()) {
            codedOutputStream.writeString(2, this.getCSN());
        }
        if (this.hasUploadTime()) {
            codedOutputStream.writeUInt64(3, this.getUploadTime());
        }
        if (this.hasTimeZone()) {
            // SInt32 uses zigzag encoding, so a negative time zone such as -5 is written as the
            // small varint 9 rather than as a ten-byte negative varint.
            codedOutputStream.writeSInt32(4, this.getTimeZone());
        }
        final Iterator<ChatDeviceSettingsProto$DataPacket> iterator = this.getDataPacketList().iterator();
        while (iterator.hasNext()) {
            codedOutputStream.writeMessage(5, iterator.next());
        }
        // Unknown fields kept from parsing are written back after the known ones, so they survive
        // a parse and rewrite cycle.
        this.getUnknownFields().writeTo(codedOutputStream);
    }

    @Override
    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size == -1) {
            size = 0;
            if (this.hasBillingID()) {
                size += CodedOutputStream.computeStringSize(1, this.getBillingID());
            }
            if (this.hasCSN()) {
                size += CodedOutputStream.computeStringSize(2, this.getCSN());
            }
            if (this.hasUploadTime()) {
                size += CodedOutputStream.computeUInt64Size(3, this.getUploadTime());
            }
            if (this.hasTimeZone()) {
                size += CodedOutputStream.computeSInt32Size(4, this.getTimeZone());
            }
            final Iterator<ChatDeviceSettingsProto$DataPacket> iterator = this.getDataPacketList().iterator();
            // Each pass adds one packet's framed size; once the iterator is exhausted the
            // unknown-field size is added and the total is stored, so later calls return it
            // directly even if fields change.
            while (true) {
                int fieldsSize = size;
                if (!iterator.hasNext()) {
                    this.memoizedSerializedSize = fieldsSize + this.getUnknownFields().getSerializedSize();
                    return this.memoizedSerializedSize;
                }
                size += CodedOutputStream.computeMessageSize(5, iterator.next());
            }
        }
        return size;
    }

    /**
     * Each parseFrom overload merges the input into a fresh builder, and buildParsed turns any
     * missing required field into an InvalidProtocolBufferException.
     */
    public static ChatDeviceSettingsProto$Payload parseFrom(final ByteString byteString) throws InvalidProtocolBufferException{
        return newBuilder().mergeFrom(byteString).buildParsed();
    }

    public static ChatDeviceSettingsProto$Payload parseFrom(final ByteString byteString, final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException{
        return newBuilder().mergeFrom(byteString, extensionRegistryLite).buildParsed();
    }

    public static ChatDeviceSettingsProto$Payload parseFrom(final byte[] array) throws InvalidProtocolBufferException {
        return newBuilder().mergeFrom(array).buildParsed();
    }

    public static ChatDeviceSettingsProto$Payload parseFrom(final byte[] array, final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException{
        return newBuilder().mergeFrom(array, extensionRegistryLite).buildParsed();
    }

    public static ChatDeviceSettingsProto$Payload parseFrom(final InputStream inputStream) throws IOException {
        return newBuilder().mergeFrom(inputStream).buildParsed();
    }

    public static ChatDeviceSettingsProto$Payload parseFrom(final InputStream inputStream, final ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return newBuilder().mergeFrom(inputStream, extensionRegistryLite).buildParsed();
    }

    /**
     * Returns null when mergeDelimitedFrom reports that the stream ended before a length prefix,
     * which lets a caller read messages until the stream runs out.
     */
    public static ChatDeviceSettingsProto$Payload parseDelimitedFrom(final InputStream inputStream) throws IOException {
        final ChatDeviceSettingsProto$Payload$Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(inputStream)) {
            return builder.buildParsed();
        }
        return null;
    }

    public static ChatDeviceSettingsProto$Payload parseDelimitedFrom(final InputStream inputStream, final ExtensionRegistryLite extensionRegistryLite) throws IOException {
        final ChatDeviceSettingsProto$Payload$Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(inputStream, extensionRegistryLite)) {
            return builder.buildParsed();
        }
        return null;
    }

    public static ChatDeviceSettingsProto$Payload parseFrom(final CodedInputStream codedInputStream) throws IOException {
        return newBuilder().mergeFrom(codedInputStream).buildParsed();
    }

    public static ChatDeviceSettingsProto$Payload parseFrom(final CodedInputStream codedInputStream, final ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return newBuilder().mergeFrom(codedInputStream, extensionRegistryLite).buildParsed();
    }

    public static ChatDeviceSettingsProto$Payload$Builder newBuilder() {
        return ChatDeviceSettingsProto$Payload$Builder.create();
    }

    @Override
    public ChatDeviceSettingsProto$Payload$Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Copies the given message's fields into a new builder; toBuilder uses this to start an edit
     * from the current message.
     */
    public static ChatDeviceSettingsProto$Payload$Builder newBuilder(final ChatDeviceSettingsProto$Payload payload) {
        return newBuilder().mergeFrom(payload);
    }

    @Override
    public ChatDeviceSettingsProto$Payload$Builder toBuilder() {
        return newBuilder(this);
    }
}
