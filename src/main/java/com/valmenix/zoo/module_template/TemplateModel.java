package com.valmenix.zoo.module_template;

/**
 * A template list kind. Its value is the model code that the server and the cached packages carry.
 */
public enum TemplateModel {
    FRESH_HITS("freshHits"),
    TOP_OF_WEEK("topOfWeek"),
    POPULAR("popular"),
    VCM_VOICE("vcmVoice");

    private final String value;

    TemplateModel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
