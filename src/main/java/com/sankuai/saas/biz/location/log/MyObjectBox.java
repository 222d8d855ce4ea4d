/*
 * Builds the ObjectBox model for the single LocationLog entity and returns a store builder
 * preloaded with it. LocationLogManager.initBox calls builder, adds the Android context and opens
 * the store.
 */
package com.sankuai.saas.biz.location.log;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * MyObjectBox
 *
 * @see BoxStoreBuilder
 */
public class MyObjectBox {
    /**
     * Each property gets a name, a type code, and a model id paired with a long uid. The ids 1 to
     * 14 match LocationLog_, and lastPropertyId repeats the highest one, which belongs to utime.
     */
    private static void buildEntityLocationLog(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("LocationLog");
        entityBuilder.id(1, 2659185052303930862L).lastPropertyId(14, 7608962231650032070L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 8340708420638728601L).flags(1);
        entityBuilder.property("riderAccountId", 6).id(2, 4985752712430962436L);
        entityBuilder.property("logType", 5).id(3, 4411100395940144186L);
        entityBuilder.property("exceptionType", 5).id(4, 3334529351103762833L);
        entityBuilder.property("latitude", 9).id(5, 3052047557872540710L);
        entityBuilder.property("longitude", 9).id(6, 6486954105050695061L);
        entityBuilder.property("accuracy", 9).id(7, 8903185129857942608L);
        entityBuilder.property("speed", 9).id(8, 8666891429948563130L);
        entityBuilder.property("bearing", 9).id(9, 7798912547148409054L);
        entityBuilder.property("locationIsUsed", 1).id(10, 48965287782788216L);
        entityBuilder.property("uuid", 9).id(11, 3634254243282024158L);
        entityBuilder.property("phoneOS", 9).id(12, 3807254099479384851L);
        entityBuilder.property("manufacturer", 9).id(13, 6900100649196327497L);
        entityBuilder.property("utime", 6).id(14, 7608962231650032070L);
        entityBuilder.entityDone();
    }

    public static BoxStoreBuilder builder() {
        // Both the model bytes and the entity info are supplied before the store is built, so they
        // describe the same entity.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(LocationLog_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // lastEntityId repeats LocationLog's own id and uid. No indexes or relations are declared
        // for the entity.
        modelBuilder.lastEntityId(1, 2659185052303930862L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);
        buildEntityLocationLog(modelBuilder);
        return modelBuilder.build();
    }

}
