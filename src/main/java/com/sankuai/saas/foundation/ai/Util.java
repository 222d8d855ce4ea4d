/*
 * Static helpers for tool packages and logging: URL query parsing that derives a package key or
 * detects a server tool, an MD5 hex digest, and two reporters that send records to CodeLogService
 * under the AITool scene. The two URL helpers share the same parsing steps. Both catch every
 * exception, report it as url_parse_fail and return a default result.
 */
package com.sankuai.saas.foundation.ai;

import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.framework.BundlePlatform;

import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Util {


    /**
     * 生成字符串的MD5哈希值
     *
     * @param input 输入字符串
     * @return MD5哈希值的十六进制表示
     */
    public static String generateMD5Hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; a null input throws here, and the catch
            // below does not handle it.
            byte[] digest = md.digest(input.getBytes());

            // 将字节数组转换为十六进制字符串
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, so the 16-byte digest yields a
                // 32-character string.
                hexString.append(String.format("%02x", b));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // 理论上不会发生，MD5是标准算法
            return input;
        }
    }

    public static String generateToolPackageKey(String toolUrl) {
        try {
            // 1. 使用 URI 类解析 URL
            URI uri = URI.create(toolUrl);

            // 2. 获取 query 部分
            String query = uri.getQuery();
            if (query == null || query.isEmpty()) {
                return toolUrl;
            }

            // 3. 解析 query 参数
            String[] params = query.split("&");
            Map<String, String> queryParams = new LinkedHashMap<>();

            for (String param : params) {
                if (param.isEmpty()) continue;

                int equalsIndex = param.indexOf("=");
                // Parameters with no '=' or with an empty name (index 0) are skipped; a repeated
                // name keeps its last value.
                if (equalsIndex > 0) {
                    String key = URLDecoder.decode(param.substring(0, equalsIndex), "UTF-8");
                    String value = URLDecoder.decode(param.substring(equalsIndex + 1), "UTF-8");
                    queryParams.put(key, value);
                }
            }

            // 4. 提取所需的三个参数
            String mrnBiz = queryParams.get("mrn_biz");
            String mrnEntry = queryParams.get("mrn_entry");
            String mrnComponent = queryParams.get("mrn_component");

            // Example: ?mrn_biz=a&mrn_entry=b&mrn_component=c gives the MD5 of "abc"; if any of
            // the three is absent, the original URL is returned below.
            if (mrnBiz != null && mrnEntry != null && mrnComponent != null) {
                return generateMD5Hash(mrnBiz + mrnEntry + mrnComponent);
            }
        } catch (Exception e) {
            // A malformed URL or a bad percent escape lands here and is reported before the
            // fallback.
            Util.reportException("url_parse_fail", "unable to parse url:" + toolUrl, e);

        }
        // 5. 如果任何解析步骤出错或参数不存在，返回原始 URL
        return toolUrl;
    }

    public static boolean isServerType(String toolUrl) {
        try {
            // 1. 使用 URI 类解析 URL
            URI uri = URI.create(toolUrl);

            // 2. 获取 query 部分
            String query = uri.getQuery();
            if (query == null || query.isEmpty()) {
                return false;
            }

            // 3. 解析 query 参数
            String[] params = query.split("&");
            Map<String, String> queryParams = new LinkedHashMap<>();

            for (String param : params) {
                if (param.isEmpty()) continue;

                int equalsIndex = param.indexOf("=");
                if (equalsIndex > 0) {
                    String key = URLDecoder.decode(param.substring(0, equalsIndex), "UTF-8");
                    String value = URLDecoder.decode(param.substring(equalsIndex + 1), "UTF-8");
                    queryParams.put(key, value);
                }
            }

            // 4. 提取 type 参数
            String type = queryParams.get("type");

            // The match is exact and case-sensitive, so type=Server returns false.
            return "server".equals(type);
        } catch (Exception e) {
            Util.reportException("url_parse_fail", "unable to parse url:" + toolUrl, e);

        }
        return false;
    }

    /**
     * Reports a plain event with type 0 and level 1; reportException differs only by type 1, level
     * 2 and the attached throwable, which may be null.
     */
    public static void reportEvent(String event, String reason) {
        BundlePlatform.getService(CodeLogService.class).obtainMessage()
                .setScene("AITool")
                .setModule("AIToolTask")
                .setEvent(event)
                .setTitle(reason)
                .setType(0)
                .setLevel(1)
                .setReportValue(1f)
                .report();
    }

    public static void reportException(String event, String reason, @Nullable Throwable e) {
        BundlePlatform.getService(CodeLogService.class).obtainMessage()
                .setScene("AITool")
                .setModule("AIToolTask")
                .setEvent(event)
                .setTitle(reason)
                .setThrowable(e)
                .setType(1)
                .setLevel(2)
                .setReportValue(1f)
                .report();
    }
}
