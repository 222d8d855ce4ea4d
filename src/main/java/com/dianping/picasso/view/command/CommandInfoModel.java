/*
 * Decodes one view command entry from a member-keyed archive by reading member ids until a
 * non-positive one ends the record. Those ids fill viewId, tag and commandSet, and any other id
 * goes to readExtraProperty. The two-argument decode lets a caller choose the decoder for
 * commandSet, and the one-argument form passes null so the default BaseViewCommandModel decoder is
 * used.
 */
package com.dianping.picasso.view.command;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.PicassoModel;

public class CommandInfoModel implements Decoding {
    /**
     * CommandUnarchived calls createInstance on this factory to get a fresh model before decoding
     * it.
     */
    public static final DecodingFactory<CommandInfoModel> PICASSO_DECODER = new DecodingFactory<CommandInfoModel>() {
        @Override
        public CommandInfoModel[] createArray(int count) {
            return new CommandInfoModel[count];
        }

        @Override
        public CommandInfoModel createInstance() {
            return new CommandInfoModel();
        }
    };

    public String viewId;
    public String tag;
    public BaseViewCommandModel commandSet;

    public CommandInfoModel() {
    }

    @Override
    public void decode(Unarchived unarchived) {
        decode(unarchived, null);
    }

    /**
     * An ArchiveException ends the loop and is only logged, so fields read before the failure keep
     * their values and later ones stay null.
     */
    public void decode(Unarchived unarchived, DecodingFactory factory) {
        try {
            int memberId;
            while (true) {
                memberId = unarchived.readMemberHash16();
                if (memberId > 0) {
                    switch (memberId) {
                        case 7447:
                            // A caller-given factory must produce a BaseViewCommandModel, or the
                            // cast throws.
                            if (null != factory) {
                                commandSet = (BaseViewCommandModel) unarchived.readObject(factory);
                            } else {
                                commandSet = unarchived.readObject(BaseViewCommandModel.PICASSO_DECODER);
                            }
                            break;
                        case 11936:
                            viewId = unarchived.readString();
                            break;
                        case 49050:
                            tag = unarchived.readString();
                            break;
                        default:
                            this.readExtraProperty(memberId, unarchived);
                            break;

                    }
                } else {
                    break;
                }
            }
        } catch (ArchiveException e) {
            NovaCodeLog.logError(PicassoModel.class, e.getMessage());
        }
    }

    /**
     * Skips the value of an unrecognised member so the next read starts at the following member
     * id; subclasses may override it to read extra fields.
     */
    protected void readExtraProperty(int memberId, Unarchived unarchived) throws ArchiveException {
        unarchived.skipAny();
    }
}
