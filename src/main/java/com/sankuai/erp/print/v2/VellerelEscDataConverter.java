/*
 * An ESC data converter that doubles every % in receipt text before the base converter appends it,
 * for example turning "50%" into "50%%". All other output is left to EscDataConverter.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.parser.generator.EscDataConverter;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.utils.StringUtil;

public class VellerelEscDataConverter extends EscDataConverter {

    public VellerelEscDataConverter(EscInstructionSet instructionSet) {
        super(instructionSet);
    }

    @Override
    public void appendText(ReceiptText text, ReceiptLayout layout) {
        if (text != null && !StringUtil.isEmpty(text.content)) {
            // The replacement changes text.content in place on the caller's object, so appending
            // the same ReceiptText twice gives "%%%%".
            text.content = text.content.replaceAll("%", "%%");
        }
        // Null text or empty content goes to the base converter unchanged.
        super.appendText(text, layout);
    }
}
