/*
 * Holds route strings grouped by feature in nested classes, each of which also exposes a static
 * instance of itself. Every value is a compile-time constant, so callers that compare or register
 * routes depend on the exact text, including any leading slash. Develop paths and most Home paths
 * have no leading slash, while Gallery, Subscription, System and Editor paths begin with one.
 */
package app.route;

import org.jetbrains.annotations.NotNull;

/**
 * 路径的管理类. 包含一级模块的跳转路径,也包含部分页面的路径.
 */
public final class RoutePaths {
    /**
     * Scheme names are bare words without "://"; callers must add the separator when building
     * URIs.
     */
    @NotNull
    public static final String routerScheme = "Router";

    @NotNull
    public static final String httpScheme = "http";

    @NotNull
    public static final String httpsScheme = "https";

    /**
     * All members are static, so this instance carries no state of its own.
     */
    @NotNull
    public static final RoutePaths instance = new RoutePaths();

    /**
     * Develop paths are written out in full rather than built from developRoot, so changing the
     * root alone does not move them.
     */
    public static final class DevelopPaths {
        @NotNull
        public static final String developRoot = "develop";


        @NotNull
        public static final String mainPath = "develop/main";

        @NotNull
        public static final String appInfoPath = "develop/appInfo";

        @NotNull
        public static final String testRouterPath = "develop/testRouter";

        @NotNull
        public static final String switchRegionPath = "develop/switchRegion";

        @NotNull
        public static final String ktTestPath = "develop/ktTest";

        @NotNull
        public static final String rxJavaDelayTestPath = "develop/rxJavaDelayTest";

        @NotNull
        public static final String fakeLayerPath = "develop/fakeLayer";

        @NotNull
        public static final String configPath = "develop/config";


        @NotNull
        public static final String editPath = "develop/edit";

        @NotNull
        public static final String dtoolPath = "develop/dtool";

        @NotNull
        public static final DevelopPaths instance = new DevelopPaths();
    }

    /**
     * A dotted key rather than a slash path, unlike the other groups.
     */
    public static final class PermissionPaths {
        @NotNull
        public static final String storagePermission = "permission.read_wirte_storage";

        @NotNull
        public static final PermissionPaths instance = new PermissionPaths();
    }

    /**
     * Gallery paths are full literals with a leading slash; galleryRoot is not used to build them.
     */
    public static final class GalleryPaths {
        @NotNull
        public static final String galleryRoot = "/gallery";

        @NotNull
        public static final String mainPath = "/gallery/main";//相册主页面

        @NotNull
        public static final String cameraPath = "/gallery/camera";//相册相机页面

        @NotNull
        public static final String confirmPath = "/gallery/confirm";//相册确定页面

        @NotNull
        public static final GalleryPaths instance = new GalleryPaths();
    }

    /**
     * Like the gallery paths, these are full literals that start with a slash.
     */
    public static final class SubscriptionPaths {
        @NotNull
        public static final String subscriptionRoot = "/subscription";

        @NotNull
        public static final String homePath = "/subscription/home";

        @NotNull
        public static final String first2MusicPath = "/subscription/first2Music";

        @NotNull
        public static final SubscriptionPaths instance = new SubscriptionPaths();
    }

    /**
     * The template constants are complete https addresses, not route paths, so they must be loaded
     * as web pages rather than routed.
     */
    public static final class WebPaths {

        @NotNull
        public static final String template1Url = "https://rc.webtemplates.example/web/h5template/fc50d246-d291-4c5a-9c28-fb974fc3b471-language=en/dist/index.html";

        @NotNull
        public static final String template2Url = "https://rc.webtemplates.example/web/h5template/c5a8132e-4b3f-4c79-9b6a-0a52552d1a05-language=en/dist/index.html";

        @NotNull
        public static final String template3Url = "https://rc.webtemplates.example/web/h5template/e43a0acf-51ea-4ac1-bd37-641837551b67-language=en/dist/index.html";

        @NotNull
        public static final String commonPath = "common";

        /**
         * Joined at compile time into "common/web", with no leading slash.
         */
        @NotNull
        public static final String commonWebPath = commonPath + "/web";

        @NotNull
        public static final WebPaths instance = new WebPaths();
    }

    /**
     * Slash-prefixed literals, like the gallery and subscription groups.
     */
    public static final class SystemPaths {
        @NotNull
        public static final String systemRoot = "/system";

        @NotNull
        public static final String appDetailPath = "/system/appDetail";

        @NotNull
        public static final SystemPaths instance = new SystemPaths();
    }

    /**
     * Editor paths are built by concatenating with editorRoot, so changing the root moves them
     * all. Because each result is a constant expression, Java inlines the values into other
     * classes, and callers must be recompiled after any change.
     */
    public static final class EditorPaths {

        @NotNull
        public static final String editorRoot = "/editor";

        @NotNull
        public static final String homePath = editorRoot + "/home";

        @NotNull
        public static final String settingPath = editorRoot + "/setting";

        @NotNull
        public static final String playerPath = editorRoot + "/player";

        @NotNull
        public static final String splitPath = editorRoot + "/spilt";

        @NotNull
        public static final String splitWaitPath = editorRoot + "/spiltWait";

        @NotNull
        public static final String splitResultPath = editorRoot + "/spiltResult";

        @NotNull
        public static final String videoTrimPath = editorRoot + "/videoTrim";

        @NotNull
        public static final String draftPath = editorRoot + "/draft";


        @NotNull
        public static final String cropPath = editorRoot + "/crop";

        @NotNull
        public static final String slidePath = editorRoot + "/slide";


        @NotNull
        public static final String crashPath = editorRoot + "crash";


        @NotNull
        public static final String createMusicPath = editorRoot + "/createMusic";

        @NotNull
        public static final String createMusicGuidePath = editorRoot + "/createMusicGuide";

        @NotNull
        public static final String createMusicRecordPath = editorRoot + "/createMusicRecord";

        @NotNull
        public static final String createMusicGeneratePath = editorRoot + "/createMusicGenerate";

        @NotNull
        public static final String createMediaAudioTrimPath = editorRoot + "/createMediaAudioTrim";

        @NotNull
        public static final String createMusicSavePath = editorRoot + "/createMusicSave";

        @NotNull
        public static final String templatePath = editorRoot + "/template";

        @NotNull
        public static final String templateWaitPath = editorRoot + "/templateWait";

        @NotNull
        public static final EditorPaths instance = new EditorPaths();
    }

    /**
     * Home paths are built from homeRoot, which has no leading slash, giving for example
     * "home/boot".
     */
    public static final class HomePaths {
        @NotNull
        public static final String homeRoot = "home";

        @NotNull
        public static final String bootPath = homeRoot + "/boot";

        @NotNull
        public static final String mainPath = homeRoot + "/main";

        @NotNull
        public static final String slidePath = homeRoot + "/slide";

        @NotNull
        public static final String settingPath = homeRoot + "/setting";
        @NotNull
        public static final String fastExportPath = homeRoot + "/fastExport";

        @NotNull
        public static final String billingPath = homeRoot + "/billing";

        @NotNull
        public static final String languagePath = homeRoot + "/language";

        /**
         * 版本升级检查页
         */
        @NotNull
        public static final String versionPath = homeRoot + "/version";

        /**
         * 模板详情
         */
        @NotNull
        public static final String tmpDetailPath = homeRoot + "/tmpDetail";

        /**
         * A separate literal that, unlike the other Home paths, starts with a slash and is not
         * built from homeRoot.
         */
        @NotNull
        public static final String todoInterceptorPath = "/home/todoInterceptor";


        @NotNull
        public static final HomePaths instance = new HomePaths();
    }
}
