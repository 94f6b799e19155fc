/*
 * Moves project files once from a flat directory into one folder per project, and records that
 * this is done in shared preferences under a fixed key. The constructor reads that flag so callers
 * can check getMigrated before they call migrate. migrate sets the flag after it has gone through
 * a non-empty directory listing, even if it found no project file. Every move goes through
 * moveFile, which creates the destination folder and then renames the file.
 */
package app.project;

import android.text.TextUtils;
import android.util.Log;

import com.vivavideo.mobile.component.sharedpref.IVivaSharedPref;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProjectMigrator {

    public static final String MIGRATE_KEY = "prj_migrate";

    public IVivaSharedPref sharedPref;
    public boolean migrated;

    public ProjectMigrator(IVivaSharedPref sharedPref) {
        this.sharedPref = sharedPref;
        this.migrated = sharedPref.getBoolean(MIGRATE_KEY, false);
    }

    /**
     * Moves every flat "name.prj" (with its storyboard, thumbnail and covers)
     * into its own folder "name/name.prj".
     */
    public void migrate(String path) {
        long start = System.currentTimeMillis();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File srcDir = new File(path);
        if (!srcDir.exists() && srcDir.isDirectory()) {
            return;
        }
        File[] files = srcDir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        // Covers are collected first so that, in the second pass, each project can pick its own
        // covers out of the full listing.
        List<File> newCoverFiles = new ArrayList<>();
        for (File child : files) {
            String srcPath = child.getPath();
            if (srcPath.contains("_cover_")) {
                newCoverFiles.add(child);
            }
        }
        int count = 0;
        for (File child : files) {
            String srcPath = child.getPath();
            // Storyboard and cover files are skipped here because they move along with their
            // project below. Any other name containing ".prj" is treated as a project.
            if (srcPath.contains("_storyboard") || srcPath.contains("_cover_")) {
                continue;
            }
            if (srcPath.contains(".prj")) {
                // Example: /p/demo.prj gives newFileName "demo", the folder "/p/demo/" and the
                // destination "/p/demo/demo.prj".
                String newFileName = child.getName().replace(".prj", "");
                String newFilePath = child.getParent() + File.separator + newFileName + File.separator;
                String newPath = newFilePath + newFileName + ".prj";

                moveFile(srcPath, newPath);

                // The storyboard paths come from the original flat path. For example, /p/demo.prj
                // gives /p/demo_storyboard.prj, which moves to /p/demo/demo_storyboard.prj.
                String storyBoardSrcPath = srcPath.replace(".prj", "_storyboard.prj");
                File storyBoard = new File(storyBoardSrcPath);
                if (storyBoard.exists()) {
                    String storyBoardNewPath = srcPath.replace(".prj",
                            File.separator + newFileName + "_storyboard.prj");
                    Log.d("QEProjectMgr", "migrate _storyboard.prj src=" + storyBoardSrcPath);
                    Log.d("QEProjectMgr", "migrate _storyboard.prj dest=" + storyBoardNewPath);
                    moveFile(storyBoardSrcPath, storyBoardNewPath);
                }

                // The thumbnail path is derived the same way, so /p/demo.jpg moves to
                // /p/demo/demo.jpg.
                String jpgSrcPath = srcPath.replace(".prj", ".jpg");
                String jpgNewPath = srcPath.replace(".prj", File.separator + newFileName + ".jpg");

                moveFile(jpgSrcPath, jpgNewPath);

                for (File coverFile : newCoverFiles) {
                    // Any cover whose file name starts with the project name followed by "_cover_"
                    // moves into that project's folder.
                    if (coverFile.getName().startsWith(newFileName + "_cover_")) {
                        // A cover keeps its own file name inside the new project folder.
                        String coverDestPath = newFilePath + coverFile.getName();
                        moveFile(coverFile.getPath(), coverDestPath);
                        Log.d("QEProjectMgr", "migrate cover src=" + coverFile.getPath());
                        Log.d("QEProjectMgr", "migrate cover dest=" + coverDestPath);
                    }
                }

                Log.d("QEProjectMgr", "migrate src=" + srcPath + ",dest=" + newPath);
                Log.d("QEProjectMgr", "migrate src=" + jpgSrcPath + ",dest=" + jpgNewPath);
                count++;
            }
        }

        migrated = true;
        sharedPref.setBoolean(MIGRATE_KEY, true);
        Log.d("QEProjectMgr", "migrate prjCount=" + (count) + ",cost " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * Moves the file with File.renameTo, after creating any missing parent folders of the
     * destination.
     */
    public static void moveFile(String srcPath, String destPath) {
        File src = new File(srcPath);
        File dest = new File(destPath);
        File destParentDir = dest.getParentFile();
        if (!destParentDir.exists()) {
            destParentDir.mkdirs();
        }
        src.renameTo(dest);
    }

    public boolean getMigrated() {
        return migrated;
    }
}
