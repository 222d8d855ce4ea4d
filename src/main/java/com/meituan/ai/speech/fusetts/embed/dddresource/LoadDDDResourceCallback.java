package com.meituan.ai.speech.fusetts.embed.dddresource;

import com.meituan.met.mercury.load.core.DDResource;

import java.util.List;

/**
 * Told of each embedded-engine resource loaded, of all of them loaded, or of the failure.
 */
public interface LoadDDDResourceCallback {

    void onLoadSuccess(DDResource ddResource);

    void onAllLoadSuccess(List<DDResource> ddResourceList);

    void onLoadFail(int errorCode, String errorMsg);
}
