/*
 * Builds the ObjectBox model for three entities in code and hands it to a BoxStoreBuilder,
 * together with each entity's generated metadata instance. getModel records the highest entity ID
 * and then calls one helper per entity. Each helper declares its entity, the properties with their
 * IDs and UIDs, and the highest property ID. ObjectBox matches entities and properties to stored
 * data by these IDs and UIDs, so they have to stay stable.
 */
package com.sankuai.saas.foundation;

import com.sankuai.saas.foundation.push.entity.PushMessageDO_;
import com.sankuai.saas.foundation.push.entity.PushMessage_;
import com.sankuai.saas.foundation.storage.entity.WeaklyConfig_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * ObjectBox 模型定义，注册 PushMessage、PushMessageDO、WeaklyConfig 实体
 */
public class MyObjectBox {
    private static void buildEntityPushMessage(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("PushMessage");
        // lastPropertyId repeats the ID and UID of the timestamp property, which has the highest
        // property ID (5) in this entity.
        entityBuilder.id(2, 5140392771113649028L).lastPropertyId(5, 1478773796469440762L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 6325974463244716098L).flags(1);
        entityBuilder.property("msgId", 6).id(2, 5454736107597578109L);
        entityBuilder.property("serialNum", 5).id(3, 6520942368948693106L);
        entityBuilder.property("source", 9).id(4, 429374573051141253L);
        entityBuilder.property("timestamp", 6).id(5, 1478773796469440762L);
        entityBuilder.entityDone();
    }

    private static void buildEntityPushMessageDO(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("PushMessageDO");
        entityBuilder.id(3, 6275626829169800539L).lastPropertyId(5, 4997372761296685960L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 1582763119128547662L).flags(1);
        entityBuilder.property("msgId", 6).id(2, 2902529938760428779L);
        entityBuilder.property("serialNum", 5).id(3, 6980219907204890131L);
        entityBuilder.property("source", 9).id(4, 7855923911960898765L);
        entityBuilder.property("timestamp", 6).id(5, 4997372761296685960L);
        entityBuilder.entityDone();
    }

    private static void buildEntityWeaklyConfig(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("WeaklyConfig");
        // The highest property ID here is 4. It belongs to namespace even though namespace is
        // declared second; key and value keep IDs 2 and 3.
        entityBuilder.id(1, 3562093881544806228L).lastPropertyId(4, 5820690871406319414L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 6018819923016849286L).flags(1);
        entityBuilder.property("namespace", 9).id(4, 5820690871406319414L);
        entityBuilder.property("key", 9).id(2, 7582930351215902378L);
        entityBuilder.property("value", 9).id(3, 939010588408794972L);
        entityBuilder.entityDone();
    }

    public static BoxStoreBuilder builder() {
        // The model bytes and the three entity instances registered below describe the same
        // entities, so adding an entity means changing both getModel and this list.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(PushMessage_.__INSTANCE);
        builder.entity(PushMessageDO_.__INSTANCE);
        builder.entity(WeaklyConfig_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Repeats the ID and UID of PushMessageDO, which has the highest entity ID (3) of the
        // three.
        modelBuilder.lastEntityId(3, 6275626829169800539L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);
        buildEntityPushMessage(modelBuilder);
        buildEntityPushMessageDO(modelBuilder);
        buildEntityWeaklyConfig(modelBuilder);
        return modelBuilder.build();
    }
}
