/*
 * A key/value model with an optional nested ModulesExtra that can be moved three ways. It goes
 * through Android parcels, where writeToParcel and CREATOR share integer tags. It is read from the
 * archive Unarchiver, where decode and FACTORY treat the same numbers as member hashes. It is
 * converted to DPObject form by toDPObject. Every constructor sets key and value to empty strings,
 * so both start non-null.
 */
package com.dianping.model;

import android.os.Parcel;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class KV extends BasicModel {
    @SerializedName("key")
    public String key;
    @SerializedName("value")
    public String value;
    @SerializedName("extra")
    public ModulesExtra extra;

    public static final Creator<KV> CREATOR = new Creator<KV>() {
        public KV createFromParcel(Parcel in) {
            KV obj = new KV();
            // Fields are written as (tag, value) pairs terminated by -1.
            while (true) {
                // Dispatch is by tag, not by position, so fields may arrive in any order:
                // writeToParcel writes present first, while these cases are sorted by tag.
                switch (in.readInt()) {
                    // 0xffffffff is the int -1, the terminator that writeToParcel appends last.
                    case 0xffffffff:
                        return obj;
                    case 42424:
                        obj.value = in.readString();
                        break;
                    case 42996:
                        obj.extra = in.readParcelable(new SingleClassLoader(ModulesExtra.class));
                        break;
                    case 2633:
                        // Any int other than 1 reads as false, mirroring the 1/0 that
                        // writeToParcel writes for present.
                        obj.present = in.readInt() == 1;
                        break;
                    case 9790:
                        obj.key = in.readString();
                        break;
                }
            }
        }

        public KV[] newArray(int size) {
            return new KV[size];
        }
    };

    public static final DecodingFactory<KV> FACTORY = new DecodingFactory<KV>() {
        public KV[] createArray(int size) {
            return new KV[size];
        }

        @Override
        public KV createInstance(int index) {
            // Only index 2411 yields a present KV; any other index yields one with present false.
            if (index == 2411) {
                return new KV();
            }
            return new KV(false);
        }
    };

    /**
     * Null or empty input gives null rather than an empty array. Null elements stay null at their
     * index, so {a, null} becomes {a.toDPObject(), null}.
     */
    public static DPObject[] toDPObjects(KV[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dps = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (array[i] != null) {
                    dps[i] = array[i].toDPObject();
                } else {
                    dps[i] = null;
                }
            }
            return dps;
        }
        return null;
    }

    public KV() {
        this.present = true;
        this.key = "";
        this.value = "";
        // The default extra has present false, so toDPObject stores a null Extra for a KV built
        // here until extra is replaced.
        this.extra = new ModulesExtra(false, 0);
    }

    public KV(boolean isPresent) {
        this.present = isPresent;
        this.key = "";
        this.value = "";
        this.extra = new ModulesExtra(false, 0);
    }

    /**
     * ID only decides whether extra exists, because ModulesExtra ignores its second argument. ID
     * 10 gives ModulesExtra(false, 11), while ID 11 makes ID + 1 equal 12 and leaves extra null.
     */
    public KV(boolean isPresent, int ID) {
        this.present = isPresent;
        this.key = "";
        this.value = "";
        this.extra = ID + 1 < 12 ? new ModulesExtra(false, ID + 1) : null;
    }

    public DPObject toDPObject() {
        // A null extra, or one with present false, is stored as a null Extra rather than as an object.
        return new DPObject("KV").edit().putBoolean("IsPresent", this.present).putString("Key", this.key)
                .putString("Value", this.value)
                .putObject("Extra", this.extra != null && this.extra.present ? this.extra.toDPObject() : null).build();
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads members by hash until the end marker; unknown members are skipped.
        while (true) {
            int hash = decoder.readMemberHash();
            if (hash <= 0) {
                return;
            }
            switch (hash) {
                case 2633:
                    this.present = decoder.readBoolean();
                    break;
                case 9790:
                    this.key = decoder.readString();
                    break;
                case 42424:
                    this.value = decoder.readString();
                    break;
                case 42996:
                    // The nested object is created through ModulesExtra.FACTORY, so its present
                    // flag follows that factory's index rule unless the archive overrides it.
                    this.extra = decoder.readObject(ModulesExtra.FACTORY);
                    break;
                default:
                    decoder.skipAny();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.present ? 1 : 0);
        dest.writeInt(9790);
        dest.writeString(this.key);
        dest.writeInt(42424);
        dest.writeString(this.value);
        dest.writeInt(42996);
        // The nested extra writes its own tags and its own -1 inside this parcel; the 42996 case
        // reads them back before this object's terminator.
        dest.writeParcelable(this.extra, flags);
        dest.writeInt(-1);
    }
}
