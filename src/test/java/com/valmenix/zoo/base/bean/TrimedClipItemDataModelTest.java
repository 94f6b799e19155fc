/*
 * Writes a TrimedClipItemDataModel into a Parcel and reads it back through CREATOR, checking that
 * trimRange and rawFilePath come through the round trip.
 */
package com.valmenix.zoo.base.bean;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import com.dordeno.mobile.engine.entity.VeRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrimedClipItemDataModelTest {
    @Test
    public void trimRangeIsReadBackFromAParcel() {
        TrimedClipItemDataModel model = new TrimedClipItemDataModel();
        model.rawFilePath = "/sdcard/a.mp4";
        model.trimRange = new VeRange(500, 2000);
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the first byte writeToParcel wrote; without it
        // the read would start at the end of the data.
        parcel.setDataPosition(0);
        TrimedClipItemDataModel read = TrimedClipItemDataModel.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(new VeRange(500, 2000), read.trimRange);
        assertEquals("/sdcard/a.mp4", read.rawFilePath);
    }
}
