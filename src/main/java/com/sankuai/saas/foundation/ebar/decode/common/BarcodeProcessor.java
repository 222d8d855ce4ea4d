/*
 * Chain-of-responsibility base for post-processing decoded results: process runs this link's
 * doProcess, then passes that output and the same frame metadata to the next link, and returns
 * what the last link produces.
 */
package com.sankuai.saas.foundation.ebar.decode.common;

import com.sankuai.saas.foundation.ebar.EBarcodeResult;

import java.util.List;

public abstract class BarcodeProcessor {

    protected BarcodeProcessor next;

    public final List<EBarcodeResult> process(FrameMetadata processingMetaData, List<EBarcodeResult> results) {
        List<EBarcodeResult> brcodeResults = doProcess(processingMetaData, results);
        if (next != null) {
            return next.process(processingMetaData, brcodeResults);
        }
        return brcodeResults;
    }

    public abstract List<EBarcodeResult> doProcess(FrameMetadata processingMetaData, List<EBarcodeResult> results);

    /**
     * Returns this rather than the argument, so calling setNext again on the same object replaces
     * its successor instead of extending the chain.
     */
    public BarcodeProcessor setNext(BarcodeProcessor next) {
        this.next = next;
        return this;
    }

}
