/*
 * A Protocol Buffers message that carries one data packet: a message type, a byte payload and its
 * size, a timestamp, a time zone, app data and a module string. Each field has a presence flag,
 * and the serializer, the size calculation and isInitialized all work from those flags and values,
 * using tags 1 to 7 as given by the field-number constants. Every parse method creates a fresh
 * builder with newBuilder, merges the input into it and finishes with buildParsed. Serialization
 * first computes and caches the encoded size, then writes each flagged field in tag order.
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

public final class ChatDeviceSettingsProto$DataPacket extends GeneratedMessage {
    /**
     * These are the wire tags used by writeTo and getSerializedSize. appData is 6 and module is 7,
     * and isInitialized requires module but not appData.
     */
    public static final int APPDATA_FIELD_NUMBER = 6;
    public static final int DATASIZE_FIELD_NUMBER = 3;
    public static final int DATA_FIELD_NUMBER = 2;
    public static final int MESSAGETYPE_FIELD_NUMBER = 1;
    public static final int MODULE_FIELD_NUMBER = 7;
    public static final int TIMESTAMP_FIELD_NUMBER = 4;
    public static final int TIMEZONE_FIELD_NUMBER = 5;

    /**
     * This shared empty instance is built with the constructor that skips initFields, and
     * getDefaultInstance and getDefaultInstanceForType return it.
     */
    private static final ChatDeviceSettingsProto$DataPacket defaultInstance =
            new ChatDeviceSettingsProto$DataPacket(true);

    static {
        // The outer class's descriptors are forced to load before the default instance is
        // finished, because getDescriptor and the accessor table read its static fields.
        ChatDeviceSettingsProto.internalForceInit();
        defaultInstance.initFields();
    }

    public static ChatDeviceSettingsProto$DataPacket getDefaultInstance() { return defaultInstance;}

    public ChatDeviceSettingsProto$DataPacket getDefaultInstanceForType() {
        return defaultInstance;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return ChatDeviceSettingsProto.internal_static_notification_chat_DataPacket_descriptor;
    }

    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return ChatDeviceSettingsProto.internal_static_notification_chat_DataPacket_fieldAccessorTable;
    }

    /**
     * writeTo and getSerializedSize emit a field only when its flag is true. A flagged field at
     * its default value, such as dataSize 0, is still written, while an unflagged field is left
     * out entirely.
     */
    boolean hasAppData;

    boolean hasData;

    boolean hasDataSize;

    boolean hasMessageType;

    boolean hasModule;

    boolean hasTimeStamp;

    boolean hasTimeZone;

    /**
     * Both constructors start the values at empty strings, ByteString.EMPTY and zero.
     */
    String messageType_;

    ByteString data_;

    int dataSize_;

    long timeStamp_;

    /**
     * The time zone is encoded as sint32 (zigzag), so small negative offsets stay short. For
     * example, -1 maps to 1 and takes a single byte, where a plain int32 encoding of -1 would take
     * ten.
     */
    int timeZone_;

    String appData_;

    String module_;

    /**
     * This holds the cached encoded size, and -1 means it has not been computed yet.
     */
    private int memoizedSerializedSize;

    /**
     * This constructor is package-private. It applies the same defaults as the private one and
     * then runs initFields.
     */
    ChatDeviceSettingsProto$DataPacket() {
        this.messageType_ = "";
        this.data_ = ByteString.EMPTY;
        this.dataSize_ = 0;
        this.timeStamp_ = 0L;
        this.timeZone_ = 0;
        this.appData_ = "";
        this.module_ = "";
        this.memoizedSerializedSize = -1;
        initFields();
    }

    /**
     * This constructor is reached only from the defaultInstance initializer. It leaves initFields
     * to the static block, which runs it after the descriptors are loaded.
     */
    private ChatDeviceSettingsProto$DataPacket(boolean noInit) {
        this.messageType_ = "";
        this.data_ = ByteString.EMPTY;
        this.dataSize_ = 0;
        this.timeStamp_ = 0L;
        this.timeZone_ = 0;
        this.appData_ = "";
        this.module_ = "";
        this.memoizedSerializedSize = -1;
    }

    private void initFields() {
    }

    public ByteString getData() {
        return this.data_;
    }

    public int getDataSize() {
        return this.dataSize_;
    }

    public String getMessageType() {
        return this.messageType_;
    }

    public boolean hasMessageType() {
        return this.hasMessageType;
    }

    public long getTimeStamp() {
        return this.timeStamp_;
    }

    public boolean hasTimeStamp() {
        return this.hasTimeStamp;
    }

    public int getTimeZone() {
        return this.timeZone_;
    }

    public boolean hasTimeZone() {
        return this.hasTimeZone;
    }

    public String getAppData() {
        return this.appData_;
    }

    public String getModule() {
        return this.module_;
    }

    public boolean hasModule() {
        return this.hasModule;
    }

    public boolean hasAppData() {
        return this.hasAppData;
    }

    public boolean hasData() {
        return this.hasData;
    }

    public boolean hasDataSize() {
        return this.hasDataSize;
    }

    /**
     * The check fails if any of messageType, data, dataSize, timeStamp, timeZone or module lacks
     * its flag. appData alone may be absent.
     */
    public final boolean isInitialized() {
        return hasMessageType && hasData && hasDataSize && hasTimeStamp && hasTimeZone && hasModule;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // The size cache is filled before any bytes are written, and the returned value is not
        // used here.
        getSerializedSize();
        if (hasMessageType())
            output.writeString(1, getMessageType());
        if (hasData())
            output.writeBytes(2, getData());
        if (hasDataSize())
            output.writeUInt32(3, getDataSize());
        if (hasTimeStamp())
            output.writeUInt64(4, getTimeStamp());
        if (hasTimeZone())
            output.writeSInt32(5, getTimeZone());
        if (hasAppData())
            output.writeString(6, getAppData());
        if (hasModule())
            output.writeString(7, getModule());
        // Any unknown fields held by the message are appended after the seven known ones.
        getUnknownFields().writeTo(output);
    }

    public int getSerializedSize() {
        int memoized = this.memoizedSerializedSize;
        // Once computed, the total is returned on every later call without the fields being looked
        // at again.
        if (memoized != -1)
            return memoized;
        int size = 0;
        // Each compute call counts the tag, any length prefix and the value. For example,
        // messageType "ab" takes 1 tag byte, 1 length byte and 2 content bytes, 4 bytes in all.
        if (hasMessageType())
            size = 0 + CodedOutputStream.computeStringSize(1, getMessageType());
        if (hasData())
            size += CodedOutputStream.computeBytesSize(2, getData());
        if (hasDataSize())
            size += CodedOutputStream.computeUInt32Size(3, getDataSize());
        if (hasTimeStamp())
            size += CodedOutputStream.computeUInt64Size(4, getTimeStamp());
        if (hasTimeZone())
            size += CodedOutputStream.computeSInt32Size(5, getTimeZone());
        if (hasAppData())
            size += CodedOutputStream.computeStringSize(6, getAppData());
        if (hasModule())
            size += CodedOutputStream.computeStringSize(7, getModule());
        int total = size + getUnknownFields().getSerializedSize();
        this.memoizedSerializedSize = total;
        return total;
    }

    /**
     * Every parseFrom overload follows the same path: a new builder, a merge of the given input
     * and then buildParsed.
     */
    public static ChatDeviceSettingsProto$DataPacket parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data).buildParsed();
    }

    public static ChatDeviceSettingsProto$DataPacket parseFrom(
            ByteString data,
            ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data, registry).buildParsed();
    }

    public static ChatDeviceSettingsProto$DataPacket parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data).buildParsed();
    }

    public static ChatDeviceSettingsProto$DataPacket parseFrom(
            byte[] data,
            ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data, registry).buildParsed();
    }

    public static ChatDeviceSettingsProto$DataPacket parseFrom(InputStream input)
            throws IOException {
        return newBuilder().mergeFrom(input).buildParsed();
    }

    public static ChatDeviceSettingsProto$DataPacket parseFrom(
            InputStream input,
            ExtensionRegistryLite registry)
            throws IOException {
        return newBuilder().mergeFrom(input, registry).buildParsed();
    }

    /**
     * This reads one length-prefixed packet. In protobuf, mergeDelimitedFrom returns false when
     * the stream is already at its end, and that case yields null instead of a packet.
     */
    public static ChatDeviceSettingsProto$DataPacket parseDelimitedFrom(InputStream input)
            throws IOException
    {
        ChatDeviceSettingsProto$DataPacket$Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input))
            return builder.buildParsed();
        return null;
    }

    public static ChatDeviceSettingsProto$DataPacket parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite registry)
            throws IOException
    {
        ChatDeviceSettingsProto$DataPacket$Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input, registry))
            return builder.buildParsed();
        return null;
    }

    public static ChatDeviceSettingsProto$DataPacket parseFrom(CodedInputStream input)
            throws IOException {
        return newBuilder().mergeFrom(input).buildParsed();
    }

    public static ChatDeviceSettingsProto$DataPacket parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite registry)
            throws IOException {
        return newBuilder().mergeFrom(input, registry).buildParsed();
    }

    /**
     * Each call returns a separate builder from DataPacket$Builder.create.
     */
    public static ChatDeviceSettingsProto$DataPacket$Builder newBuilder() { return ChatDeviceSettingsProto$DataPacket$Builder.create();}

    public ChatDeviceSettingsProto$DataPacket$Builder newBuilderForType()
    {
        return newBuilder();
    }

    /**
     * This returns a builder pre-filled by merging the given packet, and toBuilder uses it to
     * start an editable copy of the current packet.
     */
    public static ChatDeviceSettingsProto$DataPacket$Builder newBuilder(
            ChatDeviceSettingsProto$DataPacket packet) {
        return newBuilder().mergeFrom(packet);
    }

    public ChatDeviceSettingsProto$DataPacket$Builder toBuilder()
    {
        return newBuilder(this);
    }
}
