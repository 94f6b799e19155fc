/*
 * Holds the engine's startup settings (paths, a template listener, a file path modifier and two
 * switches), filled in through a chained builder and then copied into an EngineConfig. The builder
 * takes the root path in its constructor, and each with-method sets one field and returns the same
 * builder, so calls can be chained before build. build passes the builder to the EngineConfig
 * constructor, which reads each copied value through the builder's static getters. The resulting
 * object keeps public, mutable fields that EngineCore.init stores and its getters read later.
 */
package app;

import com.dordeno.mobile.engine.listener.IEditTemplateListener;

import jallarix.engine.base.IQFilePathModifier;

/**
 *引擎配置管理类
 */
public class EngineConfig {
    public IEditTemplateListener templateListener;
    public boolean hwCodecEnabled;
    public boolean exportEnabled;
    public IQFilePathModifier filePathModifier;
    /**
     * EngineCore.init passes this to the ProjectPaths constructor; the builder's constructor is
     * the only place it is set, since there is no with-method for it.
     */
    public String rootPath;
    public String fontPath;
    public String workPath;

    /**
     * exportEnabled comes from the builder's exportEnabled field through isExportEnabled. Unset
     * builder values arrive as null or false.
     */
    public EngineConfig(EngineConfigBuilder builder) {
        this.templateListener = EngineConfigBuilder.getTemplateListener(builder);
        this.hwCodecEnabled = EngineConfigBuilder.isHwCodecEnabled(builder);
        this.exportEnabled = EngineConfigBuilder.isExportEnabled(builder);
        this.fontPath = EngineConfigBuilder.getFontPath(builder);
        this.workPath = EngineConfigBuilder.getWorkPath(builder);
        this.filePathModifier = EngineConfigBuilder.getFilePathModifier(builder);
        this.rootPath = EngineConfigBuilder.getRootPath(builder);
    }

    public static final class EngineConfigBuilder {
        public IQFilePathModifier filePathModifier;
        public IEditTemplateListener templateListener;
        public boolean hwCodecEnabled;
        public boolean extraFlag;
        public String fontPath;
        public String workPath;
        public String rootPath;
        public boolean exportEnabled;
        public EngineConfigBuilder(String rootPath) {
            this.rootPath = rootPath;
        }
        /**
         * These static getters take the builder as an argument and are the only way the
         * EngineConfig constructor reads it.
         */
        public static String getRootPath(EngineConfigBuilder builder) {
            return builder.rootPath;
        }
        public static String getWorkPath(EngineConfigBuilder builder) {
            return builder.workPath;
        }
        public static String getFontPath(EngineConfigBuilder builder) {
            return builder.fontPath;
        }
        public static IEditTemplateListener getTemplateListener(EngineConfigBuilder builder) {
            return builder.templateListener;
        }
        public static IQFilePathModifier getFilePathModifier(EngineConfigBuilder builder) {
            return builder.filePathModifier;
        }
        public static boolean isExportEnabled(EngineConfigBuilder builder) {
            return builder.exportEnabled;
        }
        public static boolean isHwCodecEnabled(EngineConfigBuilder builder) {
            return builder.hwCodecEnabled;
        }
        /**
         * Each call creates a new EngineConfig whose fields are assigned once here, so changing
         * the builder afterwards does not alter configs already built.
         */
        public EngineConfig build() {
            return new EngineConfig(this);
        }

        public EngineConfigBuilder withWorkPath(String workPath) {
            this.workPath = workPath;
            return this;
        }

        public EngineConfigBuilder withFontPath(String fontPath) {
            this.fontPath = fontPath;
            return this;
        }

        /**
         * A modifier set here is handed to the engine in QEngineManager.createEngine only when it
         * is not null.
         */
        @Deprecated
        public EngineConfigBuilder withFilePathModifier(IQFilePathModifier filePathModifier) {
            this.filePathModifier = filePathModifier;
            return this;
        }

        public EngineConfigBuilder withTemplateListener(IEditTemplateListener templateListener) {
            this.templateListener = templateListener;
            return this;
        }

        /**
         * Stored for EngineCore.isHwCodecEnabled; EngineFacade.setHardwareCodec switches codec use
         * through HwCodecQuery without touching this value.
         */
        public EngineConfigBuilder withHwCodecEnabled(boolean hwCodecEnabled) {
            this.hwCodecEnabled = hwCodecEnabled;
            return this;
        }
        public EngineConfigBuilder withExportEnabled(boolean exportEnabled) {
            this.exportEnabled = exportEnabled;
            return this;
        }
    }
}
