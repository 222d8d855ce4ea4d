/*
 * Builds the ordered list of split handlers: a ColorSplitHandler first, only when the instruction
 * set is present and in debug mode, then always a MaxHeightSplitHandler whose limit is the value
 * of escInstructionSet.getTimeout(). The private constructor prevents instances.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.parser.instruction.EscInstructionSet;

import java.util.ArrayList;
import java.util.List;

public class SplitHandlerFactory {

    protected static List<ISplitHandler> createHandlers(EscInstructionSet escInstructionSet) {
        List<ISplitHandler> splitHandlers = new ArrayList<>();
        if (escInstructionSet != null && escInstructionSet.isDebug()) {
            splitHandlers.add(new ColorSplitHandler());
        }
        // 按最大高度分割的规则
        splitHandlers.add(new MaxHeightSplitHandler(escInstructionSet.getTimeout()));
        return splitHandlers;
    }

    private SplitHandlerFactory() {
    }
}
