/*
 * A small model pairing a name with string identifiers for itself and its parent, plus an int
 * type. writeToParcel and CREATOR exchange values under shared integer tags. decode reads the same
 * numbers as archive member hashes, and toDPObject emits a "Pair" DPObject. Tags 882, 2331, 2633
 * and 61071 are the ones Navi uses for its fields of the same names.
 */
package com.dianping.model;

import android.os.Parcel;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class Pair extends BasicModel {
    @SerializedName("type")
    public int type;
    @SerializedName("name")
    public String name;
    /**
     * The JSON keys are "iD" and "parentID", while toDPObject writes "ID" and "ParentID".
     */
    @SerializedName("iD")
    public String id;
    @SerializedName("parentID")
    public String parentId;

    public static final Creator<Pair> CREATOR = new Creator<Pair>() {
        public Pair createFromParcel(Parcel in) {
            Pair obj = new Pair();
            // Fields are written as (tag, value) pairs terminated by -1.
            while (true) {
                // The reader matches tags in ascending order while writeToParcel writes present,
                // type, name, id, then parentId; tag dispatch makes that order irrelevant.
                switch (in.readInt()) {
                    case 0xffffffff:
                        return obj;
                    case 882:
                        obj.type = in.readInt();
                        break;
                    case 2331:
                        // Tag 2331 carries a string here, unlike Navi's int id, so the value type
                        // depends on the class doing the reading.
                        obj.id = in.readString();
                        break;
                    case 2633:
                        // Only 1 means true; 0 or any other int gives false.
                        obj.present = in.readInt() == 1;
                        break;
                    case 47744:
                        obj.parentId = in.readString();
                        break;
                    case 61071:
                        obj.name = in.readString();
                        break;
                }
            }
        }

        public Pair[] newArray(int size) {
            return new Pair[size];
        }
    };

    public static final DecodingFactory<Pair> FACTORY = new DecodingFactory<Pair>() {
        public Pair[] createArray(int size) {
            return new Pair[size];
        }

        @Override
        public Pair createInstance(int index) {
            // Index 55007 returns a present Pair; any other index returns one with present false,
            // empty strings and type 0.
            if (index == 55007) {
                return new Pair();
            }
            return new Pair(false);
        }
    };

    /**
     * Null or empty input returns null. A null element maps to null at the same index, so {null,
     * p} becomes {null, p.toDPObject()}.
     */
    public static DPObject[] toDPObjects(Pair[] array) {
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

    public Pair() {
        this.present = true;
        this.type = 0;
        this.name = "";
        this.id = "";
        this.parentId = "";
    }

    public Pair(boolean isPresent) {
        this.present = isPresent;
        this.type = 0;
        this.name = "";
        this.id = "";
        this.parentId = "";
    }

    /**
     * PCID is ignored, so the result matches Pair(isPresent).
     */
    public Pair(boolean isPresent, int PCID) {
        this.present = isPresent;
        this.type = 0;
        this.name = "";
        this.id = "";
        this.parentId = "";
    }

    public DPObject toDPObject() {
        return new DPObject("Pair").edit().putBoolean("IsPresent", this.present).putInt("Type", this.type)
                .putString("Name", this.name).putString("ID", this.id).putString("ParentID", this.parentId)
                .build();
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads members by hash until the end marker; unknown members are skipped.
        while (true) {
            int hash = decoder.readMemberHash();
            if (hash <= 0) {
                return;
            }
            switch (hash) {
                case 882:
                    this.type = decoder.readInt();
                    break;
                case 2331:
                    this.id = decoder.readString();
                    break;
                case 2633:
                    // A present value in the archive overrides the flag FACTORY chose when it
                    // created the instance.
                    this.present = decoder.readBoolean();
                    break;
                case 47744:
                    this.parentId = decoder.readString();
                    break;
                case 61071:
                    this.name = decoder.readString();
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
        dest.writeInt(882);
        dest.writeInt(this.type);
        dest.writeInt(61071);
        dest.writeString(this.name);
        dest.writeInt(2331);
        dest.writeString(this.id);
        dest.writeInt(47744);
        dest.writeString(this.parentId);
        // This terminator is what returns from the CREATOR loop; without it the reader would keep
        // consuming ints past this object.
        dest.writeInt(-1);
    }
}
