/*
 * Builds the ObjectBox store builder for a single entity, PushMessage. builder() pairs the
 * serialized model from getModel with the generated PushMessage_ entity info, so the two must
 * describe the same schema. getModel declares the entity and its five properties (id, msgId,
 * serialNum, source, timestamp), each with a numeric id and uid. It also declares the last-used
 * entity and property ids that ObjectBox checks against the stored database.
 */
package com.sankuai.saas.foundation.push.entity;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * This is ObjectBox model, don't edit it
 */
@SuppressWarnings("unused")
public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(PushMessage_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last entity id and uid repeat the PushMessage entity's own id(1, ...) below, since
        // it is the only entity.
        modelBuilder.lastEntityId(1, 6363734149178290207L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);
        {
            ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("PushMessage");
            // lastPropertyId(5, ...) carries the same id and uid as timestamp, the property with
            // the highest id.
            entityBuilder.id(1, 6363734149178290207L).lastPropertyId(5, 4404542929159638982L);
            entityBuilder.flags(1);
            entityBuilder.property("id", 6).id(1, 4135962978078575239L).flags(5);
            entityBuilder.property("msgId", 6).id(2, 6622592818622396960L).flags(4);
            entityBuilder.property("serialNum", 5).id(3, 1736953200886709982L).flags(4);
            entityBuilder.property("source", 9).id(4, 8418070197594858307L);
            entityBuilder.property("timestamp", 6).id(5, 4404542929159638982L).flags(4);
            entityBuilder.entityDone();
        }
        return modelBuilder.build();
    }

}
