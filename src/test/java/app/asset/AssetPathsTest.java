/*
 * Checks under Robolectric that AssetPaths.isResourceAvailable finds a built-in image effect two
 * ways: by a path built from its numeric id with XytManager.ttidLongToHex, and by the ready-made
 * path constant that EffectConstants keeps for it.
 */
package app.asset;

import static org.junit.Assert.assertTrue;

import com.dordeno.engine.component.template.XytManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.effects.EffectConstants;

@RunWith(RobolectricTestRunner.class)
public class AssetPathsTest {
    @Test
    public void builtInImageEffectIsAvailableByItsTemplateFileName() {
        // A template file is named by the hex form of its id, 16 digits.
        String path = "assets_android://jallarix/imageeffect/"
                + XytManager.ttidLongToHex(EffectConstants.imageEffectId100C) + ".xyt";
        assertTrue(AssetPaths.isResourceAvailable(path));
        assertTrue(AssetPaths.isResourceAvailable(EffectConstants.imageEffectPath100C));
    }
}
