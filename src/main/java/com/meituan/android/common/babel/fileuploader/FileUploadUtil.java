/*
 * Packs a file or directory tree into a zip archive and uploads a file in two HTTP steps. zipFile
 * removes any old archive, then addToZip walks the tree recursively, writing one entry per regular
 * file, an entry ending in "/" for each empty directory, and skipping children whose names start
 * with FILE_PREFIX. uploadFile posts a JSON body to an endpoint built from the Babel config, reads
 * a put address and a get address from the reply, sends the file to the put address with HTTP PUT
 * and returns the get address. Most failures are caught and returned as a message, null or false
 * instead of being thrown.
 */
package com.meituan.android.common.babel.fileuploader;

import android.text.TextUtils;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.metricx.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class FileUploadUtil {

    // success
    public static final String RESULT_SUCCESS = "success";
    // file prefix
    public static final String FILE_PREFIX = "babel_file_uploader_";

    // zip file
    public static String zipFile(File inputFile, File outputZipFile) {
        // The result is RESULT_SUCCESS only when every entry was added; otherwise it is addToZip's
        // last failure message or an exception message, which may itself be null.
        String result = "";
        ZipOutputStream out = null;

        if (outputZipFile.exists()) {
            outputZipFile.delete();
        }

        // A missing input returns before any output stream is opened, so the old archive is
        // already gone and no new one is written.
        if (!inputFile.exists()) {
            result = "file doesn't exist!";
            return result;
        }

        try {
            out = new ZipOutputStream(new FileOutputStream(outputZipFile.getAbsolutePath()));
            // The empty prefix makes the input's own name the top-level entry, e.g. a directory
            // logs holding a.txt yields the entry logs/a.txt.
            result = FileUploadUtil.addToZip(out, inputFile, "");
        } catch (Throwable error) {
            result = error.getMessage();
        } finally {
            // Closing finishes the archive; a failure here is only logged and does not change the
            // returned result.
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable error) {
                    Logger.getLogger().error("FileUploader", error.getMessage());
                }
            }
        }
        return result;
    }

    // zip target
    static String addToZip(ZipOutputStream out, File inputFile, String zipFileName) {
        // Starts as success and is overwritten by each later failure, so when several children
        // fail only the last message is returned.
        String result = RESULT_SUCCESS;
        FileInputStream is = null;

        // a missing file only sets the message; opening it below reports the failure
        if (!inputFile.exists()) {
            result = "file doesn't exist!";
        }

        if (inputFile.isDirectory()) {
            File[] children = inputFile.listFiles();
            // listFiles gives null for an unreadable directory; both null and no children produce
            // a bare directory entry so the folder still appears in the archive.
            if (children == null || children.length == 0) {
                try {
                    // A trailing slash marks a directory entry in the zip format.
                    ZipEntry entry = new ZipEntry(zipFileName + inputFile.getName() + "/");
                    out.putNextEntry(entry);
                    out.closeEntry();
                } catch (Exception error) {
                    result = error.getMessage();
                }
                return result;
            } else {
                for (File child : children) {
                    // The prefix filter applies at every level of the walk, not only to the top
                    // directory.
                    if (!child.getName().startsWith(FILE_PREFIX)) {
                        //递归压缩
                        String childResult = addToZip(out, child, zipFileName + inputFile.getName() + "/");
                        // A failing child does not stop the loop; later siblings are still zipped,
                        // and each child path carries this directory's name, e.g. logs/sub/b.txt.
                        if (!RESULT_SUCCESS.equals(childResult)) {
                            result = childResult;
                        }
                    }
                }
            }
        } else {
            try {
                // A regular file's entry name is the accumulated directory prefix plus its own
                // name, and its bytes are copied in 8 KiB chunks.
                ZipEntry entry = new ZipEntry(zipFileName + inputFile.getName());
                out.putNextEntry(entry);
                is = new FileInputStream(inputFile.getAbsolutePath());
                byte[] buf = new byte[1024 * 8];
                int read;
                while ((read = is.read(buf)) != -1) {
                    out.write(buf, 0, read);
                }
            } catch (Throwable error) {
                result = error.getMessage();
            } finally {
                // Errors while closing the entry or the input file are only logged, so they never
                // replace result.
                if (out != null) {
                    try {
                        out.closeEntry();
                    } catch (Throwable error) {
                        Logger.getLogger().error("FileUploader", error.getMessage());
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Throwable error) {
                        Logger.getLogger().error("FileUploader", error.getMessage());
                    }
                }
            }
        }
        return result;
    }

    // get report info
    static String getSignedUrl() {
        // The endpoint path is built from the path segment in Babel's config; only that segment
        // varies.
        return "https://upload.example/" + Babel.getConfig().getPathSegment() + "/file-upload/signed-url";
    }

    // upload file
    public static String uploadFile(String filePath) {
        String result = "";
        try {
            // Body fields are the archive content type, a fixed name prefix and the uuid from
            // Babel's config; postJson drops any field whose value is empty.
            Map<String, String> params = new HashMap<>(8);
            params.put("contentType", "application/zip");
            params.put("fileNamePrefix", "moon");
            params.put("uuid", Babel.getConfig().getUuid());

            String signedUrl = FileUploadUtil.getSignedUrl();
            String jsonStr = FileUploadUtil.postJson(signedUrl, params);

            // postJson returns null for a non-200 status or any exception, and TextUtils.isEmpty
            // treats null as empty.
            if (TextUtils.isEmpty(jsonStr)) {
                result = "Fetch report info error";
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int code = jsonObject.optInt("code");
                    // The server message stays the result whenever code is nonzero or putFile is
                    // empty.
                    result = jsonObject.optString("message");
                    // getJSONObject throws when data is absent, and the catch below turns that
                    // into the returned message.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String putFile = dataObject.optString("putFile");
                    String getFile = dataObject.optString("getFile");
                    if (code == 0 && !TextUtils.isEmpty(putFile)) {
                        boolean success = FileUploadUtil.putFileToUrl(putFile, filePath);
                        // On success the returned string is the getFile value rather than
                        // RESULT_SUCCESS.
                        result = success ? getFile : "report file error";
                    }
                } catch (Throwable error) {
                    result = error.getMessage();
                }
            }

        } catch (Throwable error) {
            result = error.getMessage();
        }
        return result;
    }

    // post json
    static String postJson(String serviceUrl, Map<String, String> paramsMap) {
        DataOutputStream outputStream = null;
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        String result = null;
        try {
            URL url = new URL(serviceUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();

            // Ten second connect and read timeouts bound how long the calling thread blocks on
            // each phase.
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setDoInput(true);  //允许输入流，维即响应数据
            httpURLConnection.setDoOutput(true); //允许输出流，维即发送请求参数
            httpURLConnection.setUseCaches(false);  //设置不使用缓存
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type", "application/json");

            // getOutputStream opens the connection, so every request property has to be set before
            // this line.
            outputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            // param
            if (paramsMap != null) {
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                    // Entries with an empty key or value are skipped, so for example an empty uuid
                    // is left out of the body entirely.
                    if (null != entry && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                }
                if (!TextUtils.isEmpty(jsonObject.toString())) {
                    outputStream.write(jsonObject.toString().getBytes());
                }
            }

            // getResponseCode sends the request and waits for the reply; only status 200 has its
            // body read, any other status leaves result null.
            if (httpURLConnection.getResponseCode() == 200) {
                //取得相应的数据
                inputStream = httpURLConnection.getInputStream();

                //对相应数据处理
                result = readStreamToString(inputStream);
            }
        } catch (Throwable e) {
            // Exceptions are printed, not rethrown, so the caller sees only a null result.
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return result;

    }

    // read inputStream
    static String readStreamToString(InputStream in) {
        // Reads to end of stream, closes the input and decodes the bytes with the platform default
        // charset; any exception leaves the result null.
        String result = null;
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 4];
            int length;
            while ((length = in.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }
            outStream.close();
            in.close();
            result = new String(outStream.toByteArray());
        } catch (Exception e) {
        }
        return result;
    }

    // put file
    static boolean putFileToUrl(String mUrl, String filePath) {
        // Returns false for an empty path, a missing file, a non-200 reply or any exception, and
        // true otherwise.
        boolean result = true;
        DataOutputStream outputStream = null;
        HttpURLConnection httpURLConnection = null;
        FileInputStream fileInputStream = null;
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }

        try {
            URL url = new URL(mUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(10000);
            //允许输入流，维即响应数据
            httpURLConnection.setDoInput(true);
            //允许输出流，维即发送请求参数
            httpURLConnection.setDoOutput(true);
            //设置不使用缓存
            httpURLConnection.setUseCaches(false);
            // PUT with a zip content type, matching the contentType asked for when the signed
            // address was requested in uploadFile.
            httpURLConnection.setRequestMethod("PUT");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("content-type", "application/zip");

            outputStream = new DataOutputStream(httpURLConnection.getOutputStream());

            // The file is copied to the request body in 4 KiB chunks.
            fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024 * 4];
            int length;
            while ((length = fileInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            // The input is closed here and again in finally; closing a FileInputStream that is
            // already closed has no effect.
            fileInputStream.close();
            outputStream.flush();

            // As in postJson, reading the response code completes the exchange; any status other
            // than 200 counts as failure.
            if (httpURLConnection.getResponseCode() != 200) {
                result = false;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Disconnecting in finally releases the connection on both the success and the failure
            // path.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return result;
    }
}
