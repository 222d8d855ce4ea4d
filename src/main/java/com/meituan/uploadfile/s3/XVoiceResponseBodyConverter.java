/*
 * Decodes a response body into the target type by taking the charset from the Content-Type,
 * parsing the whole stream into a Gson tree, and mapping that tree with the type adapter. When the
 * tree is an object carrying both code and msg, the code is checked first: only 200 and 31 are
 * mapped, and any other code gives null instead of an exception.
 */
package com.meituan.uploadfile.s3;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.ConverterProxy;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName:XVoiceResponseBodyConverter
 */
public final class XVoiceResponseBodyConverter<T> implements ConverterProxy<ResponseBody, T> {

    /**
     * Together these match a type/subtype prefix and then each semicolon-led parameter, whose
     * value may be a bare token or a double-quoted string.
     */
    private static final Pattern TYPE_PATTERN =
            Pattern.compile("([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)/([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)");
    private static final Pattern PARAMETER_PATTERN =
            Pattern.compile(";\\s*(?:([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)=(?:([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)|\"([^\"]*)\"))?");

    private static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
    private final JsonParser parser = new JsonParser();
    private final TypeAdapter<T> adapter;
    private final long requestTime;

    public XVoiceResponseBodyConverter(TypeAdapter<T> adapter, long requestTime) {
        this.adapter = adapter;
        this.requestTime = requestTime;
    }

    /**
     * An array, a primitive, or an object lacking either key is treated as unwrapped.
     */
    private boolean isWrapped(JsonElement element) {
        if (!element.isJsonObject()) return false;
        JsonObject obj = element.getAsJsonObject();
        return obj.has("code") && obj.has("msg");
    }

    /**
     * The adapter reads the entire wrapper object rather than a nested field, so payload fields
     * are taken from its top level; e.g. {"code":200,"msg":"ok"} is mapped, while
     * {"code":500,"msg":"x"} returns null. A code that is not numeric makes getAsInt throw.
     */
    private T unwrapData(JsonElement element) throws IOException {
        JsonObject obj = element.getAsJsonObject();
        int code = obj.get("code").getAsInt();
        if (code != 200 && code != 31) {
            String msg = obj.get("msg").getAsString();
            return null;
        }
        return fromTree(element);
    }

    /**
     * Falls back to UTF-8 for a missing type, a type without a charset, or a parameter the pattern
     * cannot read. For example, text/plain gives UTF-8 and application/json; charset=ISO-8859-1
     * gives ISO-8859-1.
     */
    private Charset parseCharset(String contentType) {
        Charset charset = DEFAULT_CHARSET;
        if ((contentType == null) || (contentType.isEmpty())) {
            return charset;
        }

        Matcher matcher = TYPE_PATTERN.matcher(contentType);
        if (!matcher.lookingAt()) {
            return charset;
        }
        matcher.group(1);
        matcher.group(2);

        String charsetName = null;
        Matcher parameters = PARAMETER_PATTERN.matcher(contentType);
        // Each pass resumes where the previous parameter match ended; parameters not named charset
        // are skipped, and a repeated charset with the same value, in any case, is accepted.
        for (int s = matcher.end(); s < contentType.length(); s = parameters.end()) {
            parameters.region(s, contentType.length());
            if (!parameters.lookingAt()) {
                return charset;
            }

            String name = parameters.group(1);
            if ((name == null) || (!name.equalsIgnoreCase("charset"))) {
                continue;
            }
            String charsetParameter;
            String token = parameters.group(2);
            if (token != null) {
                charsetParameter = token;
            } else {
                charsetParameter = parameters.group(3);
            }
            // Two charset parameters with different values, such as utf-8 and ascii, throw rather
            // than one of them being chosen.
            if ((charsetName != null) && (!charsetParameter.equalsIgnoreCase(charsetName))) {
                throw new IllegalArgumentException("Multiple different charsets: " + contentType);
            }

            charsetName = charsetParameter;
        }

        if (TextUtils.isEmpty(charsetName)) {
            return charset;
        }
        return Charset.forName(charsetName);
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        InputStreamReader stream = null;
        try {
            String contentType = responseBody.contentType();
            Charset charset = parseCharset(contentType);
            stream = new InputStreamReader(responseBody.source(), charset);

            JsonElement element = parser.parse(stream);
            if (isWrapped(element)) {
                return unwrapData(element);
            }

            return fromTree(element);
        } finally {
            if (stream != null) {
                // A RuntimeException from close is rethrown; any other failure while closing is
                // swallowed, so it cannot replace the parse result or the parse exception.
                try {
                    stream.close();
                } catch (RuntimeException rethrown) {
                    throw rethrown;
                } catch (Exception ignored) {
                }
            }
        }
    }

    private T fromTree(JsonElement element) {
        return this.adapter.fromJsonTree(element);
    }
}
