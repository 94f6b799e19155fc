package com.valmenix.zoo.module_template.listener;

import com.dordeno.mobile.platform.template.api.model.SpecificTemplateGroupResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateGroupListResponse;

/**
 * Sees each raw template API response on the io thread, before it is converted and cached.
 */
public interface TemplateHookApiListener {
    void onSpecificTemplateGroupResponse(SpecificTemplateGroupResponse response);

    void onTemplateGroupListResponse(TemplateGroupListResponse response);
}
