package com.valmenix.zoo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void appResourcesResolveThroughGeneratedR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("AI Music", context.getString(R.string.app_name));
        // the hand-written R of the player library keeps its numeric id, which names the same string
        assertEquals(com.dordeno.xyvideoplayer.library.R.string.app_name, R.string.app_name);
        assertEquals("AI Music", context.getString(com.valmenix.module_edit.R.string.app_name));
    }
}
