package com.dordeno.mobile.platform.template.api.model;

import androidx.annotation.Keep;

/**
 * Asks for the templates of a scene; sent as its JSON.
 */
@Keep
public class SceneTemplateListRequest {
}
