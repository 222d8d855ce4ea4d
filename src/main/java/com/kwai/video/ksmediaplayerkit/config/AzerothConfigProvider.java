/*
 * Gives the middleware the settings it reads at registration, and PlayerInitializer.init builds it
 * with its context and pf string. a() returns a new AzerothAppInfo, b() returns a fixed 30-second
 * value in milliseconds, and c() returns an anonymous object. That object's d() returns a
 * request-parameter builder that adds device details to the parameters its parent class supplies.
 */
package com.kwai.video.ksmediaplayerkit.config;

import android.content.Context;

import androidx.annotation.NonNull;

import com.kwai.middleware.azeroth.g.m;
import com.kwai.video.ksmediaplayerkit.utils.AppInfoUtils;
import com.kwai.video.ksmediaplayerkit.utils.DeviceUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AzerothConfigProvider implements com.kwai.middleware.azeroth.b.d {

    private Context context;
    private String appKey;

    public AzerothConfigProvider(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }


    @Override
    public com.kwai.middleware.azeroth.b.c_2 a() {
        // Each call builds a new AzerothAppInfo, and appKey becomes the string returned by its n()
        // and o().
        return new AzerothAppInfo(context, appKey);
    }

    @Override
    public long b() {
        // TimeUnit converts 30 seconds to 30000 milliseconds.
        return TimeUnit.SECONDS.toMillis(30); // 秒
    }

    @Override
    public m c() {
        return new m() {

            @Override
            public List<String> a() {
                // Both branches return a list built from an empty array, so the result does not
                // depend on the check.
                if (com.kwai.middleware.azeroth.a_2.a().e().l()) {
                    return com.kwai.middleware.azeroth.h.a_2.a(new String[]{});
                }
                return com.kwai.middleware.azeroth.h.a_2.a(new String[]{});
            }

            @Override
            public boolean b() {
                return true;
            }

            @Override
            public boolean c() {
                // True only when both h() and g() of the middleware singleton return false.
                return !com.kwai.middleware.azeroth.a_2.a().h() && !com.kwai.middleware.azeroth.a_2.a().g();
            }

            @Override
            public com.kwai.middleware.azeroth.g.j d() {
                return new com.kwai.middleware.azeroth.g.j() {

                    @NonNull
                    @Override
                    public Map<String, String> getUrlParams() {
                        // Entries are added to the map the parent class returns, so its parameters
                        // are kept unless a key added here matches one of them.
                        Map<String, String> urlParams = super.getUrlParams();
                        urlParams.put("", AppInfoUtils.getInfo(AzerothConfigProvider.this.context));
                        urlParams.put("boardPlatform", DeviceUtils.getBoardPlatform());
                        urlParams.put("cpuCoreCount", String.valueOf(DeviceUtils.getCpuCoreCount()));
                        urlParams.put("cpuMaxFrequency", String.valueOf(DeviceUtils.getCpuMaxFrequency()));
                        long memoryAvailableSize = DeviceUtils.getAvailableMemory(AzerothConfigProvider.this.context);
                        // A positive byte count is shifted right by 20 bits to give whole MiB, so
                        // 2147483648 bytes becomes 2048. Zero or negative readings are sent
                        // unchanged.
                        urlParams.put("memoryAvailableSize", String.valueOf(memoryAvailableSize > 0 ? memoryAvailableSize >> 20 : memoryAvailableSize));
                        long romAvailableSize = DeviceUtils.getAvailableRom();
                        // Same conversion as memory: 68719476736 bytes of free storage becomes
                        // 65536 MiB, and zero or negative readings are sent unchanged.
                        urlParams.put("romAvailableSize", String.valueOf(romAvailableSize > 0 ? romAvailableSize >> 20 : romAvailableSize));
                        return urlParams;
                    }
                };
            }
        };
    }
}
