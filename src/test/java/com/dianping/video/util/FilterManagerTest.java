/*
 * Writes a filter model to a Parcel and recreates it through CREATOR, checking that a type set
 * after construction survives the trip.
 */
package com.dianping.video.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterManagerTest {

    @Test
    public void aParcelledFilterKeepsItsType() {
        FilterManager.FilterModel model = new FilterManager.FilterModel("warm");
        // The type is set after construction, so it must come from the parcel rather than from the
        // constructor.
        model.type = 2;

        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // Rewinds to the start. Without this, createFromParcel would read from the end of the
        // written data.
        parcel.setDataPosition(0);
        FilterManager.FilterModel copy = FilterManager.FilterModel.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(2, copy.type);
    }
}
