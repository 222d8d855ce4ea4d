/*
 * Adapts the library's interceptor chain to Interceptor.Chain. request() gives the delegate a
 * MapFoundationRequest snapshot. proceed turns an IRequest back into a library Request by applying
 * its headers, replacing the whole query with its params and buffering its body. It then forwards
 * that Request to the real chain and wraps the reply. toRawResponse later lays the delegate's
 * IResponse over the last raw response that proceed stored.
 */
package com.sankuai.meituan.mapfoundation.starship;

import android.net.Uri;

import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class MapFoundationChain implements Interceptor.Chain {
  Request request;
  com.sankuai.meituan.retrofit2.Interceptor.Chain chain;
  /**
   * Set only by proceed, and read by toRawResponse.
   */
  RawResponse response;
  IRequest wrappedRequest;

  MapFoundationChain(Request request, com.sankuai.meituan.retrofit2.Interceptor.Chain chain) {
    this.request = request;
    this.chain = chain;
    this.wrappedRequest = new MapFoundationRequest(request);
  }

  /**
   * Each header key in wrapped replaces all existing values for that key. Headers missing from the
   * map keep the values they had on request.
   */
  private Request buildRequest(Request request, IRequest wrapped) {
    Request.Builder builder = request.newBuilder();

    for (String key : wrapped.getHeaders().keySet()) {
      builder.removeHeader(key);
      builder.addHeader(key, wrapped.getHeaders().get(key));

    }
    // The old query is dropped, so the result carries exactly wrapped's params. For example, query
    // a=1 with params {a:2, b:3} becomes a=2 and b=3, in the map's iteration order.
    Uri.Builder uriBuilder = Uri.parse(request.url()).buildUpon().clearQuery();
    for (String key : wrapped.getParams().keySet()) {
      uriBuilder.appendQueryParameter(key, wrapped.getParams().get(key));
    }

    builder.url(uriBuilder.toString());

    // The body is buffered fully in memory. If writing fails, the error is passed on to the caller
    // of proceed.
    if (wrapped.body() != null) {
      try {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        wrapped.body().writeTo(os);

        builder.body(RequestBodyBuilder.build(os.toByteArray(), wrapped.body().contentType()));

        os.close();
      } catch (IOException e) {
        // Wrapping keeps buildRequest free of a throws clause; proceed unwraps it again.
        throw new RuntimeException(e);
      }

    }

    return builder.build();

  }

  private RawResponse buildResponse(RawResponse response, IResponse iResponse) {
    // Starting from the raw response keeps the fields IResponse does not expose. Only the code and
    // the listed headers are overwritten.
    RawResponse.Builder builder = new RawResponse.Builder(response);
    builder.code(iResponse.code());
    for (String key : iResponse.getHeaders().keySet()) {
      builder.removeHeader(key);
      builder.addHeader(key, iResponse.getHeaders().get(key));
    }
    if (iResponse.body() != null) {
      // Every body call goes through iResponse.body() each time rather than through a stored
      // reference.
      builder.body(new ResponseBody() {
        @Override
        public void close() {
          iResponse.body().close();
        }

        @Override
        public long contentLength() {
          return iResponse.body().contentLength();
        }

        @Override
        public String contentType() {
          return iResponse.body().contentType();
        }

        @Override
        public InputStream source() {
          return iResponse.body().source();
        }
      });
    }
    return builder.build();
  }


  @Override
  public IResponse proceed(IRequest request) throws IOException {
    // An IOException from writing the body arrives wrapped and is rethrown as the checked
    // exception. Other runtime errors pass through unchanged.
    Request rebuilt;
    try {
      rebuilt = buildRequest(this.request, request);
    } catch (RuntimeException e) {
      if (e.getCause() instanceof IOException) {
        throw (IOException) e.getCause();
      }
      throw e;
    }
    // The rebuilt request becomes the base for any later proceed call, so repeated calls build on
    // the earlier changes.
    this.request = rebuilt;
    this.response = chain.proceed(this.request);
    return new MapFoundationResponse(response);
  }


  RawResponse toRawResponse(IResponse iResponse) {
    return buildResponse(response, iResponse);

  }

  @Override
  public IRequest request() { return wrappedRequest; }
}
