/*
 * Builds Android Paint objects per font setting, caches them, and resolves the Typeface each Paint
 * uses. getPaint keys each Paint by size, scales, bold flag and typeface name. On a miss it calls
 * loadTypeface, which tries the typeface LRU cache, a font file, configured mappings, the font
 * factory and the root typeface in that order. After those it falls back to system families or
 * monospace. loadTypeface reports the name it actually used through the shared currentFontName
 * field, and getPaint re-keys the Paint under that name. All of this state is static and shared;
 * getPaint and clearCache lock paintCache while they use it.
 */
package com.sankuai.erp.print.image;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.bean.LruCache;
import com.sankuai.erp.core.bean.PrintFont;
import com.sankuai.erp.core.bean.TypefaceMapping;
import com.sankuai.erp.core.font.IFontFactory;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.v2.AndroidEnvironment;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description 工具类，用于生成和管理绘图过程中复用的画笔
 */
public class AndroidPaintCache {

    private static final Logger LOGGER = LoggerFactory.getLogger("AndroidPaintCache");

    /**
     * Paints stored under getPaint's concatenated key; getPaint reads and writes it only inside
     * synchronized(paintCache).
     */
    private static final Map<String, Paint> paintCache = new ConcurrentHashMap<>();

    // typeface 最大LRU缓存个数
    private static final int MAX_TYPEFACE_CACHE_SIZE = 16;

    /**
     * Resolved typefaces keyed by the name or path used to find them, at most 16 entries; an
     * evicted entry is loaded again on its next use.
     */
    private static final LruCache<String, Typeface> typefaceCache = new LruCache<>(MAX_TYPEFACE_CACHE_SIZE);

    private static final String DEFAULT_FAMILY = "default";

    private static final String MONOSPACE_FAMILY = "monospace";

    private static final String SANS_SERIF_FAMILY = "sans-serif";

    private static final String SERIF_FAMILY = "serif";

    /**
     * Names that loadTypeface has already tried; on a repeat cache miss they let it reuse cached
     * fallbacks before walking every source again.
     */
    private static final HashSet<String> loadedFontNames = new HashSet<>();

    /**
     * Name of the typeface that loadTypeface settled on; it is set as a side effect and read by
     * getPaint right after the call, under the paintCache lock.
     */
    private static String currentFontName = "";


    public synchronized static void clearCache() {
        synchronized (paintCache) {
            paintCache.clear();
        }
        // Typefaces are evicted too, so Paints built later load their fonts again; loadedFontNames
        // is left as it is.
        typefaceCache.evictAll();
    }

    /**
     * 加载相关的字体
     * <pre>
     * 内部流程异常时，降级为monospace
     *
     * 规则：
     *  1. 优先使用printFont中的typeface指定的字体（前提是要支持该字体）
     * 否则：
     *  2. 默认加载XML根标签中的typeFace指定的字体（前提是要加载到这个字体）
     * 否则：
     *  3. 默认加载monospace字体
     * </pre>
     */
    private static Typeface loadTypeface(String fontFileName, String rootTypeFace) {

        Typeface typeface;

        try {

            // A null name skips the caches and resolves straight to monospace.
            if (fontFileName == null) {
                currentFontName = MONOSPACE_FAMILY;
                return Typeface.MONOSPACE;
            }

            typeface = typefaceCache.get(fontFileName);

            if (typeface != null) {
                currentFontName = fontFileName;
                return typeface;
            }

            // 创建过了
            if (loadedFontNames.contains(fontFileName)) {

                if (loadedFontNames.contains(rootTypeFace)) {
                    typeface = typefaceCache.get(rootTypeFace);
                    if (typeface != null) {
                        currentFontName = rootTypeFace;
                        return typeface;
                    }
                }

                if (loadedFontNames.contains(MONOSPACE_FAMILY)) {
                    typeface = typefaceCache.get(MONOSPACE_FAMILY);
                    if (typeface != null) {
                        currentFontName = MONOSPACE_FAMILY;
                        return Typeface.MONOSPACE;
                    }
                }

            }

            // 尝试从文件加载字体
            typeface = loadTypefaceFromFile(fontFileName);
            if (typeface != null) {
                currentFontName = fontFileName;

                LOGGER.info("从自定义文件路径{}字体成功", fontFileName);

            } else {
                // 尝试从自定义配置加载
                typeface = loadCustomTypeface(fontFileName);
                if (typeface != null) {
                    currentFontName = fontFileName;

                    LOGGER.info("从自定义文件路径{}字体成功", fontFileName);

                } else {
                    // 尝试从工厂加载
                    typeface = loadTypefaceFromFactory(fontFileName);
                    if (typeface != null) {
                        currentFontName = fontFileName;

                        LOGGER.info("从字体工厂加载{}字体成功", fontFileName);

                    } else {
                        // 尝试从root 的 typename 加载字体
                        if (!StringUtil.isEmpty(rootTypeFace)) {
                            typeface = loadRootFont(rootTypeFace);
                            if (typeface != null) {
                                currentFontName = rootTypeFace;

                                LOGGER.info("加载XML根标签指定{}字体成功", rootTypeFace);
                            }
                        }

                        // 从系统加载基础字体
                        if (typeface == null) {

                            // sans-serif and serif come from the system and are cached under their
                            // own names.
                            if (StringUtil.equalsNullSafe(fontFileName, SANS_SERIF_FAMILY) || StringUtil.equalsNullSafe(fontFileName, SERIF_FAMILY)) {
                                typeface = Typeface.create(fontFileName, Typeface.NORMAL);
                                typefaceCache.put(fontFileName, typeface);
                                currentFontName = fontFileName;
                                LOGGER.debug("创建了{}字体，info -> {}", fontFileName, typeface.toString());
                            } else if (!StringUtil.equalsNullSafe(fontFileName, DEFAULT_FAMILY)) {
                                typeface = Typeface.MONOSPACE;
                                currentFontName = MONOSPACE_FAMILY;
                                typefaceCache.put(currentFontName, typeface);
                                LOGGER.info("创建了 Typeface.MONOSPACE，info -> {}", typeface.toString());
                            } else {
                                // "default" also uses MONOSPACE but is cached and reported under
                                // "default", so its Paints keep their own key.
                                currentFontName = fontFileName;
                                typeface = Typeface.MONOSPACE;
                                typefaceCache.put(fontFileName, typeface);
                                LOGGER.debug("创建了{}字体，info -> {}", fontFileName, typeface.toString());
                            }
                        }

                    }
                }

            }

            // Marks the requested name as tried, whichever source succeeded.
            loadedFontNames.add(fontFileName);

        } catch (Exception e) {
            // 统一降级为monospace
            LOGGER.warn("loadTypeface：typeface:{}  ", fontFileName, e);

            // Any exception in the chain ends in monospace, cached under "monospace".
            currentFontName = MONOSPACE_FAMILY;
            typeface = Typeface.MONOSPACE;
            typefaceCache.put(MONOSPACE_FAMILY, typeface);
        }

        return typeface;

    }

    /**
     * 获取画笔
     */
    static Paint getPaint(PrintFont printFont) {

        String cacheKey;

        // 指定 通过的字体
        final int fontSize = printFont.fontSize;
        final float xFontScale = printFont.xFontScale;
        final float yFontScale = printFont.yFontScale;
        final boolean fontIsBold = printFont.bold;
        // A null or empty typeface is keyed and loaded as monospace.
        String typeface = StringUtil.isEmpty(printFont.typeface) ? MONOSPACE_FAMILY : printFont.typeface;

        // The key is a plain concatenation, e.g. size 24, scales 1.0 and 2.0, bold and monospace
        // give "241.02.0truemonospace".
        cacheKey = String.valueOf(fontSize) + xFontScale + yFontScale + fontIsBold + typeface;
        synchronized (paintCache) {

            if (paintCache.containsKey(cacheKey)) {
                return paintCache.get(cacheKey);
            }

            Typeface custom;

            // Cleared so the value read after loadTypeface comes from this call only.
            currentFontName = "";

            // 加载字体
            custom = loadTypeface(typeface, printFont.rootTypefaceName);

            // Records the fallback name as tried as well, so the shortcut in loadTypeface can find
            // it.
            loadedFontNames.add(currentFontName);

            // 加载到非期望字体，重新查缓存
            if (!StringUtil.equalsNullSafe(currentFontName, typeface)) {
                typeface = currentFontName;
                cacheKey = String.valueOf(fontSize) + xFontScale + yFontScale + fontIsBold + typeface;

                if (paintCache.containsKey(cacheKey)) {
                    return paintCache.get(cacheKey);
                }
            }

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFakeBoldText(fontIsBold);
            paint.setTypeface(custom);
            // Text size is fontSize times yFontScale and horizontal stretch is the x/y ratio, e.g.
            // 24 with scales 1.0 and 2.0 gives size 48 and scaleX 0.5, so glyphs are as wide as at
            // 24 times 1.0.
            paint.setTextSize(fontSize * yFontScale);
            paint.setTextScaleX(xFontScale / yFontScale);
            paintCache.put(cacheKey, paint);

            return paint;
        }
    }

    /**
     * 加载自定义配置加载字体
     */
    private static Typeface loadCustomTypeface(String customFontName) {

        // customFontName must not be null, because equals is called on it below; the callers in
        // this class pass names they have already checked.
        Typeface typeface = typefaceCache.get(customFontName);

        if (typeface != null) {
            LOGGER.debug("loadCustomTypeface -> CACHE加载{}字体成功, 字体信息{}",
                    customFontName, typeface.toString());
            return typeface;
        }

        // The first mapping with this name whose file loads wins; its typeface is also cached
        // under the mapping name, besides the path cached by loadTypefaceFromFile.
        for (TypefaceMapping mapping : Environment.CONFIG.getTypefaceMappings()) {
            if (customFontName.equals(mapping.getName())) {
                typeface = loadTypefaceFromFile(mapping.getPath());
                if (typeface != null) {
                    typefaceCache.put(customFontName, typeface);
                    return typeface;
                }
            }
        }

        return null;
    }

    /**
     * 加载字节节点上声明的默认的字体
     *
     * <pre>
     *  添加缓存
     * </pre>
     */
    private static Typeface loadRootFont(String typeFaceName) {

        try {

            // Uses the same file, mapping and factory order as loadTypeface, and caches each hit
            // under the root name; any exception is logged and gives null.
            Typeface typeface = typefaceCache.get(typeFaceName);

            if (typeface != null) {
                LOGGER.debug("loadRootFont -> CACHE加载{}字体成功, 字体信息{}",
                        typeFaceName, typeface.toString());
                return typeface;
            }

            // 从文件加载
            typeface = loadTypefaceFromFile(typeFaceName);
            if (typeface != null) {
                typefaceCache.put(typeFaceName, typeface);
                return typeface;
            }

            // 尝试从自定义配置加载
            typeface = loadCustomTypeface(typeFaceName);
            if (typeface != null) {
                typefaceCache.put(typeFaceName, typeface);
                return typeface;
            }

            // 调用服务进行加载
            typeface = loadTypefaceFromFactory(typeFaceName);
            if (typeface != null) {
                typefaceCache.put(typeFaceName, typeface);
                return typeface;
            }
        } catch (Exception e) {
            LOGGER.error("loadRootFont -> 加载字体失败, {}", e);
        }

        return null;
    }

    /**
     * 调用工厂加载字体
     */
    private static Typeface loadTypefaceFromFactory(String typeFactoryName) {
        if (typeFactoryName == null) {
            return null;
        }

        try {
            Typeface typeface = typefaceCache.get(typeFactoryName);
            if (typeface != null) {
                LOGGER.debug("loadTypefaceFromFactory -> CACHE加载{}字体成功, 字体信息{}",
                        typeFactoryName, typeface.toString());
                return typeface;
            }

            // When no factory is registered, this source is skipped with null.
            IFontFactory<Typeface> fontFactory = AndroidEnvironment.getFontFactory();
            if (fontFactory == null) {
                return null;
            }

            typeface = fontFactory.createFont(typeFactoryName);

            if (typeface != null) {
                typefaceCache.put(typeFactoryName, typeface);
                return typeface;
            }
        } catch (Exception e) {
            LOGGER.error("loadTypefaceFromFactory -> e: {}", e);
        }

        return null;
    }

    /**
     * 从文件中加载字体
     */
    private static Typeface loadTypefaceFromFile(String typeFaceName) {
        try {

            Typeface typeface = typefaceCache.get(typeFaceName);
            if (typeface != null) {
                LOGGER.debug("loadTypefaceFromFile -> CACHE加载{}字体成功, 字体信息{}",
                        typeFaceName, typeface.toString());
                return typeface;
            }

            // Treats the name as a file path; any failure is swallowed as null so callers move on
            // to the next source.
            typeface = Typeface.createFromFile(typeFaceName);
            if (typeface != null) {
                typefaceCache.put(typeFaceName, typeface);
            }

            return typeface;
        } catch (Exception e) {
            return null;
        }
    }

}
