/*
 * Decodes a script value's unarchived raw data into child models and maps each model's info by its
 * vcId; a decoding failure returns an empty map rather than throwing.
 */
package com.dianping.picasso;

import android.util.SparseArray;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.ArchiveException;
import com.dianping.picasso.model.ChildVCPicassoModel;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.model.PicassoUnarchived;

public class PicassoModelHelper {
    public static SparseArray<PicassoModel> getChildVCPModelMap(Value param ) {
        PicassoUnarchived children;
        ChildVCPicassoModel[] models = null;
        try {
            children = new PicassoUnarchived(param.getUnarchived().rawData());
            models = children.readArray(ChildVCPicassoModel.PICASSO_DECODER);
        } catch (ArchiveException e) {
            e.printStackTrace();
        }

        final SparseArray<PicassoModel> childInfoMap = new SparseArray<>();
        // When decoding fails, models stays null, so the loop is skipped.
        if (models != null) {
            for (ChildVCPicassoModel model : models) {
                // SparseArray.put replaces an existing key, so with duplicate vcIds the last
                // model's info wins.
                childInfoMap.put(model.vcId, model.info);
            }
        }
        return childInfoMap;
    }
}
