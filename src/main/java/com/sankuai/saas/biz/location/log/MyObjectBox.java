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
     * Declares the stored schema. Names and property ids 1 to 14 must agree with LocationLog_, and
     * each id keeps the same long wherever it appears.
     */
    private static void buildEntityLocationLog(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("LocationLog");
        // The second pair repeats utime's id and long, taken from the last property declared
        // below.
        entityBuilder.e(1, 2659185052303930862L).f(14, 7608962231650032070L);
        entityBuilder.d(1);
        entityBuilder.g("id", 6).d(1, 8340708420638728601L).c(1);
        entityBuilder.g("riderAccountId", 6).d(2, 4985752712430962436L);
        entityBuilder.g("logType", 5).d(3, 4411100395940144186L);
        entityBuilder.g("exceptionType", 5).d(4, 3334529351103762833L);
        entityBuilder.g("latitude", 9).d(5, 3052047557872540710L);
        entityBuilder.g("longitude", 9).d(6, 6486954105050695061L);
        entityBuilder.g("accuracy", 9).d(7, 8903185129857942608L);
        entityBuilder.g("speed", 9).d(8, 8666891429948563130L);
        entityBuilder.g("bearing", 9).d(9, 7798912547148409054L);
        entityBuilder.g("locationIsUsed", 1).d(10, 48965287782788216L);
        entityBuilder.g("uuid", 9).d(11, 3634254243282024158L);
        entityBuilder.g("phoneOS", 9).d(12, 3807254099479384851L);
        entityBuilder.g("manufacturer", 9).d(13, 6900100649196327497L);
        entityBuilder.g("utime", 6).d(14, 7608962231650032070L);
        entityBuilder.c();
    }

    /**
     * Registers LocationLog_ so the store can create LocationLogCursor. LocationLogManager.initBox
     * builds its store from this builder.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.o(LocationLog_.__INSTANCE);
        return builder;
    }

    /**
     * Builds the model as bytes and passes them to BoxStoreBuilder.
     */
    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.d(1, 2659185052303930862L);
        modelBuilder.e(0, 0L);
        modelBuilder.f(0, 0L);
        buildEntityLocationLog(modelBuilder);
        return modelBuilder.a();
    }

}
