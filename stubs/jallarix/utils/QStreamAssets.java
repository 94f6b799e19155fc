// Stand-in for the native video engine's jallarix.utils.QStreamAssets (the engine library is not available here): keeps the asset manager
package jallarix.utils;

import android.content.res.AssetManager;

public class QStreamAssets {
    public static AssetManager mAssetManager;

    public static int native_Init(String path, AssetManager assetManager) {
        mAssetManager = assetManager;
        return 0;
    }
}
