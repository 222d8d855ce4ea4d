/*
 * A navigation entry model that can nest child entries of its own type in subs, forming a tree.
 * Each representation recurses through that tree. The parcel CREATOR reads subs with
 * createTypedArray(Navi.CREATOR), decode reads them with readArray(FACTORY), and toDPObject
 * converts them with toDPObjects. The parcel and archive paths share one set of integer tags, and
 * all three constructors give every string field an empty string and subs an empty array.
 */
package com.dianping.model;

import android.os.Parcel;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class Navi extends BasicModel {
    /**
     * JSON uses the key "iD", while toDPObject uses "ID".
     */
    @SerializedName("iD")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("enName")
    public String enName;
    @SerializedName("selectable")
    public boolean selectable;
    @SerializedName("selected")
    public boolean selected;
    @SerializedName("count")
    public int count;
    @SerializedName("highLight")
    public boolean highLight;
    @SerializedName("icon")
    public String icon;
    @SerializedName("color")
    public String color;
    /**
     * Defaults to a zero-length array, not null, and leaf entries keep that value unless a parcel
     * or archive supplies one.
     */
    @SerializedName("subs")
    public Navi[] subs;
    @SerializedName("subLayout")
    public int subLayout;
    @SerializedName("extraId")
    public int extraId;
    @SerializedName("type")
    public int type;
    @SerializedName("link")
    public String link;
    @SerializedName("typeExtra")
    public String typeExtra;

    public static final Creator<Navi> CREATOR = new Creator<Navi>() {
        public Navi createFromParcel(Parcel in) {
            Navi obj = new Navi();
            // Fields are written as (tag, value) pairs terminated by -1.
            while (true) {
                // This is reset to true on every pass because the boolean cases only ever lower
                // it. Without the reset, one false flag would stick and turn every later boolean
                // in the parcel false.
                boolean value = true;
                // The cases are sorted by tag while writeToParcel writes in field order; matching
                // on tags makes that difference harmless.
                switch (in.readInt()) {
                    case 0xffffffff:
                        return obj;
                    case 882:
                        obj.type = in.readInt();
                        break;
                    case 2331:
                        obj.id = in.readInt();
                        break;
                    case 2633:
                        // Only an int equal to 1 keeps true; 0 or any other value gives false.
                        if (in.readInt() != 1) {
                            value = false;
                        }
                        obj.present = value;
                        break;
                    case 4357:
                        obj.enName = in.readString();
                        break;
                    case 7259:
                        if (in.readInt() != 1) {
                            value = false;
                        }
                        obj.selected = value;
                        break;
                    case 9278:
                        obj.link = in.readString();
                        break;
                    case 15404:
                        obj.typeExtra = in.readString();
                        break;
                    case 15527:
                        obj.color = in.readString();
                        break;
                    case 17942:
                        obj.subLayout = in.readInt();
                        break;
                    case 25355:
                        obj.count = in.readInt();
                        break;
                    case 25664:
                        obj.extraId = in.readInt();
                        break;
                    case 32372:
                        // Recursive: each child is read by this same CREATOR, so nested entries
                        // follow the same tag and boolean rules.
                        obj.subs = in.createTypedArray(Navi.CREATOR);
                        break;
                    case 45243:
                        obj.icon = in.readString();
                        break;
                    case 56405:
                        if (in.readInt() != 1) {
                            value = false;
                        }
                        obj.selectable = value;
                        break;
                    case 61071:
                        obj.name = in.readString();
                        break;
                    case 61792:
                        if (in.readInt() != 1) {
                            value = false;
                        }
                        obj.highLight = value;
                        break;
                }
            }
        }

        public Navi[] newArray(int size) {
            return new Navi[size];
        }
    };

    public static final DecodingFactory<Navi> FACTORY = new DecodingFactory<Navi>() {
        public Navi[] createArray(int size) {
            return new Navi[size];
        }

        @Override
        public Navi createInstance(int index) {
            // Only index 61410 produces a present Navi; any other index yields present false with
            // the default fields.
            if (index == 61410) {
                return new Navi();
            }
            return new Navi(false);
        }
    };

    /**
     * Null or empty arrays become null, so a Navi with no children stores a null Subs array rather
     * than an empty one. Null elements stay null in place.
     */
    public static DPObject[] toDPObjects(Navi[] array) {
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

    /**
     * CREATOR starts from this instance, so a parcel that lacks a tag leaves that field at these
     * defaults with present true.
     */
    public Navi() {
        this.present = true;
        this.id = 0;
        this.name = "";
        this.enName = "";
        this.selectable = false;
        this.selected = false;
        this.count = 0;
        this.highLight = false;
        this.icon = "";
        this.color = "";
        this.subs = new Navi[0];
        this.subLayout = 0;
        this.extraId = 0;
        this.type = 0;
        this.link = "";
        this.typeExtra = "";
    }

    /**
     * Same defaults as Navi() except present; FACTORY uses this for every index other than 61410.
     */
    public Navi(boolean isPresent) {
        this.present = isPresent;
        this.id = 0;
        this.name = "";
        this.enName = "";
        this.selectable = false;
        this.selected = false;
        this.count = 0;
        this.highLight = false;
        this.icon = "";
        this.color = "";
        this.subs = new Navi[0];
        this.subLayout = 0;
        this.extraId = 0;
        this.type = 0;
        this.link = "";
        this.typeExtra = "";
    }

    /**
     * FilterRequestID is not used, so this matches Navi(isPresent).
     */
    public Navi(boolean isPresent, int FilterRequestID) {
        this.present = isPresent;
        this.id = 0;
        this.name = "";
        this.enName = "";
        this.selectable = false;
        this.selected = false;
        this.count = 0;
        this.highLight = false;
        this.icon = "";
        this.color = "";
        this.subs = new Navi[0];
        this.subLayout = 0;
        this.extraId = 0;
        this.type = 0;
        this.link = "";
        this.typeExtra = "";
    }

    /**
     * Each child becomes its own nested "Navi" DPObject through toDPObjects and this method, so
     * one call converts the whole tree.
     */
    public DPObject toDPObject() {
        return new DPObject("Navi").edit().putBoolean("IsPresent", this.present).putInt("ID", this.id)
                .putString("Name", this.name).putString("EnName", this.enName)
                .putBoolean("Selectable", this.selectable).putBoolean("Selected", this.selected)
                .putInt("Count", this.count).putBoolean("HighLight", this.highLight).putString("Icon", this.icon)
                .putString("Color", this.color).putArray("Subs", toDPObjects(this.subs))
                .putInt("SubLayout", this.subLayout).putInt("ExtraId", this.extraId).putInt("Type", this.type)
                .putString("Link", this.link).putString("TypeExtra", this.typeExtra).build();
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
                    this.id = decoder.readInt();
                    break;
                case 2633:
                    // A present value in the archive overrides what FACTORY chose, so an entry
                    // created with present false becomes true if tag 2633 carries true.
                    this.present = decoder.readBoolean();
                    break;
                case 4357:
                    this.enName = decoder.readString();
                    break;
                case 7259:
                    this.selected = decoder.readBoolean();
                    break;
                case 9278:
                    this.link = decoder.readString();
                    break;
                case 15404:
                    this.typeExtra = decoder.readString();
                    break;
                case 15527:
                    this.color = decoder.readString();
                    break;
                case 17942:
                    this.subLayout = decoder.readInt();
                    break;
                case 25355:
                    this.count = decoder.readInt();
                    break;
                case 25664:
                    this.extraId = decoder.readInt();
                    break;
                case 32372:
                    // Child entries are created through this class's FACTORY, so each child's
                    // initial present flag depends on the index that factory receives.
                    this.subs = decoder.readArray(FACTORY);
                    break;
                case 45243:
                    this.icon = decoder.readString();
                    break;
                case 56405:
                    this.selectable = decoder.readBoolean();
                    break;
                case 61071:
                    this.name = decoder.readString();
                    break;
                case 61792:
                    this.highLight = decoder.readBoolean();
                    break;
                default:
                    decoder.skipAny();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        // This write order differs from the tag order the CREATOR checks. Because reading
        // dispatches on tags, lines here can be reordered without changing the reader, as long as
        // each tag stays paired with a value of the same type.
        dest.writeInt(2633);
        dest.writeInt(this.present ? 1 : 0);
        dest.writeInt(2331);
        dest.writeInt(this.id);
        dest.writeInt(61071);
        dest.writeString(this.name);
        dest.writeInt(4357);
        dest.writeString(this.enName);
        dest.writeInt(56405);
        dest.writeInt(this.selectable ? 1 : 0);
        dest.writeInt(7259);
        dest.writeInt(this.selected ? 1 : 0);
        dest.writeInt(25355);
        dest.writeInt(this.count);
        dest.writeInt(61792);
        dest.writeInt(this.highLight ? 1 : 0);
        dest.writeInt(45243);
        dest.writeString(this.icon);
        dest.writeInt(15527);
        dest.writeString(this.color);
        dest.writeInt(32372);
        // writeTypedArray writes the length and then each child through its own writeToParcel,
        // including deeper subs; a null subs is written as length -1 and read back as null.
        dest.writeTypedArray(this.subs, flags);
        dest.writeInt(17942);
        dest.writeInt(this.subLayout);
        dest.writeInt(25664);
        dest.writeInt(this.extraId);
        dest.writeInt(882);
        dest.writeInt(this.type);
        dest.writeInt(9278);
        dest.writeString(this.link);
        dest.writeInt(15404);
        dest.writeString(this.typeExtra);
        // Each child's own closing -1 ends that child's read inside createTypedArray, which
        // returns control to the parent's loop.
        dest.writeInt(-1);
    }
}
