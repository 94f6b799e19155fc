// Stand-in for the engine SDK's template style util (com.dordeno.engine.component.template.util._QStyleUtil): the engine stand-in parses no templates
package com.dordeno.engine.component.template.util;

import android.text.TextUtils;

public class _QStyleUtil {

    /**
     * Number of style configs of a template: a template the stand-in cannot read has its one
     * default config, and no path has none.
     */
    public static int getStyleConfigCount(String templatePath) {
        return TextUtils.isEmpty(templatePath) ? 0 : 1;
    }
}
