/*
 * Keeps dictionary objects in memory keyed by dictionary id, restoring them from files whose paths
 * a ZstdStore records and fetching missing files through a DDLoader. init stores the context,
 * ZstdSo, store and item list, then loads every item already on disk. downloadAllDicts fetches the
 * rest, but its success callback only records the new path, so a later loadAllDicts is needed to
 * bring those into memory. Items whose bytes fail parsing are queued for reloadDicts to retry. The
 * loading methods are synchronized, while lookups read the concurrent map directly.
 */
package com.sankuai.meituan.kernel.net.zstd;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.met.mercury.load.core.DDLoadParams;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.DDLoader;
import com.meituan.met.mercury.load.core.DDLoaderManager;
import com.meituan.met.mercury.load.core.DDResource;
import com.meituan.met.mercury.load.core.LoadCallback;
import com.sankuai.common.utils.IOUtils;
import com.sankuai.common.utils.MD5;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ZstdDic {
    //所有字典
    private Map<Long, Object> dicts = new ConcurrentHashMap<>();
    private ZstdSo zstdSo;
    private ZstdStore store;
    private List<ZstdInit.ConfigBean.Item> items;
    /**
     * Created on the first parse failure and set back to null by reloadDicts; it is only changed
     * from within the synchronized methods.
     */
    private List<ZstdInit.ConfigBean.Item> unloadedItems;
    private Context context;

    public void init(Context context, List<ZstdInit.ConfigBean.Item> items, ZstdSo zstdSo, ZstdStore store) {
        this.context = context.getApplicationContext();
        this.zstdSo = zstdSo;
        this.store = store;
        this.items = items;

        loadAllDicts();
    }

    //更新字典，从文件还原字典到内存
    public synchronized void loadAllDicts() {
        if (items == null) {
            return;
        }

        for (ZstdInit.ConfigBean.Item item : items) {
            if (item == null) {
                continue;
            }
            loadDict(item);
        }
    }

    /**
     * 从文件读取内容，并加载到内存
     *
     * @param item
     * @return 返回内存中是否成功加载字典对象
     */
    private boolean loadDict(ZstdInit.ConfigBean.Item item) {
        // Items with d false are never loaded; an item already in the map counts as success
        // without rereading its file.
        if (item == null || !item.d) {
            return false;
        }

        if (isDictLoaded(item.c)) {
            return true;
        }

        //从文件读取
        byte[] contents = readDictFile(item.c);
        //如果已下载
        if (contents != null) {
            ZstdUtils.a("磁盘存在dicId:" + item.c + " 无需下载");
            Object dict = parseDict(item.c, contents);
            if (dict != null) {
                dicts.put(item.c, dict);
                ZstdUtils.a("字典加载到内存dicId:", item.c, " ", contents.length);
                return true;
            } else {
                ZstdUtils.a("字典对象加载失败，dicId:", item.c);
                // Only parse failures are queued for retry; a missing file is not, since
                // downloading is what supplies it.
                if (unloadedItems == null) {
                    unloadedItems = new ArrayList<>();
                }
                unloadedItems.add(item);
            }
        } else {
            ZstdUtils.a("磁盘不存在dicId:" + item.c);
        }

        return false;
    }

    private Object parseDict(long dicId, byte[] contents) {
        // Returns null when zstdSo is absent or zstdSo.b() is false, so no dictionary object is
        // built.
        if (contents == null || zstdSo == null || !zstdSo.b()) {
            return null;
        }
        long dicId2 = zstdSo.b(contents);
        // The value zstdSo.b gives for the bytes must equal the configured id; with local 7
        // against online 9, both values are logged with the length and MD5 and the bytes are
        // rejected, so a mismatched file is never stored under the wrong key.
        if (dicId2 != dicId) {
            String md5 = MD5.a(contents);
            ZstdUtils.a("dict", null, "dicId error in bytes:local = " + dicId2 + ",online = " + dicId + ",len=" + contents.length + ",md5=" + md5);
            return null;
        }

        return zstdSo.a(contents);
    }

    public boolean isDictLoaded(long dicId) {
        return dicts.containsKey(dicId);
    }

    public synchronized void downloadAllDicts() {
        if (items == null) {
            return;
        }
        for (ZstdInit.ConfigBean.Item item : items) {
            if (item == null) {
                continue;
            }
            downloadDict(item);
        }
    }

    private void downloadDict(final ZstdInit.ConfigBean.Item item) {
        // Skips items with an empty b or d false, items already in memory, and items whose
        // recorded file already exists on disk.
        if (TextUtils.isEmpty(item.b) || !item.d) {
            return;
        }
        if (isDictLoaded(item.c)) {
            return;
        }
        File dic = getDictFile(item.c);
        if (dic != null && dic.exists()) {
            return;
        }

        // When store.a for this id returns more than 10, the download is skipped and logged as
        // over the limit; 10 still passes, 11 does not.
        if (store != null && store.a(String.valueOf(item.c)) > 10) {
            ZstdUtils.a("dict", "download file " + item.c + " limit");
            return;
        }

        ZstdUtils.a("正在下载...",System.currentTimeMillis());
        try {
            DDLoader ddLoader = DDLoaderManager.a("zstddic");
            DDLoadParams ddLoadParams = new DDLoadParams(1);
            ddLoader.a(item.b, DDLoadStrategy.LOCAL_FIRST, ddLoadParams, new LoadCallback() {
                @Override
                public void onSuccess(@Nullable DDResource ddResource) {
                    ZstdUtils.a("下载成功 ",item.b," ",System.currentTimeMillis());
                    // A null resource leaves the store untouched.
                    if (ddResource == null) {
                        return;
                    }
                    //记录新下载字典的本地路径
                    if (store != null) {
                        // The store gets store.b for the id, the resource's local path and the
                        // full item list; nothing is parsed here, so the dictionary reaches memory
                        // only on a later loadAllDicts.
                        store.b(String.valueOf(item.c));
                        store.a(item.c, ddResource.getLocalPath());
                        store.a(items);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    ZstdUtils.a("下载失败 ",item.b," ", Log.getStackTraceString(e));
                }
            });
        } catch (Exception e) {
            // Exceptions from getting the loader or starting the load are logged and swallowed, so
            // one item's failure does not stop downloadAllDicts from trying the next.
            ZstdUtils.a("DDLoader", e);
        }
    }

    private byte[] readDictFile(long dicId) {
        File dict = getDictFile(dicId);

        if (dict != null) {
            // A recorded path whose file is gone is treated the same as having no recorded path.
            if (!dict.exists()) {
                dict = null;
            }
        }

        if (dict == null) {
            return null;
        }

        byte[] contents = null;
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(dict);
            contents = IOUtils.a(fs);
            // A zero-length file yields null, so loadDict reports it as absent instead of parsing
            // empty bytes.
            if (contents == null || contents.length <= 0) {
                contents = null;
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            IOUtils.a((Closeable) fs);
        }

        return contents;
    }

    //获取dict
    public Object getDict(long dicId) {
        // Ids of zero or below return null without a map lookup, so getDict(0) always yields null.
        if (dicId > 0) {
            return dicts.get(dicId);
        }
        return null;
    }

    public File getDictFile(long dicId) {
        // Without a store no path can be resolved, so every file-based step treats the dictionary
        // as absent.
        if (store == null) {
            return null;
        }
        File dict = null;
        String path = store.a(dicId);
        if (!TextUtils.isEmpty(path)) {
            dict = new File(path);
        }

        return dict;
    }

    public synchronized void reloadDicts() {
        ZstdUtils.a("start reloadDicts");
        // Null means no parse has failed since the last reload, so there is nothing to retry.
        if (unloadedItems == null) {
            return;
        }
        ZstdUtils.a("unloadedDicts.size()=" + unloadedItems.size());

        // loadDict may add failed items back to unloadedItems, so iterate over a copy
        for (ZstdInit.ConfigBean.Item item : new ArrayList<>(unloadedItems)) {
            if (item == null) {
                continue;
            }
            loadDict(item);
        }

        // After one pass the queue is cleared and set to null, so the next failure in loadDict
        // starts a fresh list.
        unloadedItems.clear();
        unloadedItems = null;
    }
}
