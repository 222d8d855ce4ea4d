/*
 * Decodes a child view controller's entry from a JS-engine archive. decode walks the members by
 * their 16-bit hash, keeps the controller id and the nested model, and skips any member it does
 * not know. PICASSO_DECODER lets other readers build this class, while MODEL_DECODER builds the
 * nested model.
 */
package com.dianping.picasso.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.codelog.NovaCodeLog;

/**
 * A child view controller's id and the model it computed, decoded from the JS engine's values.
 */
public class ChildVCPicassoModel implements Decoding {
    public static final DecodingFactory<ChildVCPicassoModel> PICASSO_DECODER = new DecodingFactory<ChildVCPicassoModel>() {
        @Override
        public ChildVCPicassoModel[] createArray(int count) {
            return new ChildVCPicassoModel[count];
        }

        @Override
        public ChildVCPicassoModel createInstance() {
            return new ChildVCPicassoModel();
        }
    };

    /**
     * The nested info is created through this factory as a base PicassoModel.
     */
    private static final DecodingFactory<PicassoModel> MODEL_DECODER = new DecodingFactory<PicassoModel>() {
        @Override
        public PicassoModel[] createArray(int count) {
            return new PicassoModel[count];
        }

        @Override
        public PicassoModel createInstance() {
            return new PicassoModel();
        }
    };

    public int vcId;
    public PicassoModel info;

    @Override
    public void decode(Unarchived unarchived) {
        try {
            int memberId;
            // A hash of zero or less ends the object's members; every other member is read or
            // skipped, so the archive stays positioned at the next member.
            while ((memberId = unarchived.readMemberHash16()) > 0) {
                switch (memberId) {
                    case 8360:
                        // The value arrives as a double, and the cast drops any fraction.
                        vcId = (int) unarchived.readDouble();
                        break;
                    case 25774:
                        info = unarchived.readObject(MODEL_DECODER);
                        break;
                    default:
                        unarchived.skipAny();
                        break;
                }
            }
        } catch (ArchiveException e) {
            // A failed read stops decoding here: members already read stay set, the rest keep
            // their defaults, and the error is logged under PicassoModel.
            NovaCodeLog.logError(PicassoModel.class, e.getMessage());
        }
    }
}
