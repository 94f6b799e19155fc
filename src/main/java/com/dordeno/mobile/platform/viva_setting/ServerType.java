package com.dordeno.mobile.platform.viva_setting;

/**
 * Which backend the app talks to; set by the viva setting provider, Production by default.
 */
public enum ServerType {
    Production,
    PreProduction,
    QA,
    QA_ABROAD,
    QA_XJP
}
