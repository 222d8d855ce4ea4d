/*
 * Finds the page's mlive.liveNetFlowInfoReport handler in the ServiceLoader table, runs it on a
 * JSON payload, and checks both what the page hears back and what the traffic monitor records.
 * Metrics are started with traffic on, a listener on TrafficListenerProxy collects records, and a
 * JsHost backed by a real Activity hosts the handler. The test expects exec to answer and record
 * at once. It should produce one "success" answer and one record whose detail type is mtlive, with
 * the stream URL, business name and background-play flag taken from the payload.
 */
package com.sankuai.meituan.mtlive.core.jsbrige;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.metrics.traffic.MetricsNetworkInterceptor;
import com.meituan.metrics.traffic.TrafficListenerProxy;
import com.meituan.metrics.traffic.TrafficMonitorTest;
import com.meituan.metrics.traffic.TrafficRecord;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A live web page's mlive.liveNetFlowInfoReport call, found in the ServiceLoader table as the web
 * container finds it: the stream's traffic goes to the traffic monitor as a live record, and the
 * page hears back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveNetFlowInfoJsHandlerTest {

    @Test
    public void pagesFlowInfoIsRecordedAsLiveTraffic() throws Exception {
        // Traffic records are only produced once metrics are started with traffic on.
        TrafficMonitorTest.initMetricsWithTrafficOn();
        List<TrafficRecord> records = new ArrayList<>();
        // The listener is a method reference collecting every record it is handed.
        MetricsNetworkInterceptor listener = records::add;
        TrafficListenerProxy.getInstance().addListener(listener);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Looked up by name, as the web container does. The first service registered under that
        // name is the one used.
        BaseJsHandler handler = ServiceLoader.loadServices(BaseJsHandler.class, "mlive.liveNetFlowInfoReport").get(0);
        BaseJsHandler.JsBean bean = new BaseJsHandler.JsBean();
        // A payload for an hls stream: 2048 bytes, flowDirection 1, its stream URL, the business
        // store and background play off.
        bean.argsJson = new JSONObject("{\"liveType\":\"hls\",\"dataLength\":2048,\"flowDirection\":1,"
                + "\"url\":\"https://live.example.com/a.m3u8\",\"bizName\":\"store\",\"enableBgPlay\":false}");
        List<String> answers = new ArrayList<>();
        handler.attach(new JsHost() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public String getUrl() {
                return "https://example.com/live";
            }
        }, bean, (callbackId, result) -> answers.add(String.valueOf(result)));
        handler.exec();
        // The proxy is a singleton, so the listener is removed to keep later records out of this
        // list.
        TrafficListenerProxy.getInstance().removeListener(listener);

        assertEquals(1, answers.size());
        assertEquals("success", new JSONObject(answers.get(0)).getString("status"));
        assertEquals(1, records.size());
        TrafficRecord record = records.get(0);
        assertEquals("https://hls.com", record.url);
        // With flowDirection 1, the 2048 bytes should be counted as sent bytes.
        assertEquals(2048, record.txBytes);
        assertEquals("mtlive", record.getDetail().type);
        assertEquals("https://live.example.com/a.m3u8", record.getMtLive().streamUrl);
        assertEquals("store", record.getTrafficBgRecord().business);
        assertFalse(record.getTrafficBgRecord().enableBgPlay);
    }
}
