package com.sankuai.saas.foundation.push.entity;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * This is ObjectBox model, don't edit it
 */
@SuppressWarnings("unused")
public class MyObjectBox {

    /**
     * Registers PushMessage_ with a store built from the model below.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.a(PushMessage_.__INSTANCE);
        return builder;
    }

    /**
     * Generated model for PushMessage with five properties: id, msgId, serialNum, source and
     * timestamp. Numbers recur across lines, for example 4404542929159638982L for both the entity
     * and timestamp, so regenerate the model rather than edit it.
     */
    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.a(1, 6363734149178290207L);
        modelBuilder.b(0, 0L);
        modelBuilder.c(0, 0L);
        {
            ModelBuilder.EntityBuilder entityBuilder = modelBuilder.a("PushMessage");
            entityBuilder.a(1, 6363734149178290207L).b(5, 4404542929159638982L);
            entityBuilder.a(1);
            entityBuilder.a("id", 6).a(1, 4135962978078575239L).b(5);
            entityBuilder.a("msgId", 6).a(2, 6622592818622396960L).b(4);
            entityBuilder.a("serialNum", 5).a(3, 1736953200886709982L).b(4);
            entityBuilder.a("source", 9).a(4, 8418070197594858307L);
            entityBuilder.a("timestamp", 6).a(5, 4404542929159638982L).b(4);
            entityBuilder.b();
        }
        return modelBuilder.a();
    }

}
