/*
 * Holds constants for the storage client: base and upload endpoint URLs for corp, test and public
 * hosts, a 5,242,880-byte (5 x 1024 x 1024) file size limit, bucket ACL values, and header names.
 * It has no behavior and no state beyond these fixed values.
 */
package com.meituan.android.mss;

public class Constants {
    // base url
    public static final String S3_PLUS_CORP_BASE_URL = "http://s3plus-corp.company.example";
    public static final String S3_PLUS_BASE_URL = "https://s3plus.company.example";

    // extra commonStorage
    public static final String EXTRA_UPLOADER_TEST_URL = "http://extrauploader.inf.test.company.example/extrastorage";
    public static final String EXTRA_UPLOADER_TEST_NEW_URL = "http://extrauploader.inf.test.company.example/extrastorage/new";
    public static final String UPLOADER_TEST_UPLOAD_URL = "http://uploader.inf.test.company.example/storage/upload";
    public static final String PIC_UP_URL = "https://pic-up.app.example/extrastorage";
    public static final String PIC_UP_NEW_URL = "https://pic-up.app.example/extrastorage/new";

    // max file size
    public static final int MAX_FILE_SIZE = 5242880;

    /**
     * These are canned ACL values from the S3 API, the values accepted in the x-amz-acl header
     * named in XAmzHeader.
     */
    public static final class Bucket {

        public static final String ACL_PUBLIC_READ = "public-read";
        public static final String ACL_PRIVATE = "private";
    }

    /**
     * HTTP header names. Content-MD5 carries a body checksum, and Range and Content-Range select
     * or describe a byte span of an object.
     */
    public static final class Header {

        public static final String AUTHORIZATION = "Authorization";
        public static final String DATE = "Date";
        public static final String TIME = "Time";
        public static final String HOST = "Host";
        public static final String CONTENT_TYPE = "Content-Type";
        public static final String RANGE = "Range";
        public static final String CONTENT_MD5 = "Content-MD5";
        public static final String CONTENT_RANGE = "Content-Range";
    }

    /**
     * S3-style extension headers. The copy-source headers name the object to copy, and their
     * if-match, if-none-match and date variants make the copy depend on the source's ETag or
     * modification time. The metadata-directive header chooses whether a copy keeps or replaces
     * the metadata.
     */
    public static final class XAmzHeader {

        public static final String ACL = "x-amz-acl";
        public static final String SECURITY_TOKEN = "x-amz-security-token";
        public static final String COPY_SOURCE = "x-amz-copy-source";
        public static final String METADATA_DIRECTIVE = "x-amz-metadata-directive";
        public static final String COPY_SOURCE_IF_MATCH = "x-amz-copy-source-if-match";
        public static final String COPY_SOURCE_IF_NONE_MATCH = "x-amz-copy-source-if-none-match";
        public static final String COPY_SOURCE_IF_UNMODIFIED_SINCE = "x-amz-copy-source-if-unmodified-since";
        public static final String COPY_SOURCE_IF_MODIFIED_SINCE = "x-amz-copy-source-if-modified-since";
    }
}
