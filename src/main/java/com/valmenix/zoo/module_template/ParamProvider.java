package com.valmenix.zoo.module_template;

/**
 * Supplies the country and language of template requests. The template center reads both on every
 * request, so later changes are seen.
 */
public interface ParamProvider {

    String getCountryCode();

    String getLang();
}
