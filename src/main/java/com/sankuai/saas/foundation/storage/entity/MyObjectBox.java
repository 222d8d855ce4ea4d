/*
 * Builds the ObjectBox store builder for a single entity, WeaklyConfig, which stores string
 * key/value entries grouped by namespace. builder() pairs the serialized model from getModel with
 * the generated WeaklyConfig_ entity info, so both must describe the same schema. getModel
 * declares the entity, its four properties and the last-used entity and property ids.
 */
package com.sankuai.saas.foundation.storage.entity;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * This is ObjectBox model, don't edit it
 */
@SuppressWarnings("unused")
public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(WeaklyConfig_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.lastEntityId(1, 3562093881544806228L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);
        {
            ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("WeaklyConfig");
            // lastPropertyId(4, ...) carries namespace's id and uid, not value's.
            entityBuilder.id(1, 3562093881544806228L).lastPropertyId(4, 5820690871406319414L);
            entityBuilder.flags(1);
            entityBuilder.property("id", 6).id(1, 6018819923016849286L).flags(5);
            // namespace is listed second but has property id 4, the highest. The ids, not the
            // order of these calls, identify the properties.
            entityBuilder.property("namespace", 9).id(4, 5820690871406319414L);
            entityBuilder.property("key", 9).id(2, 7582930351215902378L);
            entityBuilder.property("value", 9).id(3, 939010588408794972L);
            entityBuilder.entityDone();
        }
        return modelBuilder.build();
    }

}
