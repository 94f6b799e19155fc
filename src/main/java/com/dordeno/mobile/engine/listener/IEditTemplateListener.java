package com.dordeno.mobile.engine.listener;

import android.content.Context;

public interface IEditTemplateListener {

    String getTemplatePath(Long title);

    String getTemplateFilePath(Context context, String templateID, String filePath);

    /** The extra data of a template file, given the data the effect holds so far. */
    String getExtraData(Context context, String templatePath, String extraData);

    String getTemplateDisplayName(int langID);

    String getTemplateExternalFile(long templateID, int groupType, int complexID);
    /**
     * The boxed Long return type lets implementations return null.
     */
    Long getTemplateID(String filePath);
}
