package com.sankuai.saas.extension.mrn.bridge.fetchblob;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The fetch-blob module of the MRN extension package, under the JS name pages look it up by.
 */
public class RNFetchBlob extends ReactContextBaseJavaModule {

    public RNFetchBlob(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNFetchBlob";
    }
}
