/*
 * Defines protobuf-lite message types for batches of position samples. A GPSBody holds a send
 * time, an int source and a repeated list of GPSData. Each GPSData holds a Coord number, two
 * strings, two start timestamps, a mode and a repeated list of Location samples, and each Location
 * carries integer position, time, motion and orientation values. Each message keeps its values in
 * private fields that only its own Builder changes, always after copyOnWrite. Parsing, merging,
 * parser creation and freezing are handed to the library through dynamicMethod. writeTo and
 * getSerializedSize emit fields in ascending field-number order and skip zero or empty values, and
 * the tag switch in MERGE_FROM_STREAM reverses that; one frozen default instance per type seeds
 * every builder and parser.
 */
package com.meituan.sankuai.navisdk.shadow.util;

import androidx.annotation.Keep;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * Holder for the nested message, builder, view and enum types; it carries no state of its own.
 */
@Keep
public final class NaviTrajCollect {

    /**
     * Private and empty, so the holder can never be instantiated; only its nested types are meant
     * to be used.
     */
    private NaviTrajCollect() {}

    /**
     * The body is empty, so calling this leaves the registry exactly as it was passed in; none of
     * the types below adds anything to it.
     */
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }

    /**
     * Wire values 0 to 4 map to the named constants, and UNRECOGNIZED (-1) stands for any number
     * outside that range. forNumber is the only int-to-constant mapping, and GPSData keeps the raw
     * int beside it, so numbers this enum does not know survive a parse and re-serialize
     * unchanged.
     */
    @Keep
    public enum Coord
            implements com.google.protobuf.Internal.EnumLite {
        /**
         * <code>unknown = 0;</code>
         */
        unknown(0),
        /**
         * <code>wgs84 = 1;</code>
         */
        wgs84(1),
        /**
         * <code>gcj02 = 2;</code>
         */
        gcj02(2),
        /**
         * <code>bd09 = 3;</code>
         */
        bd09(3),
        /**
         * <code>bd09mc = 4;</code>
         */
        bd09mc(4),
        /**
         * forNumber never returns this constant; GPSData.getCoord substitutes it when forNumber
         * gives null. Its stored number is -1 and getNumber returns that without complaint, so
         * setCoord(UNRECOGNIZED) stores -1, which writeEnum then puts on the wire as a negative
         * varint of ten bytes.
         */
        UNRECOGNIZED(-1),
        /**
         * The lone semicolon closes the constant list so that fields and methods can follow inside
         * the enum body.
         */
        ;

        /**
         * <code>unknown = 0;</code>
         */
        public static final int unknown_VALUE = 0;
        /**
         * <code>wgs84 = 1;</code>
         */
        public static final int wgs84_VALUE = 1;
        /**
         * <code>gcj02 = 2;</code>
         */
        public static final int gcj02_VALUE = 2;
        /**
         * <code>bd09 = 3;</code>
         */
        public static final int bd09_VALUE = 3;
        /**
         * <code>bd09mc = 4;</code>
         */
        public static final int bd09mc_VALUE = 4;


        /**
         * Returns the number given to the constructor, so unknown gives 0 and UNRECOGNIZED gives
         * -1; the library uses this value when it writes or compares enum fields.
         */
        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Coord valueOf(int value) {
            // Same mapping as forNumber, including the null result for any number without a named
            // constant.
            return forNumber(value);
        }

        /**
         * Plain switch over the five declared numbers. Example: forNumber(3) returns bd09,
         * forNumber(7) returns null, and forNumber(-1) also returns null rather than UNRECOGNIZED,
         * because -1 has no case.
         */
        public static Coord forNumber(int value) {
            switch (value) {
                case 0: return unknown;
                case 1: return wgs84;
                case 2: return gcj02;
                case 3: return bd09;
                case 4: return bd09mc;
                // Null, not UNRECOGNIZED, is the answer for unknown numbers; callers such as
                // GPSData.getCoord must handle that null themselves.
                default: return null;
            }
        }

        /**
         * Exposes the single shared lookup map so the library can turn wire numbers into constants
         * without reflection.
         */
        public static com.google.protobuf.Internal.EnumLiteMap<Coord>
        internalGetValueMap() {
            return internalValueMap;
        }
        /**
         * Created once when the enum class loads. Its only method defers to forNumber, so its
         * results match forNumber exactly, null for unknown numbers included.
         */
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Coord> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<Coord>() {
                    @Override
                    public Coord findValueByNumber(int number) {
                        return Coord.forNumber(number);
                    }
                };


        /**
         * Wire number of this constant, fixed at construction and never changed.
         */
        private final int value;

        /**
         * Each constant passes its wire number here; the matching *_VALUE constants above repeat
         * the same numbers as compile-time ints for use in switch statements.
         */
        private Coord(int value) {
            this.value = value;
        }
    }

    /**
     * Top-level message of the batch. Its three fields use field numbers 3, 5 and 9, and every
     * mutator is private, so outside code can only change values through GPSBody.Builder. A built
     * instance is frozen by makeImmutable, which also freezes the repeated list.
     */
    @Keep
    public static final class GPSBody extends
            GeneratedMessageLite<
                    GPSBody, GPSBody.Builder> implements
            GPSBodyOrBuilder {
        /**
         * Starts with the library's shared empty list rather than a new one; the first add goes
         * through ensureGpsDataIsMutable, which swaps in a private modifiable copy.
         */
        private GPSBody() {
            gpsData_ = emptyProtobufList();
        }
        /**
         * Field 9 with varint wire type gives tag 9 << 3 | 0 = 72, the case used for this field in
         * MERGE_FROM_STREAM.
         */
        public static final int SOURCE_FIELD_NUMBER = 9;
        /**
         * Zero counts as absent: writeTo skips it, getSerializedSize does not count it, and a
         * merge never lets a zero from another message overwrite a non-zero value here.
         */
        private int source_;
        @Override
        public int getSource() {
            return source_;
        }
        /**
         * Private so that only the Builder, after copyOnWrite, can change a message; no range is
         * checked.
         */
        private void setSource(int value) {
            source_ = value;
        }
        /**
         * Zero is indistinguishable on the wire from a value that was never set.
         */
        private void clearSource() {

            source_ = 0;
        }

        /**
         * Field 3 with varint wire type gives tag 3 << 3 | 0 = 24.
         */
        public static final int SENDTIME_FIELD_NUMBER = 3;

        /**
         * Encoded as signed int64, so any negative value always takes ten payload bytes; zero is
         * not written at all.
         */
        private long sendTime_;

        @Override
        public long getSendTime() {
            return sendTime_;
        }

        private void setSendTime(long value) {

            sendTime_ = value;
        }

        private void clearSendTime() {

            sendTime_ = 0L;
        }

        /**
         * Field 5 with length-delimited wire type gives tag 5 << 3 | 2 = 42.
         */
        public static final int GPSDATA_FIELD_NUMBER = 5;
        /**
         * Holds either the shared empty list, a list frozen by makeImmutable, or a modifiable copy
         * made by ensureGpsDataIsMutable; writes must go through that method so neither of the
         * first two is ever changed.
         */
        private com.google.protobuf.Internal.ProtobufList<GPSData> gpsData_;
        /**
         * Returns the internal list itself, not a copy; on a built message the list is frozen, so
         * changes attempted through the returned reference are rejected by the list.
         */
        public java.util.List<GPSData> getGpsDataList() {
            return gpsData_;
        }
        /**
         * The same list object as getGpsDataList, typed for code that only needs the read view of
         * each element.
         */
        public java.util.List<? extends GPSDataOrBuilder>
        getGpsDataOrBuilderList() {
            return gpsData_;
        }
        @Override
        public int getGpsDataCount() {
            return gpsData_.size();
        }
        @Override
        public GPSData getGpsData(int index) {
            // Index bounds follow the List contract, so an index equal to or above getGpsDataCount
            // throws.
            return gpsData_.get(index);
        }
        public GPSDataOrBuilder getGpsDataOrBuilder(
                int index) {
            return gpsData_.get(index);
        }
        /**
         * Copies only when the current list cannot be modified, so a run of adds copies once and
         * then reuses the copy. Skipping this step would make the first add hit the shared empty
         * list or a frozen list and fail.
         */
        private void ensureGpsDataIsMutable() {
            if (!gpsData_.isModifiable()) {
                gpsData_ = GeneratedMessageLite.mutableCopy(gpsData_);
            }
        }

        /**
         * The null check runs before the list is copied, so a rejected null leaves the field
         * untouched. The index must already exist, since set replaces and never extends the list.
         */
        private void setGpsData(
                int index, GPSData value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureGpsDataIsMutable();
            gpsData_.set(index, value);
        }
        /**
         * The builder is built at the moment of this call and that built message is what gets
         * stored, not the builder.
         */
        private void setGpsData(
                int index, GPSData.Builder builderForValue) {
            ensureGpsDataIsMutable();
            gpsData_.set(index, builderForValue.build());
        }
        /**
         * Appends at the end, so wire order follows insertion order.
         */
        private void addGpsData(GPSData value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureGpsDataIsMutable();
            gpsData_.add(value);
        }
        /**
         * Inserts before the element at index and shifts later ones; index may equal the current
         * size, which appends.
         */
        private void addGpsData(
                int index, GPSData value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureGpsDataIsMutable();
            gpsData_.add(index, value);
        }
        private void addGpsData(
                GPSData.Builder builderForValue) {
            ensureGpsDataIsMutable();
            gpsData_.add(builderForValue.build());
        }
        private void addGpsData(
                int index, GPSData.Builder builderForValue) {
            ensureGpsDataIsMutable();
            gpsData_.add(index, builderForValue.build());
        }
        /**
         * The list is made modifiable first, then each element of values is appended in iteration
         * order by the library helper.
         */
        private void addAllGpsData(
                Iterable<? extends GPSData> values) {
            ensureGpsDataIsMutable();
            AbstractMessageLite.addAll(
                    values, gpsData_);
        }
        /**
         * Swaps in the shared empty list instead of clearing in place, so any message still
         * holding the previous list keeps its elements.
         */
        private void clearGpsData() {
            gpsData_ = emptyProtobufList();
        }
        /**
         * Later elements shift down by one; an index out of range throws from the list.
         */
        private void removeGpsData(int index) {
            ensureGpsDataIsMutable();
            gpsData_.remove(index);
        }




        /**
         * All parse overloads delegate to the library with DEFAULT_INSTANCE as the prototype; the
         * library makes a new instance through dynamicMethod and fills it with the tag loop in
         * MERGE_FROM_STREAM.
         */
        public static GPSBody parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        /**
         * Same as the previous overload with a registry passed through to nested reads; no
         * extensions are declared here, so it carries nothing for these fields.
         */
        public static GPSBody parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        /**
         * Treats the whole array as one message; trailing bytes are read as more fields of the
         * same message.
         */
        public static GPSBody parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static GPSBody parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        /**
         * Reads until the stream ends, so only one message can be read this way from a stream.
         */
        public static GPSBody parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static GPSBody parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * Reads a varint length first and then exactly that many bytes, which lets several
         * messages sit back to back in one stream.
         */
        public static GPSBody parseDelimitedFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static GPSBody parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * Reads from the stream's current position until a zero tag or the end of input.
         */
        public static GPSBody parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static GPSBody parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * The builder starts as a copy of the empty default, so every scalar is zero and the list
         * empty.
         */
        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }
        /**
         * Merges the prototype into a blank builder: its non-zero scalars are copied and its list
         * elements appended, which for a blank start gives an equal copy.
         */
        public static Builder newBuilder(GPSBody prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Wraps a working instance; every setter calls copyOnWrite first so that messages already
         * returned by build() keep their values, and every getter reads the working instance
         * directly.
         */
        @Keep
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        GPSBody, Builder> implements
                GPSBodyOrBuilder{
            /**
             * Private; builders come only from newBuilder or the NEW_BUILDER case, which always
             * seed it with DEFAULT_INSTANCE.
             */
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            @Override
            public long getSendTime() {
                return instance.getSendTime();
            }

            /**
             * copyOnWrite must run before the change; in the other order a message already built
             * from this builder would see the new value.
             */
            public Builder setSendTime(long value)  {
                copyOnWrite();
                instance.setSendTime(value);
                return this;
            }

            /**
             * Resets to zero, which is the same on the wire as never having set the field.
             */
            public Builder clearSendTime()  {
                copyOnWrite();
                instance.clearSendTime();
                return this;
            }


            @Override
            public int getSource() {
                return instance.getSource();
            }

            /**
             * Accepts any int, including negatives, which writeInt32 then encodes in ten payload
             * bytes.
             */
            public Builder setSource(int value) {
                copyOnWrite();
                instance.setSource(value);
                return this;
            }

            public Builder clearSource() {
                copyOnWrite();
                instance.clearSource();
                return this;
            }

            /**
             * Wrapped as unmodifiable so callers cannot edit the working list directly and bypass
             * copyOnWrite.
             */
            @Override
            public List<com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.GPSData> getGpsDataList() {
                return Collections.unmodifiableList(
                        instance.getGpsDataList());
            }
            @Override
            public int getGpsDataCount() {
                return instance.getGpsDataCount();
            }
            @Override
            public com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.GPSData getGpsData(int index) {
                return instance.getGpsData(index);
            }
            /**
             * A null value makes the private setter throw NullPointerException after copyOnWrite
             * has already run; the field itself stays unchanged.
             */
            public Builder setGpsData(
                    int index, com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.GPSData value) {
                copyOnWrite();
                instance.setGpsData(index, value);
                return this;
            }
            public Builder setGpsData(
                    int index, com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.GPSData.Builder builderForValue) {
                copyOnWrite();
                instance.setGpsData(index, builderForValue);
                return this;
            }
            /**
             * Appends to the end of the working list; messages already built keep their own list.
             */
            public Builder addGpsData(com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.GPSData value) {
                copyOnWrite();
                instance.addGpsData(value);
                return this;
            }
            public Builder addGpsData(
                    int index, com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.GPSData value) {
                copyOnWrite();
                instance.addGpsData(index, value);
                return this;
            }
            public Builder addGpsData(
                    com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.GPSData.Builder builderForValue) {
                copyOnWrite();
                instance.addGpsData(builderForValue);
                return this;
            }
            public Builder addGpsData(
                    int index, com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.GPSData.Builder builderForValue) {
                copyOnWrite();
                instance.addGpsData(index, builderForValue);
                return this;
            }
            /**
             * Adds every element in iteration order; an empty iterable leaves the list as it was.
             */
            public Builder addAllGpsData(
                    Iterable<? extends com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.GPSData> values) {
                copyOnWrite();
                instance.addAllGpsData(values);
                return this;
            }
            /**
             * Replaces the working list with the shared empty one, so the next add makes a new
             * copy.
             */
            public Builder clearGpsData() {
                copyOnWrite();
                instance.clearGpsData();
                return this;
            }
            /**
             * The index must exist; removal shifts later elements down.
             */
            public Builder removeGpsData(int index) {
                copyOnWrite();
                instance.removeGpsData(index);
                return this;
            }
        }
        /**
         * The library calls this single entry point with an operation code instead of separate
         * virtual methods: new instance, new builder, merge or compare, parse, default lookup,
         * parser lookup, initialization check and freezing. Any code not handled below ends in
         * UnsupportedOperationException.
         */
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    // Fresh mutable instance with the shared empty list, used as the target of
                    // parsing and as builder working copies.
                    return new GPSBody();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                // Each scalar is passed with a presence flag meaning "differs from zero", and the
                // list is passed whole. With the merge visitor, this.sendTime_ = 5 and
                // other.sendTime_ = 0 keeps 5, while other.sendTime_ = 9 gives 9; list elements of
                // other are appended after this one's.
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    GPSBody other = (GPSBody) arg1;
                    this.sendTime_ = visitor.visitLong(this.sendTime_ != 0L, this.sendTime_, other.sendTime_ != 0L, other.sendTime_);
                    this.gpsData_ = visitor.visitList(this.gpsData_, other.gpsData_);
                    this.source_ = visitor.visitInt(this.source_ != 0, this.source_, other.source_ != 0, other.source_);
                    // The bit field is combined only during a merge; other visitors leave it
                    // alone.
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        this.bitField0_ |= other.bitField0_;
                    }
                    return this;
                }
                // Reads tags until a zero tag or until skipField refuses. Fields may come in any
                // order; for a scalar that repeats, the last value read wins, and each occurrence
                // of field 5 appends one more element.
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            // tag = (field number << 3) | wire type; 0 marks the end of input
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                // Example: the bytes 0x18 0x05 give tag 24 and then the varint 5,
                                // so sendTime_ becomes 5.
                                case 24: {
                                    this.sendTime_ = input.readInt64();
                                    break;
                                }
                                // Copy-on-first-add, since the list may still be the shared empty
                                // one; readMessage reads a length prefix and then parses exactly
                                // that many bytes as a nested GPSData.
                                case 42: {
                                    if (!this.gpsData_.isModifiable()) {
                                        this.gpsData_ = GeneratedMessageLite.mutableCopy(this.gpsData_);
                                    }
                                    this.gpsData_.add(
                                            input.readMessage(com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.GPSData.parser(), extensionRegistry));
                                    break;
                                }
                                // Read as int32, matching writeInt32 in writeTo; a ten-byte varint
                                // from a negative value decodes back to the same int.
                                case 72: {
                                    this.source_ = input.readInt32();
                                    break;
                                }
                                // Any other tag, including a known field number with an unexpected
                                // wire type, is skipped and its bytes discarded, so parsing and
                                // writing again drops it. skipField returns false on an end-group
                                // tag, which stops the loop.
                                default: {
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // dynamicMethod cannot throw checked exceptions, so the parse error is
                            // wrapped in a RuntimeException with this partly filled message
                            // attached to it.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            // A plain I/O failure is turned into a protocol exception first so
                            // that callers see the same exception type in both cases.
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    // fall through
                }
                // Also reached by fall-through after a parse; the parsed values are in this, and
                // the shared default returned here is not the parse result.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                // Lazily creates one parser per type with double-checked locking: the first read
                // avoids the lock once PARSER is set, the second inside the lock stops two threads
                // from both creating one, and volatile lets other threads see the finished object.
                case GET_PARSER: {
                    Parser<GPSBody> parser = PARSER;
                    if (parser == null) {
                        synchronized (GPSBody.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<GPSBody>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                // No field is checked, so every instance gets the same answer whatever it holds.
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // Freezes the repeated list; the scalars need no freezing because only private
                // setters change them. Elements of the list are not touched by this case.
                case MAKE_IMMUTABLE: {
                    this.gpsData_.makeImmutable();
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }
        /**
         * Writes fields in ascending field-number order 3, 5, 9 and skips zeros. Example: sendTime
         * 5, an empty list and source 2 give 0x18 0x05 0x48 0x02, four bytes, since 72 is 0x48.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            long sendTime = this.sendTime_;
            if (sendTime != 0L) {
                output.writeInt64(3, sendTime);
            }
            // Each element goes out with its own tag and length prefix in list order; an empty
            // list writes nothing at all.
            for (int i = 0; i < this.gpsData_.size(); i++) {
                output.writeMessage(5, this.gpsData_.get(i));
            }
            int source = this.source_;
            if (source != 0) {
                output.writeInt32(9, source);
            }
        }
        /**
         * Must apply exactly the same skip rules as writeTo, because a parent's writeMessage
         * writes this number as the length prefix; if the two disagree the output cannot be parsed
         * back.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            // -1 marks a size not yet computed; any other value is returned as cached.
            if (size != -1) return size;

            size = 0;
            long sendTime = this.sendTime_;
            if (sendTime != 0L) {
                size += CodedOutputStream.computeInt64Size(3, sendTime);
            }
            for (int i = 0; i < this.gpsData_.size(); i++) {
                // Counts the tag, the length varint and the nested size. Example: a GPSData of 10
                // bytes adds 1 + 1 + 10 = 12 bytes.
                size += CodedOutputStream.computeMessageSize(5, this.gpsData_.get(i));
            }
            int source = this.source_;
            if (source != 0) {
                size += CodedOutputStream.computeInt32Size(9, source);
            }
            // Cached so repeated size queries, such as one per writeMessage by a parent, do not
            // walk the list again.
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * One frozen empty instance per class, set once during class loading; builders, parse
         * calls and parser() all start from it.
         */
        private static final GPSBody DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new GPSBody();
            // Freezing the shared empty list here means nobody can add elements to the default
            // that every builder copies from.
            DEFAULT_INSTANCE.makeImmutable();
        }

        /**
         * Returns the shared frozen instance, so callers should not expect a fresh object from
         * this.
         */
        public static GPSBody getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Only read and written in the merge branch of VISIT.
         */
        private int bitField0_;


        /**
         * Null until the first GET_PARSER request; volatile for the double-checked lock in
         * dynamicMethod.
         */
        private static volatile Parser<GPSBody> PARSER;

        /**
         * getParserForType goes through dynamicMethod with GET_PARSER, so the parser is created on
         * first use and reused afterwards.
         */
        public static Parser<GPSBody> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Read-only view shared by GPSBody and its Builder, so code that only reads values can accept
     * either.
     */
    @Keep
    public interface GPSBodyOrBuilder extends
            MessageLiteOrBuilder {

        long getSendTime();

        int getSource();

        List<com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.GPSData> getGpsDataList();
        com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.GPSData getGpsData(int index);
        int getGpsDataCount();
    }

    /**
     * Nested message with field numbers 5, 7 and 8 to 12: a raw Coord number, a repeated Location
     * list, two UTF-8 strings, two unsigned 64-bit timestamps and an unsigned 32-bit mode.
     */
    @Keep
    public static final class GPSData extends
            GeneratedMessageLite<
                    GPSData, GPSData.Builder> implements
            GPSDataOrBuilder {
        /**
         * Starts with the shared empty Location list; ensureLocationIsMutable copies it on the
         * first add.
         */
        private GPSData() {
            location_ = emptyProtobufList();
        }
        /**
         * Only read and written in the merge branch of VISIT.
         */
        private int bitField0_;

        /**
         * Field 5 with varint wire type gives tag 40.
         */
        public static final int COORD_FIELD_NUMBER = 5;
        /**
         * Kept as the raw int rather than the enum, so numbers Coord does not name survive parsing
         * and writing again.
         */
        private int coord_;
        /**
         * Example: coord_ = 2 gives gcj02, while coord_ = 7 makes forNumber return null and the
         * method answer UNRECOGNIZED, even though getCoordValue still reports 7.
         */
        @Override
        public com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Coord getCoord() {
            com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Coord result = com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Coord.forNumber(coord_);
            return result == null ? com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Coord.UNRECOGNIZED : result;
        }

        /**
         * The raw stored number, which may lie outside 0 to 4 after parsing input with other
         * values.
         */
        @Override
        public int getCoordValue() {
            return coord_;
        }


        /**
         * Stores the constant's number, so UNRECOGNIZED stores -1, and a null value throws
         * NullPointerException from the getNumber call.
         */
        private void setCoord(com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Coord value) {
            coord_ = value.getNumber();

        }

        /**
         * No range check, so any int is stored and later written as is.
         */
        private void setCoordValue(int value) {
            coord_ = value;
        }
        /**
         * Zero is the number of unknown, so writeTo skips the field after this.
         */
        private void clearCoord() {

            coord_ = 0;
        }

        /**
         * Field 7 with length-delimited wire type gives tag 7 << 3 | 2 = 58.
         */
        public static final int LOCATION_FIELD_NUMBER = 7;
        /**
         * Same three states as GPSBody's list: shared empty, frozen, or a private modifiable copy.
         */
        private com.google.protobuf.Internal.ProtobufList<Location> location_;
        @Override
        public List<com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location> getLocationList() {
            // Returns the internal list itself; on a built message it is frozen and rejects
            // changes.
            return location_;
        }
        public java.util.List<? extends com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.LocationOrBuilder>
        getLocationOrBuilderList() {
            return location_;
        }
        @Override
        public int getLocationCount() {
            return location_.size();
        }
        @Override
        public com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location getLocation(int index) {
            return location_.get(index);
        }
        public com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.LocationOrBuilder getLocationOrBuilder(
                int index) {
            return location_.get(index);
        }
        /**
         * Copies only when the list is not modifiable, so repeated adds copy once; the shared
         * empty and frozen lists must never be written to.
         */
        private void ensureLocationIsMutable() {
            if (!location_.isModifiable()) {
                location_ =
                        GeneratedMessageLite.mutableCopy(location_);
            }
        }

        /**
         * Null is rejected before the list is copied; the index must already exist because set
         * only replaces.
         */
        private void setLocation(
                int index, com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureLocationIsMutable();
            location_.set(index, value);
        }
        /**
         * The builder is built when this is called, and that built Location is what gets stored.
         */
        private void setLocation(
                int index, com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location.Builder builderForValue) {
            ensureLocationIsMutable();
            location_.set(index, builderForValue.build());
        }
        /**
         * Appends, so wire order follows the order of the adds.
         */
        private void addLocation(com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureLocationIsMutable();
            location_.add(value);
        }
        /**
         * Index may equal the current size, which appends; otherwise later elements shift up by
         * one.
         */
        private void addLocation(
                int index, com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureLocationIsMutable();
            location_.add(index, value);
        }
        private void addLocation(
                com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location.Builder builderForValue) {
            ensureLocationIsMutable();
            location_.add(builderForValue.build());
        }
        private void addLocation(
                int index, com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location.Builder builderForValue) {
            ensureLocationIsMutable();
            location_.add(index, builderForValue.build());
        }
        /**
         * The list is made modifiable first, then each value is appended in iteration order.
         */
        private void addAllLocation(
                Iterable<? extends com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location> values) {
            ensureLocationIsMutable();
            AbstractMessageLite.addAll(
                    values, location_);
        }
        /**
         * Swaps in the shared empty list, leaving any previous list held elsewhere untouched.
         */
        private void clearLocation() {
            location_ = emptyProtobufList();
        }
        /**
         * The index must exist; later elements shift down.
         */
        private void removeLocation(int index) {
            ensureLocationIsMutable();
            location_.remove(index);
        }

        /**
         * Field 8 with length-delimited wire type gives tag 66.
         */
        public static final int UUID_FIELD_NUMBER = 8;
        /**
         * Never null: it starts with an initializer value, both setters reject null, and parsing
         * only assigns decoded strings.
         */
        private String uuid_ = "";


        @Override
        public String getUuid() {
            return uuid_;
        }

        /**
         * Encodes the string to UTF-8 afresh on each call; nothing is cached.
         */
        @Override
        public ByteString getUuidBytes() {
            return ByteString.copyFromUtf8(uuid_);
        }


        /**
         * getClass() on a null reference throws NullPointerException, which acts as the null check
         * before the assignment.
         */
        private void setUuid(
                String value) {
            value.getClass();

            uuid_ = value;
        }

        /**
         * The bytes are checked for valid UTF-8 before assignment, so invalid input leaves uuid_
         * unchanged.
         */
        private void setUuidBytes(
                ByteString value) {
            value.getClass();
            checkByteStringIsUtf8(value);
            uuid_ = value.toStringUtf8();
        }

        /**
         * Resets to the default instance's value, the same as a new message, which writeTo then
         * skips.
         */
        private void clearUuid() {

            uuid_ = getDefaultInstance().getUuid();
        }

        /**
         * Field 9 with length-delimited wire type gives tag 74; field numbers are per message, so
         * this does not clash with GPSBody's field 9.
         */
        public static final int NAVISESSION_FIELD_NUMBER = 9;
        private String naviSession_ = "";


        @Override
        public String getNaviSession() {
            return naviSession_;
        }

        @Override
        public ByteString getNaviSessionBytes() {
            return ByteString.copyFromUtf8(naviSession_);
        }


        /**
         * Null is rejected by the getClass() call before the field changes.
         */
        private void setNaviSession(
                String value) {
            value.getClass();

            naviSession_ = value;
        }

        /**
         * UTF-8 is checked before the field changes, as for setUuidBytes.
         */
        private void setNaviSessionBytes(
                ByteString value) {
            value.getClass();
            checkByteStringIsUtf8(value);
            naviSession_ = value.toStringUtf8();
        }

        private void clearNaviSession() {

            naviSession_ = getDefaultInstance().getNaviSession();
        }

        /**
         * Field 10, tag 80, as unsigned 64-bit in a signed long: values from 2^63 up read back
         * negative in Java, but writeUInt64 emits the same bits, so a round trip keeps them.
         */
        public static final int CLIENTNAVISTARTTS_FIELD_NUMBER = 10;
        /**
         * Zero counts as absent for writing and merging.
         */
        private long clientNaviStartTs_;
        @Override
        public long getClientNaviStartTs() {
            return clientNaviStartTs_;
        }

        private void setClientNaviStartTs(long value) {

            clientNaviStartTs_ = value;
        }

        private void clearClientNaviStartTs() {

            clientNaviStartTs_ = 0L;
        }

        /**
         * Field 11, tag 88, with the same unsigned-in-signed rule as clientNaviStartTs_.
         */
        public static final int SERVERNAVISTARTTS_FIELD_NUMBER = 11;
        private long serverNaviStartTs_;
        @Override
        public long getServerNaviStartTs() {
            return serverNaviStartTs_;
        }

        private void setServerNaviStartTs(long value) {

            serverNaviStartTs_ = value;
        }

        private void clearServerNaviStartTs() {

            serverNaviStartTs_ = 0L;
        }

        /**
         * Field 12, tag 96, unsigned 32-bit in an int: a negative int is written as its unsigned
         * bit pattern in five bytes and read back as the same int.
         */
        public static final int NAVIMODE_FIELD_NUMBER = 12;
        private int naviMode_;
        @Override
        public int getNaviMode() {
            return naviMode_;
        }

        private void setNaviMode(int value) {

            naviMode_ = value;
        }

        private void clearNaviMode() {

            naviMode_ = 0;
        }


        /**
         * Same delegation to the library as GPSBody's parse overloads, ending in this class's
         * MERGE_FROM_STREAM case.
         */
        public static GPSData parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static GPSData parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static GPSData parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static GPSData parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static GPSData parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static GPSData parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * Length-prefixed form, so several GPSData can be read from one stream.
         */
        public static GPSData parseDelimitedFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static GPSData parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static GPSData parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static GPSData parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * Starts from the frozen empty default, so every field begins zero or empty.
         */
        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }
        /**
         * Merges the prototype's non-zero and non-empty values and appends its Location list onto
         * a blank builder.
         */
        public static Builder newBuilder(GPSData prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Same copy-on-write wrapper as GPSBody.Builder: copyOnWrite runs before each change so
         * messages already built keep their values.
         */
        @Keep
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        GPSData, Builder> implements
                GPSDataOrBuilder{
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            @Override
            public Coord getCoord() {
                return instance.getCoord();
            }
            /**
             * A null value throws from the private setter once copyOnWrite has already run.
             */
            public Builder setCoord(Coord value) {
                copyOnWrite();
                instance.setCoord(value);
                return this;
            }

            @Override
            public int getCoordValue() {
                return instance.getCoordValue();
            }
            /**
             * Accepts any int; setting 0 has the same effect as clearCoord.
             */
            public Builder setCoordValue(int value) {
                copyOnWrite();
                instance.setCoordValue(value);
                return this;
            }
            public Builder clearCoord() {
                copyOnWrite();
                instance.clearCoord();
                return this;
            }

            /**
             * Unmodifiable view so the working list can only change through the copy-on-write
             * setters.
             */
            @Override
            public List<com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location> getLocationList() {
                return Collections.unmodifiableList(
                        instance.getLocationList());
            }
            @Override
            public int getLocationCount() {
                return instance.getLocationCount();
            }
            @Override
            public com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location getLocation(int index) {
                return instance.getLocation(index);
            }
            public Builder setLocation(
                    int index, com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location value) {
                copyOnWrite();
                instance.setLocation(index, value);
                return this;
            }
            public Builder setLocation(
                    int index, com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location.Builder builderForValue) {
                copyOnWrite();
                instance.setLocation(index, builderForValue);
                return this;
            }
            public Builder addLocation(com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location value) {
                copyOnWrite();
                instance.addLocation(value);
                return this;
            }
            public Builder addLocation(
                    int index, com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location value) {
                copyOnWrite();
                instance.addLocation(index, value);
                return this;
            }
            public Builder addLocation(
                    com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location.Builder builderForValue) {
                copyOnWrite();
                instance.addLocation(builderForValue);
                return this;
            }
            public Builder addLocation(
                    int index, com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location.Builder builderForValue) {
                copyOnWrite();
                instance.addLocation(index, builderForValue);
                return this;
            }
            public Builder addAllLocation(
                    Iterable<? extends com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location> values) {
                copyOnWrite();
                instance.addAllLocation(values);
                return this;
            }
            public Builder clearLocation() {
                copyOnWrite();
                instance.clearLocation();
                return this;
            }
            public Builder removeLocation(int index) {
                copyOnWrite();
                instance.removeLocation(index);
                return this;
            }

            @Override
            public String getUuid() {
                return instance.getUuid();
            }
            @Override
            public ByteString getUuidBytes() {
                return instance.getUuidBytes();
            }
            /**
             * Null throws NullPointerException inside the private setter; an empty string makes
             * writeTo skip the field.
             */
            public Builder setUuid(
                    String value) {
                copyOnWrite();
                instance.setUuid(
                        value);
                return this;
            }
            public Builder clearUuid() {
                copyOnWrite();
                instance.clearUuid();
                return this;
            }
            /**
             * Invalid UTF-8 is rejected in the private setter before the field changes.
             */
            public Builder setUuidBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setUuidBytes(value);
                return this;
            }


            @Override
            public String getNaviSession() {
                return instance.getNaviSession();
            }
            @Override
            public ByteString getNaviSessionBytes() {
                return instance.getNaviSessionBytes();
            }
            public Builder setNaviSession(
                    String value) {
                copyOnWrite();
                instance.setNaviSession(
                        value);
                return this;
            }
            public Builder clearNaviSession() {
                copyOnWrite();
                instance.clearNaviSession();
                return this;
            }
            public Builder setNaviSessionBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setNaviSessionBytes(value);
                return this;
            }

            @Override
            public long getClientNaviStartTs() {
                return instance.getClientNaviStartTs();
            }

            /**
             * Any long is accepted, negatives included, since the value is written as unsigned
             * 64-bit bits.
             */
            public Builder setClientNaviStartTs(long value)  {
                copyOnWrite();
                instance.setClientNaviStartTs(value);
                return this;
            }

            public Builder clearClientNaviStartTs()  {
                copyOnWrite();
                instance.clearClientNaviStartTs();
                return this;
            }


            @Override
            public long getServerNaviStartTs() {
                return instance.getServerNaviStartTs();
            }

            public Builder setServerNaviStartTs(long value)  {
                copyOnWrite();
                instance.setServerNaviStartTs(value);
                return this;
            }

            public Builder clearServerNaviStartTs()  {
                copyOnWrite();
                instance.clearServerNaviStartTs();
                return this;
            }

            @Override
            public int getNaviMode() {
                return instance.getNaviMode();
            }

            /**
             * Any int is accepted; negatives go out as their unsigned bit pattern.
             */
            public Builder setNaviMode(int value)  {
                copyOnWrite();
                instance.setNaviMode(value);
                return this;
            }

            public Builder clearNaviMode()  {
                copyOnWrite();
                instance.clearNaviMode();
                return this;
            }
        }
        /**
         * Same operation dispatch as in GPSBody, adjusted to this message's fields and its
         * Location list.
         */
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new GPSData();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    GPSData other = (GPSData) arg1;
                    // Presence for the int and long fields means "non-zero", and for the strings
                    // "non-empty", so merging a message whose uuid_ is empty keeps this message's
                    // uuid_.
                    this.coord_ = visitor.visitInt(this.coord_ != 0, this.coord_, other.coord_ != 0, other.coord_);
                    this.location_ = visitor.visitList(this.location_, other.location_);
                    this.uuid_ = visitor.visitString(
                            !this.uuid_.isEmpty(), this.uuid_,
                            !other.uuid_.isEmpty(), other.uuid_);

                    this.naviSession_ = visitor.visitString(
                            !this.naviSession_.isEmpty(), this.naviSession_,
                            !other.naviSession_.isEmpty(), other.naviSession_);
                    this.clientNaviStartTs_ = visitor.visitLong(this.clientNaviStartTs_ != 0L, this.clientNaviStartTs_, other.clientNaviStartTs_ != 0L, other.clientNaviStartTs_);
                    this.serverNaviStartTs_ = visitor.visitLong(this.serverNaviStartTs_ != 0L, this.serverNaviStartTs_, other.serverNaviStartTs_ != 0L, other.serverNaviStartTs_);
                    this.naviMode_ = visitor.visitInt(this.naviMode_ != 0, this.naviMode_, other.naviMode_ != 0, other.naviMode_);
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        this.bitField0_ |= other.bitField0_;
                    }
                    return this;
                }
                // Same tag loop as in GPSBody: last value wins for scalars, each Location
                // occurrence is appended, unknown tags are skipped and dropped.
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            // tag = (field number << 3) | wire type; 0 marks the end of input
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                // readEnum returns the raw number without checking it against
                                // Coord, so a wire value of 7 is stored as 7 and reported by
                                // getCoord as UNRECOGNIZED.
                                case 40: {
                                    this.coord_ = input.readEnum();
                                    break;
                                }
                                // The list may still be the shared empty one, so it is copied
                                // before the first append; readMessage then parses one
                                // length-prefixed Location.
                                case 58: {
                                    if (!this.location_.isModifiable()) {
                                        this.location_ = GeneratedMessageLite.mutableCopy(this.location_);
                                    }
                                    this.location_.add(
                                            input.readMessage(com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location.parser(), extensionRegistry));
                                    break;
                                }
                                // Invalid UTF-8 raises InvalidProtocolBufferException here, which
                                // the catch below wraps with this partial message attached.
                                case 66: {
                                    uuid_=  input.readStringRequireUtf8();
                                    break;
                                }
                                case 74: {
                                    naviSession_ =  input.readStringRequireUtf8();
                                    break;
                                }
                                // Read as unsigned 64-bit into a signed long; values of 2^63 and
                                // above appear negative but keep their bits.
                                case 80: {
                                    this.clientNaviStartTs_ = input.readUInt64();
                                    break;
                                }
                                case 88: {
                                    this.serverNaviStartTs_ = input.readUInt64();
                                    break;
                                }
                                case 96: {
                                    // Unsigned 32-bit into an int; values above Integer.MAX_VALUE
                                    // appear negative.
                                    this.naviMode_ = input.readUInt32();
                                    break;
                                }
                                // Covers unknown field numbers and known numbers sent with another
                                // wire type; their bytes are discarded.
                                default: {
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    // fall through
                }
                // After a parse falls through, this returns the shared default; the parsed data is
                // in this.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                // Same lazily created, double-checked parser as in GPSBody, locked on this class.
                case GET_PARSER: {
                    Parser<GPSData> parser = PARSER;
                    if (parser == null) {
                        synchronized (GPSData.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<GPSData>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // Freezes the Location list; the nested Location messages are not visited by this
                // case.
                case MAKE_IMMUTABLE: {
                    location_.makeImmutable();
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }
        /**
         * Fields go out in order 5, 7, 8, 9, 10, 11, 12, each skipped when zero or empty. Example:
         * coord_ = 2 alone gives 0x28 0x02, since tag 40 is 0x28.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {

            // Compares with unknown's number, 0, so an unset coordinate and unknown are both left
            // off the wire.
            if (this.coord_ != Coord.unknown.getNumber()) {
                output.writeEnum(5, this.coord_);
            }
            for (int i = 0; i < this.location_.size(); i++) {
                // Each Location is written with its own length prefix, which comes from that
                // Location's getSerializedSize.
                output.writeMessage(7, this.location_.get(i));
            }
            if (!this.uuid_.isEmpty()) {
                output.writeString(8, getUuid());
            }
            if (!this.naviSession_.isEmpty()) {
                output.writeString(9, getNaviSession());
            }
            // Written as unsigned, matching readUInt64 in the parse loop.
            long clientNaviStartTs = this.clientNaviStartTs_;
            if (clientNaviStartTs != 0L) {
                output.writeUInt64(10, clientNaviStartTs);
            }
            long serverNaviStartTs = this.serverNaviStartTs_;
            if (serverNaviStartTs != 0L) {
                output.writeUInt64(11, serverNaviStartTs);
            }
            int naviMode = this.naviMode_;
            if (naviMode != 0) {
                output.writeUInt32(12, naviMode);
            }
        }
        /**
         * Must test exactly the same conditions as writeTo, because GPSBody's writeMessage uses
         * this value as the length prefix for this message.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (this.coord_ != Coord.unknown.getNumber()) {
                size += CodedOutputStream.computeEnumSize(5, this.coord_);
            }
            for (int i = 0; i < this.location_.size(); i++) {
                size += CodedOutputStream.computeMessageSize(7, this.location_.get(i));
            }
            if (!this.uuid_.isEmpty()) {
                // Counts the tag, the length varint and the UTF-8 byte length, so non-ASCII
                // characters count for more than one byte each.
                size += CodedOutputStream.computeStringSize(8, getUuid());
            }
            if (!this.naviSession_.isEmpty()) {
                size += CodedOutputStream.computeStringSize(9, getNaviSession());
            }
            long clientNaviStartTs = this.clientNaviStartTs_;
            if (clientNaviStartTs != 0L) {
                size += CodedOutputStream.computeUInt64Size(10, clientNaviStartTs);
            }
            long serverNaviStartTs = this.serverNaviStartTs_;
            if (serverNaviStartTs != 0L) {
                size += CodedOutputStream.computeUInt64Size(11, serverNaviStartTs);
            }
            int naviMode = this.naviMode_;
            if (naviMode != 0) {
                size += CodedOutputStream.computeUInt32Size(12, naviMode);
            }
            // Cached; later calls return it at once through the -1 check above.
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Frozen empty default for this class, set during class loading and used by builders and
         * parsing.
         */
        private static final GPSData DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new GPSData();
            // Freezing here protects the shared empty Location list from additions.
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static GPSData getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }


        private static volatile Parser<GPSData> PARSER;

        /**
         * The parser comes from GET_PARSER, made on the first request and reused afterwards.
         */
        public static Parser<GPSData> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

    }


    /**
     * Read-only view shared by GPSData and its Builder.
     */
    @Keep
    public interface GPSDataOrBuilder extends
            MessageLiteOrBuilder {

        Coord getCoord();
        int getCoordValue();

        List<com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location> getLocationList();
        com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect.Location getLocation(int index);
        int getLocationCount();
        String  getUuid();
        ByteString
        getUuidBytes();

        String  getNaviSession();
        ByteString
        getNaviSessionBytes();
        long getClientNaviStartTs();

        long getServerNaviStartTs();

        int getNaviMode();
    }

    /**
     * Innermost message made only of scalar fields, numbered 1 to 5 and 11 to 19. It holds no
     * list, so freezing has nothing to do and the constructor has nothing to set up.
     */
    @Keep
    public static final class Location extends
            GeneratedMessageLite<
                    Location, Location.Builder> implements
            LocationOrBuilder {
        /**
         * No repeated field, so every value starts at zero with nothing to prepare.
         */
        private Location() {
        }
        /**
         * Field 1 with varint wire type gives tag 8; the value uses zigzag sint32 encoding on both
         * write and read.
         */
        public static final int LONGITUDE_FIELD_NUMBER = 1;
        private int longitude_;
        @Override
        public int getLongitude() {
            return longitude_;
        }

        private void setLongitude(int value) {

            longitude_ = value;
        }

        private void clearLongitude() {

            longitude_ = 0;
        }

        /**
         * Field 2, tag 16, also zigzag sint32, so small negative values stay short on the wire.
         */
        public static final int LATITUDE_FIELD_NUMBER = 2;
        private int latitude_;
        @Override
        public int getLatitude() {
            return latitude_;
        }

        private void setLatitude(int value) {

            latitude_ = value;
        }

        private void clearLatitude() {

            latitude_ = 0;
        }

        /**
         * Field 3, tag 24, unsigned 64-bit in a signed long; tag 24 here is independent of
         * GPSBody's tag 24 because each message parses with its own switch.
         */
        public static final int GPSTIME_FIELD_NUMBER = 3;
        private long gpsTime_;
        @Override
        public long getGpsTime() {
            return gpsTime_;
        }

        private void setGpsTime(long value) {

            gpsTime_ = value;
        }

        private void clearGpsTime() {

            gpsTime_ = 0L;
        }

        /**
         * Field 4, tag 32, unsigned 32-bit; a negative int goes out as five bytes.
         */
        public static final int DIRECTION_FIELD_NUMBER = 4;
        private int direction_;
        @Override
        public int getDirection() {
            return direction_;
        }

        private void setDirection(int value) {

            direction_ = value;
        }

        private void clearDirection() {

            direction_ = 0;
        }

        /**
         * Field 5, tag 40, unsigned 32-bit like direction.
         */
        public static final int SPEED_FIELD_NUMBER = 5;
        private int speed_;
        @Override
        public int getSpeed() {
            return speed_;
        }

        private void setSpeed(int value) {

            speed_ = value;
        }

        private void clearSpeed() {

            speed_ = 0;
        }

        /**
         * Field 11, tag 88, plain int32: a negative value always takes ten payload bytes. Example:
         * altitude -1 needs 11 bytes with its tag, while longitude -1 through zigzag becomes 1 and
         * needs 2.
         */
        public static final int ALTITUDE_FIELD_NUMBER = 11;
        private int altitude_;
        @Override
        public int getAltitude() {
            return altitude_;
        }

        private void setAltitude(int value) {

            altitude_ = value;
        }

        private void clearAltitude() {

            altitude_ = 0;
        }

        /**
         * Field 12, tag 96, unsigned 32-bit.
         */
        public static final int ACCURACY_FIELD_NUMBER = 12;
        private int accuracy_;
        @Override
        public int getAccuracy() {
            return accuracy_;
        }

        private void setAccuracy(int value) {

            accuracy_ = value;
        }

        private void clearAccuracy() {

            accuracy_ = 0;
        }

        /**
         * Field 13, tag 104, unsigned 32-bit.
         */
        public static final int PROVIDER_FIELD_NUMBER = 13;
        private int provider_;
        @Override
        public int getProvider() {
            return provider_;
        }

        private void setProvider(int value) {

            provider_ = value;
        }

        private void clearProvider() {

            provider_ = 0;
        }

        /**
         * Field 14, tag 112, plain int32, so negatives cost ten payload bytes.
         */
        public static final int DEVICEBEARING_FIELD_NUMBER = 14;
        private int deviceBearing_;
        @Override
        public int getDeviceBearing() {
            return deviceBearing_;
        }

        private void setDeviceBearing(int value) {

            deviceBearing_ = value;
        }

        private void clearDeviceBearing() {

            deviceBearing_ = 0;
        }

        /**
         * Field 15, tag 120, plain int32; 120 is the last tag here that fits in a single varint
         * byte.
         */
        public static final int EULERROLL_FIELD_NUMBER = 15;
        private int eulerRoll_;
        @Override
        public int getEulerRoll() {
            return eulerRoll_;
        }

        private void setEulerRoll(int value) {

            eulerRoll_ = value;
        }

        private void clearEulerRoll() {

            eulerRoll_ = 0;
        }

        /**
         * Field 16 gives tag 128, which needs two varint bytes, 0x80 0x01; the size methods
         * include that extra byte.
         */
        public static final int EULERPITCH_FIELD_NUMBER = 16;
        private int eulerPitch_;
        @Override
        public int getEulerPitch() {
            return eulerPitch_;
        }

        private void setEulerPitch(int value) {

            eulerPitch_ = value;
        }

        private void clearEulerPitch() {

            eulerPitch_ = 0;
        }

        /**
         * Field 17, tag 136, two-byte tag, plain int32.
         */
        public static final int EULERYAW_FIELD_NUMBER = 17;
        private int eulerYaw_;
        @Override
        public int getEulerYaw() {
            return eulerYaw_;
        }

        private void setEulerYaw(int value) {

            eulerYaw_ = value;
        }

        private void clearEulerYaw() {

            eulerYaw_ = 0;
        }

        /**
         * Field 18, tag 144, two-byte tag, plain int32.
         */
        public static final int SENSORSTABILITYSTATE_FIELD_NUMBER = 18;
        private int sensorStabilityState_;
        @Override
        public int getSensorStabilityState() {
            return sensorStabilityState_;
        }

        private void setSensorStabilityState(int value) {

            sensorStabilityState_ = value;
        }

        private void clearSensorStabilityState() {

            sensorStabilityState_ = 0;
        }

        /**
         * Field 19, tag 152, two-byte tag, plain int32.
         */
        public static final int USERACTIVITYSTATE_FIELD_NUMBER = 19;
        private int userActivityState_;
        @Override
        public int getUserActivityState() {
            return userActivityState_;
        }

        private void setUserActivityState(int value) {

            userActivityState_ = value;
        }

        private void clearUserActivityState() {

            userActivityState_ = 0;
        }




        /**
         * Same delegation as the other messages; parsing ends in this class's MERGE_FROM_STREAM
         * case.
         */
        public static Location parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static Location parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Location parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static Location parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Location parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static Location parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Location parseDelimitedFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static Location parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Location parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static Location parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * Starts from the empty default, so every field begins at zero.
         */
        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }
        public static Builder newBuilder(Location prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Same copy-on-write wrapper as the other builders, with one getter, setter and clear
         * method per scalar.
         */
        @Keep
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        Location, Location.Builder> implements
                LocationOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            @Override
            public int getLongitude() {
                return instance.getLongitude();
            }

            /**
             * Any int is accepted; it is zigzag-encoded when written.
             */
            public Builder setLongitude(int value) {
                copyOnWrite();
                instance.setLongitude(value);
                return this;
            }

            public Builder clearLongitude() {
                copyOnWrite();
                instance.clearLongitude();
                return this;
            }

            @Override
            public int getLatitude() {
                return instance.getLatitude();
            }

            public Builder setLatitude(int value) {
                copyOnWrite();
                instance.setLatitude(value);
                return this;
            }

            public Builder clearLatitude() {
                copyOnWrite();
                instance.clearLatitude();
                return this;
            }

            @Override
            public long getGpsTime() {
                return instance.getGpsTime();
            }

            public Builder setGpsTime(long value) {
                copyOnWrite();
                instance.setGpsTime(value);
                return this;
            }

            public Builder clearGpsTime() {
                copyOnWrite();
                instance.clearGpsTime();
                return this;
            }

            @Override
            public int getDirection() {
                return instance.getDirection();
            }

            public Builder setDirection(int value) {
                copyOnWrite();
                instance.setDirection(value);
                return this;
            }

            public Builder clearDirection() {
                copyOnWrite();
                instance.clearDirection();
                return this;
            }

            @Override
            public int getSpeed() {
                return instance.getSpeed();
            }

            public Builder setSpeed(int value) {
                copyOnWrite();
                instance.setSpeed(value);
                return this;
            }

            public Builder clearSpeed() {
                copyOnWrite();
                instance.clearSpeed();
                return this;
            }


            @Override
            public int getAltitude() {
                return instance.getAltitude();
            }
            public Builder setAltitude(int value) {
                copyOnWrite();
                instance.setAltitude(value);
                return this;
            }
            public Builder clearAltitude() {
                copyOnWrite();
                instance.clearAltitude();
                return this;
            }

            @Override
            public int getAccuracy() {
                return instance.getAccuracy();
            }
            public Builder setAccuracy(int value) {
                copyOnWrite();
                instance.setAccuracy(value);
                return this;
            }
            public Builder clearAccuracy() {
                copyOnWrite();
                instance.clearAccuracy();
                return this;
            }

            @Override
            public int getProvider() {
                return instance.getProvider();
            }
            public Builder setProvider(int value) {
                copyOnWrite();
                instance.setProvider(value);
                return this;
            }
            public Builder clearProvider() {
                copyOnWrite();
                instance.clearProvider();
                return this;
            }

            @Override
            public int getDeviceBearing() {
                return instance.getDeviceBearing();
            }
            public Builder setDeviceBearing(int value) {
                copyOnWrite();
                instance.setDeviceBearing(value);
                return this;
            }
            public Builder clearDeviceBearing() {
                copyOnWrite();
                instance.clearDeviceBearing();
                return this;
            }

            @Override
            public int getEulerRoll() {
                return instance.getEulerRoll();
            }
            public Builder setEulerRoll(int value) {
                copyOnWrite();
                instance.setEulerRoll(value);
                return this;
            }
            public Builder clearEulerRoll() {
                copyOnWrite();
                instance.clearEulerRoll();
                return this;
            }

            @Override
            public int getEulerPitch() {
                return instance.getEulerPitch();
            }
            public Builder setEulerPitch(int value) {
                copyOnWrite();
                instance.setEulerPitch(value);
                return this;
            }
            public Builder clearEulerPitch() {
                copyOnWrite();
                instance.clearEulerPitch();
                return this;
            }

            @Override
            public int getEulerYaw() {
                return instance.getEulerYaw();
            }
            public Builder setEulerYaw(int value) {
                copyOnWrite();
                instance.setEulerYaw(value);
                return this;
            }
            public Builder clearEulerYaw() {
                copyOnWrite();
                instance.clearEulerYaw();
                return this;
            }

            @Override
            public int getSensorStabilityState() {
                return instance.getSensorStabilityState();
            }
            public Builder setSensorStabilityState(int value) {
                copyOnWrite();
                instance.setSensorStabilityState(value);
                return this;
            }
            public Builder clearSensorStabilityState() {
                copyOnWrite();
                instance.clearSensorStabilityState();
                return this;
            }


            @Override
            public int getUserActivityState() {
                return instance.getUserActivityState();
            }
            public Builder setUserActivityState(int value) {
                copyOnWrite();
                instance.setUserActivityState(value);
                return this;
            }
            public Builder clearUserActivityState() {
                copyOnWrite();
                instance.clearUserActivityState();
                return this;
            }
        }
        /**
         * Same dispatch as the other messages; there is no list here, so the freezing case has no
         * work.
         */
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Location();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                // Each field's presence flag means "non-zero", so a merge copies only the non-zero
                // values of other into this.
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    Location other = (Location) arg1;
                    this.longitude_ = visitor.visitInt(this.longitude_ != 0, this.longitude_, other.longitude_ != 0, other.longitude_);
                    this.latitude_ = visitor.visitInt(this.latitude_ != 0, this.latitude_, other.latitude_ != 0, other.latitude_);
                    this.gpsTime_ = visitor.visitLong(this.gpsTime_ != 0L, this.gpsTime_, other.gpsTime_ != 0L, other.gpsTime_);
                    this.direction_ = visitor.visitInt(this.direction_ != 0, this.direction_, other.direction_ != 0, other.direction_);
                    this.speed_ = visitor.visitInt(this.speed_ != 0, this.speed_, other.speed_ != 0, other.speed_);
                    this.altitude_ = visitor.visitInt(this.altitude_ != 0, this.altitude_, other.altitude_ != 0, other.altitude_);
                    this.accuracy_ = visitor.visitInt(this.accuracy_ != 0, this.accuracy_, other.accuracy_ != 0, other.accuracy_);
                    this.provider_ = visitor.visitInt(this.provider_ != 0, this.provider_, other.provider_ != 0, other.provider_);
                    this.deviceBearing_ = visitor.visitInt(this.deviceBearing_ != 0, this.deviceBearing_, other.deviceBearing_ != 0, other.deviceBearing_);
                    this.eulerRoll_ = visitor.visitInt(this.eulerRoll_ != 0, this.eulerRoll_, other.eulerRoll_ != 0, other.eulerRoll_);
                    this.eulerPitch_ = visitor.visitInt(this.eulerPitch_ != 0, this.eulerPitch_, other.eulerPitch_ != 0, other.eulerPitch_);
                    this.eulerYaw_ = visitor.visitInt(this.eulerYaw_ != 0, this.eulerYaw_, other.eulerYaw_ != 0, other.eulerYaw_);
                    this.sensorStabilityState_ = visitor.visitInt(this.sensorStabilityState_ != 0, this.sensorStabilityState_, other.sensorStabilityState_ != 0, other.sensorStabilityState_);
                    this.userActivityState_ = visitor.visitInt(this.userActivityState_ != 0, this.userActivityState_, other.userActivityState_ != 0, other.userActivityState_);
                    if (visitor == GeneratedMessageLite.MergeFromVisitor
                            .INSTANCE) {
                    }
                    return this;
                }
                // Same tag loop as the other messages; unknown and mismatched tags are skipped and
                // dropped.
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            // tag = (field number << 3) | wire type; 0 marks the end of input
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                // readSInt32 undoes zigzag, so the byte 0x09 decodes to -5; it
                                // must stay paired with writeSInt32 in writeTo, or negatives would
                                // come back wrong.
                                case 8: {
                                    this.longitude_ = input.readSInt32();
                                    break;
                                }
                                case 16: {
                                    this.latitude_ = input.readSInt32();
                                    break;
                                }
                                case 24: {
                                    this.gpsTime_ = input.readUInt64();
                                    break;
                                }
                                case 32: {
                                    this.direction_ = input.readUInt32();
                                    break;
                                }
                                case 40: {
                                    this.speed_ = input.readUInt32();
                                    break;
                                }
                                case 88: {
                                    // Plain int32 read, so a ten-byte varint from a negative value
                                    // decodes back to the same negative int.
                                    this.altitude_ = input.readInt32();
                                    break;
                                }
                                case 96: {
                                    this.accuracy_ = input.readUInt32();
                                    break;
                                }
                                case 104: {
                                    this.provider_ = input.readUInt32();
                                    break;
                                }
                                case 112: {
                                    this.deviceBearing_ = input.readInt32();
                                    break;
                                }
                                case 120: {
                                    this.eulerRoll_ = input.readInt32();
                                    break;
                                }
                                // readTag returns the whole varint value, so the two bytes 0x80
                                // 0x01 arrive as the single number 128 and match this case.
                                case 128: {
                                    this.eulerPitch_ = input.readInt32();
                                    break;
                                }
                                case 136: {
                                    this.eulerYaw_ = input.readInt32();
                                    break;
                                }
                                case 144: {
                                    this.sensorStabilityState_ = input.readInt32();
                                    break;
                                }
                                case 152: {
                                    this.userActivityState_ = input.readInt32();
                                    break;
                                }
                                // Skips anything unknown; skipField returning false ends the loop.
                                default: {
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    // fall through
                }
                // After a parse falls through, the shared default is returned while the parsed
                // values stay in this.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                // Lazily created once with double-checked locking on this class, as in the other
                // messages.
                case GET_PARSER: {
                    Parser<Location> parser = PARSER;
                    if (parser == null) {
                        synchronized (Location.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<Location>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // Nothing to freeze because every field is a scalar that only private setters can
                // change.
                case MAKE_IMMUTABLE: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }
        /**
         * Fields go out in ascending order 1 to 5, then 11 to 19, each skipped when zero. Example:
         * longitude -5 alone zigzags to 9 and is written as 0x08 0x09.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            int longitude = this.longitude_;
            if (longitude != 0) {
                // Zigzag maps -1 to 1, 1 to 2 and -5 to 9, so small negatives take one byte
                // instead of ten.
                output.writeSInt32(1, longitude);
            }
            int latitude = this.latitude_;
            if (latitude != 0) {
                output.writeSInt32(2, latitude);
            }
            long gpsTime = this.gpsTime_;
            if (gpsTime != 0L) {
                // Written unsigned, so a negative long keeps its bits and takes ten payload bytes.
                output.writeUInt64(3, gpsTime);
            }
            int direction = this.direction_;
            if (direction != 0) {
                output.writeUInt32(4, direction);
            }
            int speed = this.speed_;
            if (speed != 0) {
                output.writeUInt32(5, speed);
            }
            int altitude = this.altitude_;
            if (altitude != 0) {
                // Plain int32: negatives are sign-extended to 64 bits and take ten payload bytes.
                output.writeInt32(11, altitude);
            }
            int accuracy = this.accuracy_;
            if (accuracy != 0) {
                output.writeUInt32(12, accuracy);
            }
            int provider = this.provider_;
            if (provider != 0) {
                output.writeUInt32(13, provider);
            }
            int deviceBearing = this.deviceBearing_;
            if (deviceBearing != 0) {
                output.writeInt32(14, deviceBearing);
            }
            int eulerRoll = this.eulerRoll_;
            if (eulerRoll != 0) {
                // Tags from 128 upward, used by fields 16 to 19 below, are written as two bytes by
                // the library.
                output.writeInt32(15, eulerRoll);
            }
            int eulerPitch = this.eulerPitch_;
            if (eulerPitch != 0) {
                output.writeInt32(16, eulerPitch);
            }
            int eulerYaw = this.eulerYaw_;
            if (eulerYaw != 0) {
                output.writeInt32(17, eulerYaw);
            }
            int sensorStabilityState = this.sensorStabilityState_;
            if (sensorStabilityState != 0) {
                output.writeInt32(18, sensorStabilityState);
            }
            int userActivityState = this.userActivityState_;
            if (userActivityState != 0) {
                output.writeInt32(19, userActivityState);
            }
        }
        /**
         * Must apply the same zero checks and encodings as writeTo, because GPSData's writeMessage
         * uses this value as the length prefix of each Location.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            int longitude = this.longitude_;
            if (longitude != 0) {
                // Zigzag size; longitude -5 gives 1 tag byte plus 1 value byte, 2 in total.
                size += CodedOutputStream.computeSInt32Size(1, longitude);
            }
            int latitude = this.latitude_;
            if (latitude != 0) {
                size += CodedOutputStream.computeSInt32Size(2, latitude);
            }
            long gpsTime = this.gpsTime_;
            if (gpsTime != 0L) {
                size += CodedOutputStream.computeUInt64Size(3, gpsTime);
            }
            int direction = this.direction_;
            if (direction != 0) {
                size += CodedOutputStream.computeUInt32Size(4, direction);
            }
            int speed = this.speed_;
            if (speed != 0) {
                size += CodedOutputStream.computeUInt32Size(5, speed);
            }
            int altitude = this.altitude_;
            if (altitude != 0) {
                size += CodedOutputStream.computeInt32Size(11, altitude);
            }
            int accuracy = this.accuracy_;
            if (accuracy != 0) {
                size += CodedOutputStream.computeUInt32Size(12, accuracy);
            }
            int provider = this.provider_;
            if (provider != 0) {
                size += CodedOutputStream.computeUInt32Size(13, provider);
            }
            int deviceBearing = this.deviceBearing_;
            if (deviceBearing != 0) {
                size += CodedOutputStream.computeInt32Size(14, deviceBearing);
            }
            int eulerRoll = this.eulerRoll_;
            if (eulerRoll != 0) {
                size += CodedOutputStream.computeInt32Size(15, eulerRoll);
            }
            int eulerPitch = this.eulerPitch_;
            if (eulerPitch != 0) {
                size += CodedOutputStream.computeInt32Size(16, eulerPitch);
            }
            int eulerYaw = this.eulerYaw_;
            if (eulerYaw != 0) {
                // Field 17 counts two tag bytes plus the int32 payload, so eulerYaw -1 adds 12
                // bytes.
                size += CodedOutputStream.computeInt32Size(17, eulerYaw);
            }
            int sensorStabilityState = this.sensorStabilityState_;
            if (sensorStabilityState != 0) {
                size += CodedOutputStream.computeInt32Size(18, sensorStabilityState);
            }
            int userActivityState = this.userActivityState_;
            if (userActivityState != 0) {
                size += CodedOutputStream.computeInt32Size(19, userActivityState);
            }
            // Cached for later calls; the -1 check above returns it without recomputing.
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Frozen default with every field zero, set during class loading and copied by every new
         * Builder.
         */
        private static final Location DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new Location();
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static Location getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }


        private static volatile Parser<Location> PARSER;

        public static Parser<Location> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }


    /**
     * Read-only view shared by Location and its Builder, so code that only reads samples can take
     * either.
     */
    @Keep
    public interface LocationOrBuilder extends
            MessageLiteOrBuilder {

        int getLongitude();

        int getLatitude();

        long getGpsTime();

        int getDirection();

        int getSpeed();

        int getAltitude();

        int getAccuracy();

        int getProvider();

        int getDeviceBearing();

        int getEulerRoll();

        int getEulerPitch();

        int getEulerYaw();

        int getSensorStabilityState();

        int getUserActivityState();
    }

}
