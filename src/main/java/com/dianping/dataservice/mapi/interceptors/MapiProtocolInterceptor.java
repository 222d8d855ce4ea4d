package com.dianping.dataservice.mapi.interceptors;

import androidx.annotation.NonNull;

import com.dianping.archive.Unarchiver;
import com.dianping.dataservice.http.NetworkInfoHelper;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.dianping.dataservice.mapi.impl.ResponseUnauthorizedListener;
import com.dianping.dataservice.mapi.impl.UpdateNewTokenListener;
import com.dianping.model.SimpleMsg;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import java.util.Map;

/**
 * The mapi protocol on the long connection's requests: a form body goes out encrypted
 * (MapiProtocol.wrapFormStreams), and a 2xx or 4xx answer comes back decrypted and inflated. A 2xx
 * result becomes the archive's bytes; a 4xx carries the server's SimpleMsg as its error (a 401 is
 * also reported to the unauthorized listener). A body that does not decode leaves the answer with
 * no result and ERROR_MALFORMED. A "newtoken" header goes to the token listener.
 */
class MapiProtocolInterceptor extends BaseMapiInterceptor {

    private static final String HEADER_NEW_TOKEN = "newtoken";

    private final NetworkInfoHelper networkInfoHelper;
    private final UpdateNewTokenListener updateNewTokenListener;
    private final ResponseUnauthorizedListener unauthorizedListener;

    MapiProtocolInterceptor(NetworkInfoHelper networkInfoHelper, UpdateNewTokenListener updateNewTokenListener,
                            ResponseUnauthorizedListener unauthorizedListener) {
        super("Mapi Protocol");
        this.networkInfoHelper = networkInfoHelper;
        this.updateNewTokenListener = updateNewTokenListener;
        this.unauthorizedListener = unauthorizedListener;
    }

    @NonNull
    @Override
    Request processRequest(Request request) {
        if (request.input() == null) {
            return request;
        }
        return request.newBuilder().input(MapiProtocol.wrapFormStreams(request.input())).build();
    }

    @NonNull
    @Override
    Response processResponse(Response response) {
        String newToken = header(response.headers(), HEADER_NEW_TOKEN);
        if (newToken != null && newToken.length() > 0 && updateNewTokenListener != null) {
            updateNewTokenListener.onUpdateNewToken(newToken);
        }
        int type = response.statusCode() / 100;
        byte[] raw = response.result();
        if ((type != 2 && type != 4) || raw == null) {
            return response;
        }
        try {
            byte[] body = MapiProtocol.decryptAndInflate(raw);
            if (type == 2) {
                return response.newBuilder().result(body).rawData(raw).build();
            }
            SimpleMsg msg = new Unarchiver(body).decode(SimpleMsg.DECODER);
            if (response.statusCode() == 401 && unauthorizedListener != null) {
                unauthorizedListener.onUnauthorized(msg);
            }
            return response.newBuilder().result(null).rawData(raw).error(msg).build();
        } catch (Exception e) {
            return response.newBuilder().result(null).rawData(raw).error(BasicMApiResponse.ERROR_MALFORMED).build();
        }
    }

    private static String header(Map<String, String> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (name.equalsIgnoreCase(header.getKey())) {
                return header.getValue();
            }
        }
        return null;
    }
}
