/*
 * Callback interface mapping template identifiers, language IDs and file paths to paths, display
 * names, external files and IDs; implementers supply every lookup.
 */
package com.dordeno.mobile.engine.listener;

import android.content.Context;

public interface IEditTemplateListener {

    String getTemplatePath(Long title);

    String getTemplateFilePath(Context context, String templateID, String filePath);

    String getTemplateDisplayName(int langID);

    String getTemplateExternalFile(long templateID, int groupType, int complexID);
    Long getTemplateID(String filePath);
}
