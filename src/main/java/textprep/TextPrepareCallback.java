package textprep;

import com.dordeno.mobile.engine.project.theme.TextTemplateStrPrepareUtils;

import jallarix.engine.base.IQTextTransformer;

/**
 * Hands the engine's theme texts to a TextTemplateStrPrepareUtils, so their placeholders are
 * filled while a theme is applied.
 */
public class TextPrepareCallback implements IQTextTransformer {
    private final TextTemplateStrPrepareUtils prepareUtils;

    public TextPrepareCallback(TextTemplateStrPrepareUtils prepareUtils) {
        this.prepareUtils = prepareUtils;
    }

    @Override
    public String transform(String text) {
        return prepareUtils == null ? text : prepareUtils.prepareText(text);
    }
}
