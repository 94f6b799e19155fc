package app.project2;

import com.dordeno.mobile.engine.project.export.ExportListener;

import jallarix.engine.storyboard.QStoryboard;

/**
 * 导出前预处理。
 */
public final class ExportUtil {

    /**
     * 导出前预处理，当前为空实现。
     */
    public static void prepareExport(ExportListener listener, QStoryboard qStoryboard) {
    }

}
