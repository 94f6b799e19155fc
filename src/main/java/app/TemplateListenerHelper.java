/*
 * Asks the template listener from EngineConfig for template names, external files, ids and paths,
 * returning "" or 0L when no listener was configured. Each call goes through
 * EngineFacade.getTemplateListener, so it throws QENoInitException before EngineCore.init.
 */
package app;

import com.dordeno.mobile.engine.listener.IEditTemplateListener;

/**
 *模版相关工具类
 */
public class TemplateListenerHelper {
    public static String getTemplateText(int index) {
        IEditTemplateListener listener = EngineFacade.getTemplateListener();
        if (listener != null) {
            return listener.getTemplateDisplayName(index);
        } else {
            return "";
        }
    }

    public static String getTemplateExternalFile(long templateId, int groupID, int type) {
        IEditTemplateListener listener = EngineFacade.getTemplateListener();
        if (listener != null) {
            return listener.getTemplateExternalFile(templateId, groupID, type);
        } else {
            return "";
        }
    }

    /**
     * The fallback of 0L is the same id that templateVcmAdapter in QEngineManager treats as having
     * no config.
     */
    public static Long getTemplateId(String project) {
        IEditTemplateListener listener = EngineFacade.getTemplateListener();
        if (listener != null) {
            return listener.getTemplateID(project);
        } else {
            return 0L;
        }
    }

    public static String getTemplateName(Long id) {
        IEditTemplateListener listener = EngineFacade.getTemplateListener();
        if (listener != null) {
            return listener.getTemplatePath(id);
        } else {
            return "";
        }
    }
}
