package com.meituan.ai.speech.fusetts.embed.dddresource;

import com.meituan.met.mercury.load.core.DDResource;

/**
 * Told when the embedded engine's init resources (the language's common resource and the init
 * voice) are loaded, or why they are not.
 */
public interface LoadInitResourceCallback {

    void onInitResourceLoadSuccess(DDResource languageResource, DDResource voiceResource);

    void onInitResourceLoadFail(int errorCode, String errorMsg);
}
