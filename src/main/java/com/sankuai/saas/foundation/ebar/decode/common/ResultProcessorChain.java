/*
 * Keeps an ordered list of processors and relinks it into a chain on every add, so results pass
 * through the processors in the order they were added; with none added, process returns its input
 * unchanged.
 */
package com.sankuai.saas.foundation.ebar.decode.common;

import com.sankuai.saas.foundation.ebar.EBarcodeResult;

import java.util.ArrayList;
import java.util.List;

public class ResultProcessorChain {
    private final List<BarcodeProcessor> processors = new ArrayList<>();
    private BarcodeProcessor head;

    private void buildChain() {
        if (processors.isEmpty()) {
            return;
        }
        head = processors.get(0);
        for (int i = 0; i < processors.size() - 1; i++) {
            processors.get(i).setNext(processors.get(i + 1));
        }
    }

    public void addProcessor(BarcodeProcessor processor) {
        processors.add(processor);
        buildChain();
    }

    public List<EBarcodeResult> process(FrameMetadata metadata, List<EBarcodeResult> results) {
        return head != null ? head.process(metadata, results) : results;
    }

}
