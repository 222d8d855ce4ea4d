package com.dianping.picasso.view.command;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;

/**
 * The command set that a CommandInfoModel carries for its view. The base set knows no members of its own:
 * it consumes them all, and each kind of command (ShadowModel, ...) reads the members it knows.
 */
public class BaseViewCommandModel implements Decoding {
    public static final DecodingFactory<BaseViewCommandModel> PICASSO_DECODER = new DecodingFactory<BaseViewCommandModel>() {
        @Override
        public BaseViewCommandModel[] createArray(int size) {
            return new BaseViewCommandModel[size];
        }

        @Override
        public BaseViewCommandModel createInstance() {
            return new BaseViewCommandModel();
        }
    };

    @Override
    public void decode(Unarchived unarchived) {
        try {
            while (unarchived.readMemberHash16() > 0) {
                unarchived.skipAny();
            }
        } catch (ArchiveException e) {
            e.printStackTrace();
        }
    }
}
