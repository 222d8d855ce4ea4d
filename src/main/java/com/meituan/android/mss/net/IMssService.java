/*
 * Declares the S3 bucket, object and multipart calls as a Retrofit-style interface. Each method
 * returns a Call that the caller executes, and XML replies are mapped onto the model classes. Each
 * method takes an @Url, so the caller supplies the full address. Calls typed Void return no body,
 * while getObject hands the raw ResponseBody to the caller to read and close.
 */
package com.meituan.android.mss.net;

import com.meituan.android.mss.model.CompleteMultipartUpload;
import com.meituan.android.mss.model.CompleteMultipartUploadResult;
import com.meituan.android.mss.model.CopyObjectResult;
import com.meituan.android.mss.model.InitiateMultipartUploadResult;
import com.meituan.android.mss.model.ListBucketResult;
import com.meituan.android.mss.model.ListPartsResult;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.DELETE;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.HEAD;
import com.sankuai.meituan.retrofit2.http.Header;
import com.sankuai.meituan.retrofit2.http.HeaderMap;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.PUT;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.Url;

import java.util.Map;

/**
 * The S3 REST calls. Every url is the full bucket or object URL built by the caller.
 */
public interface IMssService {

    @PUT
    Call<Void> putBucket(@Url String url, @Header("x-amz-acl") String acl);

    /**
     * A null prefix, marker or delimiter is left off the query, as Retrofit does for null values.
     * maxKeys is a primitive long, so it is always sent.
     */
    @GET
    Call<ListBucketResult> getBucket(@Url String url, @Query("prefix") String prefix, @Query("marker") String marker,
                                     @Query("max-keys") long maxKeys, @Query("delimiter") String delimiter);

    @HEAD
    Call<Void> headBucket(@Url String url);

    @DELETE
    Call<Void> deleteBucket(@Url String url);

    @HEAD
    Call<Void> headObject(@Url String url);

    @DELETE
    Call<Void> deleteObject(@Url String url);

    @GET
    Call<ResponseBody> getObject(@Url String url);

    /**
     * Range takes an HTTP byte range such as bytes=0-1023, so only that slice of the object is
     * fetched.
     */
    @GET
    Call<ResponseBody> getObject(@Url String url, @Header("Range") String range);

    @PUT
    Call<Void> putObject(@Url String url, @Body RequestBody body, @HeaderMap Map<String, String> headers);

    /**
     * A null condition or directive header is left out, so only the conditions the caller set
     * reach the server. copySource names the object to copy from.
     */
    @PUT
    Call<CopyObjectResult> copyObject(@Url String url, @Header("x-amz-copy-source") String copySource,
                                      @Header("x-amz-metadata-directive") String metadataDirective,
                                      @Header("x-amz-copy-source-if-match") String copySourceIfMatch,
                                      @Header("x-amz-copy-source-if-none-match") String copySourceIfNoneMatch,
                                      @Header("x-amz-copy-source-if-unmodified-since") String copySourceIfUnmodifiedSince,
                                      @Header("x-amz-copy-source-if-modified-since") String copySourceIfModifiedSince);

    /**
     * The url ends with "?uploads".
     */
    @POST
    Call<InitiateMultipartUploadResult> initiateMultipartUpload(@Url String url, @HeaderMap Map<String, String> headers);

    /**
     * partNumber is sent as a string query value next to the id of the upload the part belongs to.
     */
    @PUT
    Call<Void> uploadPart(@Url String url, @Query("partNumber") String partNumber, @Query("uploadId") String uploadId,
                          @Body RequestBody body, @HeaderMap Map<String, String> headers);

    /**
     * The body lists the uploaded parts, each with its number and ETag, serialized to XML.
     */
    @POST
    Call<CompleteMultipartUploadResult> completeMultipartUpload(@Url String url, @Query("uploadId") String uploadId,
                                                                @Body CompleteMultipartUpload completeMultipartUpload);

    @DELETE
    Call<Void> abortMultipartUpload(@Url String url, @Query("uploadId") String uploadId);

    /**
     * Reads the parts already uploaded under uploadId, and the reply may be truncated.
     */
    @GET
    Call<ListPartsResult> listParts(@Url String url, @Query("uploadId") String uploadId);
}
