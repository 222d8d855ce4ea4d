/*
 * Extends Unarchived with reads that return CommandInfoModel values, each decoded with a
 * caller-chosen factory for its commandSet. readArray reads a type byte and, for 'A', a length,
 * then reads that many elements through readCommandInfoObject. That method reads its own type byte
 * before decoding.
 */
package com.dianping.picasso.view.command;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;

class CommandUnarchived extends Unarchived {

    protected CommandUnarchived(byte[] rawbuf) {
        super(rawbuf);
    }

    /**
     * factory is indexed by element position, so it needs at least len entries, and a null entry
     * leaves that slot null. A type byte of 'N' yields a null array, and any other type byte
     * throws.
     */
    protected CommandInfoModel[] readArray(DecodingFactory[] factory) throws ArchiveException {
        byte type = byteBuffer.get();

        CommandInfoModel[] result = null;
        switch (type) {
            case 'A':
                int len = byteBuffer.getInt();
                result = new CommandInfoModel[len];
                for (int i = 0; i < len; i++) {
                    if (factory[i] != null) {
                        result[i] = readCommandInfoObject(factory[i]);
                    }
                }
                break;
            case 'N':
                result = null;
                break;
            default:
                throw new ArchiveException("unable to read array (object): " + this);
        }
        return result;
    }

    public CommandInfoModel readCommandInfoObject(DecodingFactory factory) throws ArchiveException {
        byte type = byteBuffer.get();
        CommandInfoModel result = null;
        switch (type) {
            case 'O':
                result = CommandInfoModel.PICASSO_DECODER.createInstance();
                if (result != null) {
                    result.decode(this, factory);
                } else {
                    throw new ArchiveException("unable to create instance");
                }
                break;
            // A null marker still returns a new, undecoded CommandInfoModel rather than null.
            case 'N':
                result = CommandInfoModel.PICASSO_DECODER.createInstance();
                break;
            default:
                throw new ArchiveException("unable to read object: " + this);
        }
        return result;
    }
}
