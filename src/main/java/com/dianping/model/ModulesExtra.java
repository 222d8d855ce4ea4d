/*
 * A minimal model that carries the present flag and an int frame and serves as KV's nested extra.
 * writeToParcel and CREATOR exchange values under shared integer tags. decode reads the same
 * numbers as archive member hashes, with FACTORY choosing the initial present flag. toDPObject
 * builds a "ModulesExtra" DPObject.
 */
package com.dianping.model;

import android.os.Parcel;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class ModulesExtra extends BasicModel {
    @SerializedName("frame")
    public int frame;

    public static final Creator<ModulesExtra> CREATOR = new Creator<ModulesExtra>() {
        public ModulesExtra createFromParcel(Parcel in) {
            ModulesExtra obj = new ModulesExtra();
            // Fields are written as (tag, value) pairs terminated by -1.
            while (true) {
                // Tags are matched rather than positions, so the two fields may come in either
                // order.
                switch (in.readInt()) {
                    case 0xffffffff:
                        return obj;
                    case 2633:
                        obj.present = in.readInt() == 1;
                        break;
                    case 44223:
                        obj.frame = in.readInt();
                        break;
                }
            }
        }

        public ModulesExtra[] newArray(int size) {
            return new ModulesExtra[size];
        }
    };

    public static final DecodingFactory<ModulesExtra> FACTORY = new DecodingFactory<ModulesExtra>() {
        public ModulesExtra[] createArray(int size) {
            return new ModulesExtra[size];
        }

        @Override
        public ModulesExtra createInstance(int index) {
            // Index 58700 gives a present instance; any other index gives one with present false
            // and frame 0.
            if (index == 58700) {
                return new ModulesExtra();
            }
            return new ModulesExtra(false);
        }
    };

    /**
     * Null or empty input returns null, and null elements are kept as nulls in place.
     */
    public static DPObject[] toDPObjects(ModulesExtra[] array) {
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

    public ModulesExtra() {
        this.present = true;
        this.frame = 0;
    }

    public ModulesExtra(boolean isPresent) {
        this.present = isPresent;
        this.frame = 0;
    }

    /**
     * ID is not stored, so the result equals ModulesExtra(isPresent) with frame 0.
     */
    public ModulesExtra(boolean isPresent, int ID) {
        this.present = isPresent;
        this.frame = 0;
    }

    public DPObject toDPObject() {
        // The key for frame is lowercase "frame", unlike the capitalized IsPresent key, so readers
        // must use that exact spelling.
        return new DPObject("ModulesExtra").edit().putBoolean("IsPresent", this.present).putInt("frame", this.frame).build();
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
                case 44223:
                    // When the archive has no 44223 member, frame keeps whatever the instance
                    // held, which is 0 for one made by FACTORY.
                    this.frame = decoder.readInt();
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
        dest.writeInt(44223);
        dest.writeInt(this.frame);
        // This -1 ends this object's CREATOR loop, so KV's reader can resume with its own tags
        // after the nested extra.
        dest.writeInt(-1);
    }
}
