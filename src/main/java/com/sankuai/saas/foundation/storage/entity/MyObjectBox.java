package com.sankuai.saas.foundation.storage.entity;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * This is ObjectBox model, don't edit it
 */
@SuppressWarnings("unused")
public class MyObjectBox {

    /**
     * Registers WeaklyConfig_ with a store built from the model below.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.a(WeaklyConfig_.__INSTANCE);
        return builder;
    }

    /**
     * Generated model for WeaklyConfig with the properties id, namespace, key and value. Numbers
     * pair across lines, for example 5820690871406319414L for both the entity and namespace, so
     * regenerate the model rather than edit it.
     */
    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.a(1, 3562093881544806228L);
        modelBuilder.b(0, 0L);
        modelBuilder.c(0, 0L);
        {
            ModelBuilder.EntityBuilder entityBuilder = modelBuilder.a("WeaklyConfig");
            entityBuilder.a(1, 3562093881544806228L).b(4, 5820690871406319414L);
            entityBuilder.a(1);
            entityBuilder.a("id", 6).a(1, 6018819923016849286L).b(5);
            entityBuilder.a("namespace", 9).a(4, 5820690871406319414L);
            entityBuilder.a("key", 9).a(2, 7582930351215902378L);
            entityBuilder.a("value", 9).a(3, 939010588408794972L);
            entityBuilder.b();
        }
        return modelBuilder.a();
    }

}
