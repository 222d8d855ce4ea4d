/*
 * Gson factory that checks the server status while deserializing types whose class name starts
 * with com.sankuai.reco, except member classes. Reading goes through a JsonElement tree: a
 * top-level object with a non-zero code throws ServerException. Otherwise the tree is bound by the
 * next adapter Gson would pick, and a Response result that reports failure throws
 * BusinessFailException. Writing is passed straight to that next adapter.
 */
package com.sankuai.reco.android.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class PickgoodsTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so the wrapper never wraps itself.
        TypeAdapter delegateAdapter = gson.getDelegateAdapter(this, type);
        Class<? super T> rawType = type.getRawType();

        boolean isInnerClass = rawType.isMemberClass();
        if (isInnerClass) {
            return delegateAdapter;
        }

        boolean shouldHandle = rawType.getName().startsWith("com.sankuai.reco");
        if (!shouldHandle) {
            return delegateAdapter;
        }

        final TypeAdapter jsonElementAdapter = gson.getAdapter(JsonElement.class);

        TypeAdapter<T> typeAdapter = new TypeAdapter<T>() {

            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegateAdapter.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // The whole value is read into a tree first, so the code can be checked before
                // binding. A code of 5 with message x throws ServerException(5, x), and a missing
                // or JSON-null message becomes null. Code 0 goes on to binding.
                JsonElement jsonElement = (JsonElement) jsonElementAdapter.read(in);
                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    boolean containsCode = jsonObject.has("code");
                    if (containsCode) {
                        int code = jsonObject.get("code").getAsInt();
                        if (code != 0) {
                            JsonElement messageElement = jsonObject.get("message");
                            String errorMsg = messageElement == null || messageElement.isJsonNull() ? null : messageElement.getAsString();
                            throw new ServerException(code, errorMsg);
                        }
                    }
                }
                T result = (T) delegateAdapter.fromJsonTree(jsonElement);
                if (result instanceof Response) {
                    Response r = (Response) result;
                    boolean sucess = r.isSuccessful();
                    if (!sucess) {
                        throw new BusinessFailException(r.getErrorMessage());
                    }
                }
                return result;
            }
        };
        // nullSafe makes a JSON null read as null without running either check.
        return typeAdapter.nullSafe();
    }
}
