// Stand-in for the fetch-blob React Native module (file transfer for JS): registers under its JS
// name and offers no methods.
package com.sankuai.saas.extension.mrn.bridge.fetchblob;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class RNFetchBlob extends ReactContextBaseJavaModule {

    public RNFetchBlob(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNFetchBlob";
    }
}
