package app.config;

import android.content.Context;

import java.io.File;

/**
 * The folders of the meme workspaces under the app's files folder, named by a root name. Each
 * path ends with the separator, so callers append file names directly; init creates them.
 */
public class PathConfig {
    public final String rootDir;
    public final String filePath;
    public final String cacheRoot;
    public final String projectRoot;
    public final String stickerDir;
    public final String stickerCacheDir;

    public PathConfig(Context context, String rootName) {
        rootDir = context.getFilesDir().getAbsolutePath() + File.separator + rootName + File.separator;
        filePath = rootDir + "file" + File.separator;
        projectRoot = rootDir + "project" + File.separator;
        stickerDir = rootDir + "sticker" + File.separator;
        cacheRoot = context.getCacheDir().getAbsolutePath() + File.separator + rootName + File.separator;
        stickerCacheDir = cacheRoot + "sticker" + File.separator;
        for (String dir : new String[]{filePath, projectRoot, stickerDir, stickerCacheDir}) {
            new File(dir).mkdirs();
        }
    }
}
