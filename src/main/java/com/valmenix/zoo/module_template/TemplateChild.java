package com.valmenix.zoo.module_template;

import com.valmenix.zoo.base.template.db.QETemplateInfo;

/**
 * One template of a package, as the merged package lists hold it.
 */
public class TemplateChild {

    public final QETemplateInfo info;

    public TemplateChild(QETemplateInfo info) {
        this.info = info;
    }
}
