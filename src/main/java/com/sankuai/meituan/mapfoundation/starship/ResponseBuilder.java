/*
 * Copies an IResponse into a MapFoundationResponse so its body can be swapped. build returns that
 * same object, which shares its headers with the source.
 */
package com.sankuai.meituan.mapfoundation.starship;

public class ResponseBuilder {
    private MapFoundationResponse response;

    public ResponseBuilder(IResponse response) { this.response = new MapFoundationResponse(response); }
    public ResponseBuilder setBody(IResponse.IResponseBody body) {
        this.response.body = body;
        return this;
    }

    public IResponse build() {
        return response;
    }
}
