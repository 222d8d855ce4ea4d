package com.dianping.picassocontroller.annotation;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Unarchived;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Picasso's module helpers: a model object decoded from the archive through its class's
 * {@link ModelInfo}, kept once per class.
 */
public class PicassoModuleUtil {

    private static final Map<Class<?>, ModelInfo<?>> modelInfos = new ConcurrentHashMap<>();

    /**
     * The next value as an object of {@code clazz}: null for a null value; any other non-object
     * value is refused.
     */
    @SuppressWarnings("unchecked")
    public static <T> T decodeObject(Unarchived ua, Class<T> clazz) throws ArchiveException {
        byte tag = ua.peek();
        if (tag == 'N') {
            return null;
        }
        if (tag != 'O') {
            throw new ArchiveException("expected object but found tag '" + (char) tag + "'");
        }
        ModelInfo<T> info = (ModelInfo<T>) modelInfos.get(clazz);
        if (info == null) {
            info = new ModelInfo<>(clazz);
            modelInfos.put(clazz, info);
        }
        return info.decode(ua);
    }

    /** Forgets the model info kept for {@code clazz}; the next decode reads its fields again. */
    public static void clearModule(Class<?> clazz) {
        if (clazz != null) {
            modelInfos.remove(clazz);
        }
    }
}
