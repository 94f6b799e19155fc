/*
 * Installs one bundled template through XytManager and looks it up by numeric ttid, by hex string
 * and by file path. installAsset has already called its listener when it returns, since done is
 * asserted right after with no wait. The install also stores the app's version code in
 * _XytSharedPref. The entry is read back through XytInfoDaoImpl, which shows that it is kept in
 * the template database as well as in memory.
 */
package com.dordeno.engine.component.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.dordeno.engine.component.template.db.XytInfoDaoImpl;
import com.dordeno.engine.component.template.model.XytInfo;
import com.dordeno.engine.component.template.sp._XytSharedPref;
import com.dordeno.engine.component.template.util._XytUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import app.runtime.ContextHolder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XytManagerTest {
    /**
     * The file name is the template's ttid in hex, the same number looked up below as a long.
     */
    private static final String PATH = "assets_android://jallarix/imageeffect/0x0400600000011094.xyt";

    @Test
    public void installedAssetTemplateIsFoundByIdPathAndHexAndSurvivesReload() {
        // ContextHolder is given the application before any XytManager call.
        ContextHolder.getInstance().init(ApplicationProvider.getApplicationContext());
        AtomicBoolean done = new AtomicBoolean();
        XytManager.installAsset(Arrays.asList(PATH), new XytInstallListener() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onFailed(int code, String errMsg) {
            }
        });
        // No wait is needed here, because the listener has already run by the time installAsset
        // returns.
        assertTrue(done.get());
        // The app installs its bundled templates again only when its version differs from this.
        assertEquals(_XytUtil.getVersionCode(ApplicationProvider.getApplicationContext()),
                _XytSharedPref.getInstance().getLastVersionCode(false));

        XytInfo byId = XytManager.getXytInfo(0x0400600000011094L);
        assertNotNull(byId);
        assertEquals(PATH, byId.getFilePath());
        // The same String overload accepts both the hex ttid and the file path.
        assertEquals(PATH, XytManager.getXytInfo("0x0400600000011094").getFilePath());
        assertEquals(0x0400600000011094L, XytManager.getXytInfo(PATH).getTtidLong());
        // ttidLongToHex gives the form with a 0x prefix and 16 digits, the same form used in the
        // asset file name.
        assertEquals("0x0400600000011094", XytManager.ttidLongToHex(byId.getTtidLong()));
        // A ttid that was never installed gives null rather than an exception.
        assertNull(XytManager.getXytInfo(0x0400000000009999L));

        // A local template stays registered when the registry is read again from its database.
        assertEquals(PATH, new XytInfoDaoImpl().queryByTtid(0x0400600000011094L).getFilePath());
    }
}
