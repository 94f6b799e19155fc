/*
 * Template record extended with one extra public field, rollData.
 */
package com.dordeno.jallarix.sdk.model.template;

import nj.ClipEffectUtils;

public class RollInfo extends TemplateInfo {

    public ClipEffectUtils rollData;
}
