/*
 * Starts the engine with a template listener that resolves ttids through XytManager's local
 * registry. It then installs one bundled theme and applies it to a fresh storyboard with
 * ThemeApplier. Applying the installed ttid succeeds, and ThemeUtil then reads that ttid back as a
 * valid theme. Applying a ttid that was never installed fails with ERROR_LOAD and leaves the
 * earlier theme in place. The steps run in order: engine init, storyboard creation, theme install,
 * apply.
 */
package com.dordeno.mobile.engine.project.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.dordeno.engine.component.template.XytManager;
import com.dordeno.engine.component.template.model.XytInfo;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.listener.IEditTemplateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import app.EngineConfig;
import app.EngineFacade;
import app.effect4.ThemeUtil;
import host.EditorWorkSpace;
import jallarix.engine.storyboard.QStoryboard;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeApplierTest {
    /**
     * The same ttid as the installed theme's file name.
     */
    private static final long THEME = 0x0100000000000123L;

    @Test
    public void anInstalledThemeIsAppliedToTheStoryboardAndAMissingOneFailsToLoad() {
        // As BaseApplication starts the engine: a template's path comes from the local registry.
        EngineFacade.init(ApplicationProvider.getApplicationContext(), new EngineConfig.EngineConfigBuilder("rythmix")
                .withTemplateListener(new IEditTemplateListener() {
                    // A ttid that is not in the registry gives a null path.
                    public String getTemplatePath(Long ttid) {
                        XytInfo info = XytManager.getXytInfo(ttid);
                        return info == null ? null : info.getFilePath();
                    }
                    // The remaining callbacks return fixed values.
                    public String getTemplateFilePath(Context context, String templateID, String filePath) { return null; }
                    public String getTemplateDisplayName(int langID) { return ""; }
                    public String getTemplateExternalFile(long templateID, int groupType, int complexID) { return null; }
                    public Long getTemplateID(String filePath) { return -1L; }
                })
                .withExportEnabled(false)
                .build());
        QStoryboard storyboard = new EditorWorkSpace().storyboard();
        // No install listener is passed.
        XytManager.installAsset(Collections.singletonList("assets_android://jallarix/theme/0x0100000000000123.xyt"), null);
        ThemeApplier applier = new ThemeApplier(new VeMSize(720, 1280), null);

        assertTrue(applier.applyTheme(storyboard, THEME).success());
        assertEquals(THEME, ThemeUtil.getThemeId(storyboard));
        assertTrue(ThemeUtil.isValidTheme(storyboard));

        // This ttid has no installed file.
        QEThemeResult missing = applier.applyTheme(storyboard, 0x0100000000000456L);
        assertEquals(QEThemeResult.ERROR_LOAD, missing.clientErrorCode);
        // The failed apply leaves the storyboard's theme unchanged.
        assertEquals(THEME, ThemeUtil.getThemeId(storyboard));
    }
}
