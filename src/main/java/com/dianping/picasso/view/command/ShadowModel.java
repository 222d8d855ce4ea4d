/*
 * Decodes shadow settings (radius, opacity, x and y offset, and colour) from a member-keyed
 * archive. It reads members until a non-positive id ends the record and skips any id it does not
 * know.
 */
package com.dianping.picasso.view.command;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;

public class ShadowModel extends BaseViewCommandModel {


    /**
     * These are boxed types, so a field stays null when its member is absent, which tells it apart
     * from zero.
     */
    public Float shadowRadius;
    public Float shadowOpacity;
    public Float sdOffsetX;
    public Float sdOffsetY;
    public String shadowColor;
    public static final DecodingFactory<ShadowModel> PICASSO_DECODER = new DecodingFactory<ShadowModel>() {
        @Override
        public ShadowModel[] createArray(int size) {
            return new ShadowModel[size];
        }

        @Override
        public ShadowModel createInstance() {
            return new ShadowModel();
        }
    };

    @Override
    public void decode(Unarchived unarchived) {
        try {
            int memberId;
            while ((memberId = unarchived.readMemberHash16()) > 0) {
                switch (memberId) {
                    case 31186:
                        // Numbers arrive as doubles and are narrowed to float, which can lose
                        // precision.
                        shadowRadius = (float) unarchived.readDouble();
                        break;
                    case 37579:
                        shadowOpacity = (float) unarchived.readDouble();
                        break;
                    case 10900:
                        sdOffsetX = (float) unarchived.readDouble();
                        break;
                    case 10901:
                        sdOffsetY = (float) unarchived.readDouble();
                        break;
                    case 31267:
                        shadowColor = unarchived.readString();
                        break;
                    default:
                        // Skipping the whole unknown value keeps the reader aligned on the next
                        // member id.
                        unarchived.skipAny();
                        break;
                }
            }
        } catch (ArchiveException e) {
            // Decoding stops at the first error, and fields read before it are kept.
            e.printStackTrace();
        }
    }
}
