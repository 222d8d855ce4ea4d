// Stand-in for the model library's request helpers: a POST with a text body of the given content type.
package com.sankuai.model;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

public final class RequestUtils {

    private RequestUtils() {
    }

    public static HttpUriRequest buildPostRequest(String url, String body, String contentType) {
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(body, ContentType.create(contentType, "UTF-8")));
        return post;
    }
}
