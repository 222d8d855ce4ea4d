/*
 * Wraps a script Value so that its raw bytes can be read as an array of CommandInfoModel through
 * CommandUnarchived.
 */
package com.dianping.picasso.view.command;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;

class CommandValue extends Value {

    protected CommandValue(Value value) {
        // Missing, empty or NULL input is replaced by the single byte 'N', so array() returns null
        // instead of failing.
        if (value == null || value.getUnarchived() == null || value.getUnarchived().rawData() == null
                || value.getUnarchived().rawData().length == 0 || value.isNULL()) {
            byte[] nullData = new byte[1];
            nullData[0] = 'N';
            this.unarchived = new CommandUnarchived(nullData);
        } else
            this.unarchived = new CommandUnarchived(value.getUnarchived().rawData());
    }

    protected CommandInfoModel[] array(DecodingFactory[] factory) throws ArchiveException {
        // Rewinding first lets each call read the array from the start.
        unarchived.rewind();
        CommandUnarchived commandUnarchived = (CommandUnarchived) unarchived;
        return commandUnarchived.readArray(factory);
    }

}
