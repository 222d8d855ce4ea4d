// Stand-in for the web container's media picker request: what to pick and whom to tell.
package com.sankuai.titans.widget;

public class PickerBuilder {
    String mediaType;
    int maxCount;
    String maxCountHint;
    long maxFileSize;
    String source;
    int requestCode;
    String accessToken;
    IMediaWidgetCallback finishCallback;

    public PickerBuilder mediaType(String mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public PickerBuilder maxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public PickerBuilder maxCountHint(String maxCountHint) {
        this.maxCountHint = maxCountHint;
        return this;
    }

    public PickerBuilder maxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
        return this;
    }

    public PickerBuilder source(String source) {
        this.source = source;
        return this;
    }

    public PickerBuilder requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PickerBuilder accessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public PickerBuilder finishCallback(IMediaWidgetCallback finishCallback) {
        this.finishCallback = finishCallback;
        return this;
    }
}
