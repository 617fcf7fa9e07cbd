/*
 * A builder for the Payload message, which holds a billing ID, a CSN string, an upload time, a
 * time zone and a repeated list of DataPacket messages. Every setter writes straight into the
 * single Payload held in result. buildPartial hands out that same object and sets result to null,
 * so a builder yields one message and later calls fail. Input is merged either from another
 * Payload, where singular fields overwrite and packets are appended, or from a CodedInputStream
 * read tag by tag. Whenever the packet list is empty before an addition, it is replaced with a
 * fresh ArrayList, and buildPartial wraps the list as unmodifiable.
 */
package com.zalrenex.maas360.android.securechat.gcm;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChatDeviceSettingsProto$Payload$Builder extends GeneratedMessage.Builder<ChatDeviceSettingsProto$Payload$Builder>
{
    /**
     * This is the message under construction. It becomes null after buildPartial, and clear and
     * buildPartial test for that null to detect reuse.
     */
    private ChatDeviceSettingsProto$Payload result;

    private ChatDeviceSettingsProto$Payload$Builder()
    {
    }

    /**
     * The private constructor is called only here, so every builder starts with a new, unset
     * Payload.
     */
    static ChatDeviceSettingsProto$Payload$Builder create()
    {
        ChatDeviceSettingsProto$Payload$Builder builder = new ChatDeviceSettingsProto$Payload$Builder();
        builder.result = new ChatDeviceSettingsProto$Payload();
        return builder;
    }

    /**
     * This gives the library's generic builder code the message being filled.
     */
    protected ChatDeviceSettingsProto$Payload internalGetResult()
    {
        return this.result;
    }

    public ChatDeviceSettingsProto$Payload$Builder clear()
    {
        if (this.result == null)
            throw new IllegalStateException("Cannot call clear() after build().");
        this.result = new ChatDeviceSettingsProto$Payload();
        return this;
    }

    /**
     * The copy is made by merging the current fields into a new builder. The copy therefore gets
     * its own ArrayList, which holds the same packet objects.
     */
    public ChatDeviceSettingsProto$Payload$Builder clone() {
        return create().mergeFrom(this.result);
    }

    public Descriptors.Descriptor getDescriptorForType()
    {
        return ChatDeviceSettingsProto$Payload.getDescriptor();
    }

    public ChatDeviceSettingsProto$Payload getDefaultInstanceForType() {
        return ChatDeviceSettingsProto$Payload.getDefaultInstance();
    }

    public boolean isInitialized() {
        return this.result.isInitialized();
    }

    public ChatDeviceSettingsProto$Payload build()
    {
        // When result is already null, the check is skipped so that buildPartial reports the reuse
        // with its own IllegalStateException.
        if ((this.result != null) && (!isInitialized()))
            throw newUninitializedMessageException(this.result);
        return buildPartial();
    }

    /**
     * Parse paths use this method so that a missing required field surfaces as the checked
     * InvalidProtocolBufferException instead of the unchecked exception thrown by build.
     */
    final ChatDeviceSettingsProto$Payload buildParsed() throws InvalidProtocolBufferException {
        if (!isInitialized())
            throw newUninitializedMessageException(this.result).asInvalidProtocolBufferException();
        return buildPartial();
    }

    public ChatDeviceSettingsProto$Payload buildPartial() {
        if (this.result == null)
            throw new IllegalStateException("build() has already been called on this Builder.");
        // The shared empty list is left as it is. Any other list is wrapped so that the returned
        // message cannot be changed through it.
        if (this.result.dataPacket_ != Collections.EMPTY_LIST)
            this.result.dataPacket_ = Collections.unmodifiableList(this.result.dataPacket_);
        ChatDeviceSettingsProto$Payload built = this.result;
        // Dropping the reference ends this builder's use, because every later method sees a null
        // result.
        this.result = null;
        return built;
    }

    public ChatDeviceSettingsProto$Payload$Builder mergeFrom(Message message)
    {
        // Payload instances take the field-by-field path below, and any other message goes through
        // the library's descriptor-based merge.
        if ((message instanceof ChatDeviceSettingsProto$Payload))
            return mergeFrom((ChatDeviceSettingsProto$Payload)message);
        super.mergeFrom(message);
        return this;
    }

    public ChatDeviceSettingsProto$Payload$Builder mergeFrom(ChatDeviceSettingsProto$Payload payload) {
        // Merging the default instance would change nothing, so it is recognised by identity and
        // skipped.
        if (payload == ChatDeviceSettingsProto$Payload.getDefaultInstance())
            return this;
        if (payload.hasBillingID())
            setBillingID(payload.getBillingID());
        if (payload.hasCSN())
            setCSN(payload.getCSN());
        if (payload.hasUploadTime())
            setUploadTime(payload.getUploadTime());
        if (payload.hasTimeZone())
            setTimeZone(payload.getTimeZone());
        // Packets are appended, not replaced. For example, merging a payload with 2 packets into a
        // builder holding 3 leaves 5.
        if (!payload.dataPacket_.isEmpty()) {
            if (this.result.dataPacket_.isEmpty())
                this.result.dataPacket_ = new ArrayList<>();
            this.result.dataPacket_.addAll(payload.dataPacket_);
        }
        mergeUnknownFields(payload.getUnknownFields());
        return this;
    }

    public ChatDeviceSettingsProto$Payload$Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite registry)
            throws IOException
    {
        // The parse starts from the unknown fields already in the builder, so repeated merges keep
        // the earlier ones.
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(getUnknownFields());
        while (true)
        {
            // Each tag is the field number times 8 plus the wire type. So 10 is field 1
            // length-delimited, 24 is field 3 varint, 32 is field 4 varint and 42 is field 5
            // length-delimited, which here is a nested packet.
            int tag = input.readTag();
            switch (tag)
            {
            // An unrecognised tag is stored as an unknown field. When parseUnknownField returns
            // false, as it does for an end-group tag, control falls through to case 0 and the loop
            // ends.
            default:
                if (parseUnknownField(input, unknownFields, registry, tag))
                    break;
            // Tag 0 marks the end of input, and the collected unknown fields are stored before the
            // method returns.
            case 0:
                setUnknownFields(unknownFields.build());
                return this;
            case 10:
                setBillingID(input.readString());
                break;
            case 18:
                setCSN(input.readString());
                break;
            case 24:
                setUploadTime(input.readUInt64());
                break;
            case 32:
                setTimeZone(input.readSInt32());
                break;
            case 42:
                // Nested packets are finished with buildPartial, so a packet missing required
                // fields is kept instead of failing the parse at this step.
                ChatDeviceSettingsProto$DataPacket$Builder packetBuilder = ChatDeviceSettingsProto$DataPacket.newBuilder();
                input.readMessage(packetBuilder, registry);
                addDataPacket(packetBuilder.buildPartial());
            }
        }
    }

    public boolean hasBillingID()
    {
        return this.result.hasBillingID();
    }

    public String getBillingID() {
        return this.result.getBillingID();
    }

    public ChatDeviceSettingsProto$Payload$Builder setBillingID(String value) {
        if (value == null)
            throw new NullPointerException();
        // A null string is rejected before either the flag or the value changes, and a valid value
        // sets both.
        this.result.hasBillingID = true;
        this.result.billingID_ = value;
        return this;
    }

    public ChatDeviceSettingsProto$Payload$Builder clearBillingID() {
        this.result.hasBillingID = false;
        // Clearing restores the default instance's value and drops the flag, so hasBillingID
        // returns false afterwards.
        this.result.billingID_ = ChatDeviceSettingsProto$Payload.getDefaultInstance().getBillingID();
        return this;
    }

    public boolean hasCSN() {
        return this.result.hasCSN();
    }

    public String getCSN() {
        return this.result.getCSN();
    }

    public ChatDeviceSettingsProto$Payload$Builder setCSN(String value) {
        if (value == null)
            throw new NullPointerException();
        this.result.hasCSN = true;
        this.result.cSN_ = value;
        return this;
    }

    public ChatDeviceSettingsProto$Payload$Builder clearCSN() {
        this.result.hasCSN = false;
        this.result.cSN_ = ChatDeviceSettingsProto$Payload.getDefaultInstance().getCSN();
        return this;
    }

    public boolean hasUploadTime() {
        return this.result.hasUploadTime();
    }

    public long getUploadTime() {
        return this.result.getUploadTime();
    }

    /**
     * Numeric setters accept any value, including 0, and still mark the field present.
     * clearUploadTime resets the value to 0 and removes the flag.
     */
    public ChatDeviceSettingsProto$Payload$Builder setUploadTime(long value) {
        this.result.hasUploadTime = true;
        this.result.uploadTime_ = value;
        return this;
    }

    public ChatDeviceSettingsProto$Payload$Builder clearUploadTime() {
        this.result.hasUploadTime = false;
        this.result.uploadTime_ = 0L;
        return this;
    }

    public boolean hasTimeZone() {
        return this.result.hasTimeZone();
    }

    public int getTimeZone() {
        return this.result.getTimeZone();
    }

    public ChatDeviceSettingsProto$Payload$Builder setTimeZone(int value) {
        this.result.hasTimeZone = true;
        this.result.timeZone_ = value;
        return this;
    }

    public ChatDeviceSettingsProto$Payload$Builder clearTimeZone() {
        this.result.hasTimeZone = false;
        this.result.timeZone_ = 0;
        return this;
    }

    public List<ChatDeviceSettingsProto$DataPacket> getDataPacketList() {
        // This is a read-only view of the builder's current list. If the view is taken while the
        // list is empty, a later add swaps in a new ArrayList and the view does not show it.
        return Collections.unmodifiableList(this.result.dataPacket_);
    }

    public int getDataPacketCount() {
        return this.result.getDataPacketCount();
    }

    public ChatDeviceSettingsProto$DataPacket getDataPacket(int index) {
        return this.result.getDataPacket(index);
    }

    public ChatDeviceSettingsProto$Payload$Builder setDataPacket(int index, ChatDeviceSettingsProto$DataPacket packet) {
        if (packet == null)
            throw new NullPointerException();
        // This replaces an existing entry, so index must already be a position in the list.
        this.result.dataPacket_.set(index, packet);
        return this;
    }

    public ChatDeviceSettingsProto$Payload$Builder setDataPacket(int index, ChatDeviceSettingsProto$DataPacket$Builder packetBuilder) {
        // The builder is finished with build, so a packet missing required fields throws here,
        // unlike on the parse path.
        this.result.dataPacket_.set(index, packetBuilder.build());
        return this;
    }

    public ChatDeviceSettingsProto$Payload$Builder addDataPacket(ChatDeviceSettingsProto$DataPacket packet) {
        if (packet == null)
            throw new NullPointerException();
        // An empty list is replaced before adding because the list left by clearDataPacket,
        // Collections.emptyList, rejects additions.
        if (this.result.dataPacket_.isEmpty())
            this.result.dataPacket_ = new ArrayList<>();
        this.result.dataPacket_.add(packet);
        return this;
    }

    public ChatDeviceSettingsProto$Payload$Builder addDataPacket(ChatDeviceSettingsProto$DataPacket$Builder packetBuilder) {
        if (this.result.dataPacket_.isEmpty())
            this.result.dataPacket_ = new ArrayList<>();
        this.result.dataPacket_.add(packetBuilder.build());
        return this;
    }

    public ChatDeviceSettingsProto$Payload$Builder addAllDataPacket(Iterable<? extends ChatDeviceSettingsProto$DataPacket> packets) {
        if (this.result.dataPacket_.isEmpty())
            this.result.dataPacket_ = new ArrayList<>();
        // Each element of packets is added to the list, which has already been swapped for an
        // ArrayList if it was empty.
        GeneratedMessage.Builder.addAll(packets, this.result.dataPacket_);
        return this;
    }

    public ChatDeviceSettingsProto$Payload$Builder clearDataPacket() {
        // This resets the list to the shared immutable empty list, the same object buildPartial
        // checks for by identity.
        this.result.dataPacket_ = Collections.emptyList();
        return this;
    }
}
