/*
 * Maps collector keys to display descriptions and turns a key-to-parameters map into collector
 * instances, each writing to its own file in the output directory. getCollectorDescriptions lists
 * every known key. createCollectors falls back to that list when no map is given, builds a
 * collector only for the four keys its switch knows, and skips the rest.
 */
package com.meituan.android.mrn.debug.logcollect;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置收集项的描述文本
 * 创建每个组件
 */
public final class LogCollectorConfigManager {

    /**
     * 每个项目的描述信息
     */
    public static Map<String, String> getCollectorDescriptions(){
        // Builds a new anonymous HashMap subclass on every call, so a caller may change the result
        // without affecting later calls.
        return new HashMap<String, String>() {
            {
                // 设备环境信息
                put(DeviceInfoCollector.collectorName, "设备环境信息");

                // Native日志
                put(LogCatCollector.name, "Native日志");

                // jsc, mrn-sdk-request, mrn-cli and yarn have descriptions but no case in
                // createCollectors, so they never produce a collector.
                put("jsc", "设备环境信息");

                // JS日志
                put(JSLogCollector.name, "JS日志");

                put("mrn-sdk-request", "设备环境信息");

                put("mrn-cli", "设备环境信息");

                // bundle编译日志
                put("compiler-env", "Bundle编译日志");

                put("yarn", "设备环境信息");
            }
        };
    }

    /**
     * 创建所有的收集项worker
     * map中的每个key决定要创建的worker，value是这些worker的参数配置。
     *   没有对应worker的key会被跳过。
     *   value应当是各个项目在创建worker时所需要的参数，可以为null。
     * @param outDir  当前的输出目录
     * @param map   配置项的键值对，present表示要使用那个worker收集器来收集日志以及收集日志所需的参数。
     */
    public static List<ILogCollector<File>> createCollectors(Context context, File outDir, Map<String, Map<String, Object>> map){
        // if map is null, create all collectors
        if (map == null) {
            // With a null map every description key gets null parameters; of those eight keys,
            // runtime-env, native, js and compiler-env yield collectors, four in all.
            map = new HashMap<>();
            for (String key: getCollectorDescriptions().keySet())
                map.put(key, null);
        }

        List<ILogCollector<File>> collectors = new ArrayList<>();
        // Collectors follow the map's iteration order, which is unspecified for the HashMap built
        // above.
        for (Map.Entry<String, Map<String, Object>> entry: map.entrySet()){
            // get parameters
            if (entry == null)
                continue;
            Map<String, Object> param = entry.getValue();
            BaseLogCollector collector;
            switch (entry.getKey()){
                case DeviceInfoCollector.collectorName:
                    collector = new DeviceInfoCollector(context,
                            new File(outDir, DeviceInfoCollector.fileName),
                            getValueOrDefault(param, "engineId", ""));
                    break;

                case LogCatCollector.name:
                    collector = new LogCatCollector(context,
                            new File(outDir, LogCatCollector.fileName));
                    break;

                case JSLogCollector.name:
                    collector = new JSLogCollector(context,
                            new File(outDir, JSLogCollector.fileName));
                    break;

                case "compiler-env":
                    collector = new BundleCompileLogCollector(context,
                            new File(outDir, "compiler-logs.zip"));
                    break;

                default:
                    collector = null;
                    break;
            }
            if (collector != null) {
                collectors.add(collector);
            }

        }
        return collectors;
    }

    /**
     * For example, a map holding engineId abc gives abc, while a null map or a null value gives
     * the default; the cast is unchecked, so a wrong type fails only where the caller uses the
     * result.
     */
    private static <T> T getValueOrDefault(Map<String, Object> map, String key, T defaultValue){
        if (map == null) return defaultValue;
        Object o = map.get(key);
        if (o == null)
            return defaultValue;
        else
            return (T)o;
    }
}
