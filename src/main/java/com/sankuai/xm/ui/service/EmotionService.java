/*
 * Contract for sticker packs: it builds the panel view, queries packs, fetches a single sticker at
 * a size level, counts packs and resolves a sticker's path. QueryParams names the packs and the
 * cache policy for a query. EmotionPackage and EmotionSticker are plain records delivered through
 * callbacks. The nested ExtInfo classes carry extra tags for each record.
 */
package com.sankuai.xm.ui.service;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.imui.common.panel.plugin.EmotionPlugin;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 专属表情服务
 */
public interface EmotionService {

    /**
     * 使用图片大小档位
     */
    int SCALE_1 = 1;
    int SCALE_2 = 2;
    int SCALE_3 = 3;
    int SCALE_4 = 4;
    int SCALE_5 = 5;

    /**
     * 默认有效期：1天
     */
    int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * 获取 Extra view adapter
     */
    IExtraAdapter getExtraViewAdapter();

    /**
     * 创建表情面板的 UI
     */
    View createEmotionView(@NonNull Context context, ViewGroup root, EmotionPlugin emotionPlugin);

    /**
     * 根据{@link QueryParams} 列出所有的专属表情，
     * 一般用于全量下载对应的专属表情但或在本地高效搜索表情使用
     */
    int queryEmotionPackages(QueryParams params, Callback<List<? extends EmotionPackage>> callback);

    /**
     * 获取根据表情包和表情ID获取一个表，这个表情包包含了 {@code url, md5, width 和 height } 等信息，
     * 可以对接发送接口
     */
    int fetchSticker(@NonNull String packageId, @NonNull String stickerId,
                     @IntRange(from = SCALE_3, to = SCALE_5) int scale, Callback<EmotionSticker> callback);

    /**
     * 获取根据表情包和表情ID获取一个表，这个表情包包含了 {@code url, md5, width 和 height } 等信息，
     * 可以对接发送接口
     */
    int fetchStickerWithExtra(@NonNull String packageId, @NonNull String stickerId,
                              @IntRange(from = SCALE_3, to = SCALE_5) int scale, String extra,
                              Callback<EmotionSticker> callback);

    /**
     * 根据{@link QueryParams} 获取表情包数量
     */
    int getPackageCount(QueryParams params);

    /**
     * 获取表情路径，可能是本地路径或远程 url
     *
     * @param packageId 表情包ID
     */
    String getStickerPath(@NonNull String packageId, @Nullable String stickerId,
                          @IntRange(from = SCALE_1, to = SCALE_5) int scale);

    /**
     * 表情查询参数
     */
    class QueryParams {
        /**
         * 要查询的表情包，包ID {@link EmotionPackage#packageId}
         */
        public Collection<String> packageIds;
        /**
         * 缓存的有效期，默认 {@link #ONE_DAY_MILLIS}，
         * 当缓存的有效期到时间接从服务端获取， {0} 从不在本地加载
         */
        public long periodOfCacheValidity = ONE_DAY_MILLIS;

        /**
         * 同时将数据缓存到本地，在有效期内无需在发起网络请求
         */
        public boolean preloadIntoCache = false;

        /**
         * The other fields keep their defaults: one-day validity and no preload.
         */
        public static QueryParams ofPackages(Collection<String> packageIds) {
            QueryParams params = new QueryParams();
            params.packageIds = packageIds;
            return params;
        }

        /**
         * Builds on ofPackages and then overrides only the cache validity.
         */
        public static QueryParams ofPackagesWithValidity(Collection<String> packageIds,
                                                         long periodOfCacheValidity) {
            QueryParams params = ofPackages(packageIds);
            params.periodOfCacheValidity = periodOfCacheValidity;
            return params;
        }

        @Override
        public boolean equals(Object o) {
            // Equality compares validity and the preload flag, then the package IDs. Null and
            // empty count as the same, and otherwise order is ignored: [a, b] equals [b, a], and
            // null equals an empty list.
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            QueryParams that = (QueryParams) o;
            return periodOfCacheValidity == that.periodOfCacheValidity
                    && preloadIntoCache == that.preloadIntoCache
                    && ((CollectionUtils.isEmpty(packageIds)
                    && CollectionUtils.isEmpty(that.packageIds))
                    || (packageIds != null && that.packageIds != null && packageIds.size() == that
                    .packageIds.size() && packageIds.containsAll(that.packageIds)));

        }

        @Override
        public int hashCode() {
            // Hashes only the ID count (0 for null or empty) and the two scalars, which stays
            // consistent with equals because equal params have equal counts and scalars.
            return Arrays.hashCode(new Object[]{
                    CollectionUtils.isEmpty(packageIds) ? 0 : packageIds.size(),
                    periodOfCacheValidity, preloadIntoCache
            });
        }

        @Override
        public String toString() {
            // The labels use m-prefixed names, which differ from the field names.
            return "QueryParams{" +
                    "packageIds=" + packageIds +
                    ", mPeriodOfCacheValidity=" + periodOfCacheValidity +
                    ", mPreloadIntoCache=" + preloadIntoCache +
                    '}';
        }
    }

    /**
     * Sticker pack record: identity, version, display texts, images, its stickers and an optional
     * extra-info block.
     */
    class EmotionPackage {
        /**
         * 包ID
         */
        public String packageId;

        /**
         * 包版本
         */
        public String version;

        /**
         * 表情包名
         */
        public String name;

        /**
         * 表情展示部分图标链接
         */
        public String iconUrl;

        /**
         * 表情商店封面banner图
         */
        public String bannerUrl;

        /**
         * 描述文字
         */
        public String description;

        /**
         * 表情列表
         */
        public List<EmotionSticker> stickers;

        /**
         * 信息
         */
        public ExtInfo extInfo;

        /**
         * A non-static inner class, so an instance can only be created through an enclosing
         * EmotionPackage.
         */
        public class ExtInfo {
            /**
             * 专属 tag
             */
            public String extraKey;

            /**
             * 专属 tag, 文案.
             */
            public String extraValue;

            /**
             * 商品标题
             */
            public String extraTitle;

            /**
             * 商品详情连接链接
             */
            public String extraUrl;
        }
    }

    /**
     * 表情实体
     */
    class EmotionSticker {

        /**
         * 所属表情包ID
         */
        public String stickerPackageId;

        /**
         * 表情ID，在表情包内唯一
         */
        public String stickerId;

        /**
         * 表情名字
         */
        public String stickerName;

        /**
         * 大图
         */
        public String url;

        /**
         * 缩略图，可能为空
         */
        public String thumbUrl;

        /**
         * 大图尺寸-宽
         */
        public String width;

        /**
         * 大图尺寸-高度
         */
        public String height;

        /**
         * 校验值
         */
        public String md5;

        /**
         * 格式（静态图/动图 webp）
         */
        public String format;

        /**
         * 额外信息
         */
        public ExtInfo extInfo;

        /**
         * Also non-static, so it needs an enclosing EmotionSticker instance.
         */
        public class ExtInfo {
            /**
             * 其他
             */
            public String extra;
        }
    }
}
