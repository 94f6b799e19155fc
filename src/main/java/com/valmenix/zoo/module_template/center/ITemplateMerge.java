package com.valmenix.zoo.module_template.center;

import com.valmenix.zoo.base.template.db.QETemplateInfo;
import com.valmenix.zoo.base.template.db.QETemplatePackage;
import com.valmenix.zoo.module_template.TemplateChild;
import com.valmenix.zoo.module_template.TemplateModel;
import com.valmenix.zoo.module_template.listener.TemplateListener;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Template packages of a model paired with their templates, built over a template center.
 */
public interface ITemplateMerge {

    void refreshModel(TemplateModel model);

    void refreshAll();

    void getMergeData(TemplateModel model, TemplateListener<LinkedHashMap<QETemplatePackage, List<QETemplateInfo>>> callback);

    void getMergeDetailMap(TemplateModel model, TemplateListener<LinkedHashMap<String, LinkedHashMap<String, QETemplateInfo>>> callback);

    void getMergeDataList(List<TemplateModel> models, TemplateListener<LinkedHashMap<QETemplatePackage, List<QETemplateInfo>>> callback);

    void getMergeChildren(TemplateModel model, TemplateListener<LinkedHashMap<QETemplatePackage, List<TemplateChild>>> callback);

    void getMergePackages(TemplateModel model, TemplateListener<List<QETemplatePackage>> callback);
}
