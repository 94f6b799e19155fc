package com.valmenix.zoo.module_template.center;

import com.dordeno.mobile.platform.template.api.model.TemplateSearchKeyResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateSearchV2Response;
import com.valmenix.zoo.base.template.db.QETemplateInfo;
import com.valmenix.zoo.base.template.db.QETemplatePackage;
import com.valmenix.zoo.module_template.TemplateModel;
import com.valmenix.zoo.module_template.listener.TemplateHookApiListener;
import com.valmenix.zoo.module_template.listener.TemplateListener;

import java.util.HashMap;
import java.util.List;

/**
 * The online template catalogue: template groups (packages) and their templates, cached in the
 * database and on disk, fetched from the template API.
 */
public interface ITemplateCenter {
    void setHookApiListener(TemplateHookApiListener hookApiListener);

    void clearTemplateCache(TemplateModel model);

    QETemplateInfo queryTemplateInfo(TemplateModel model, String ttidStr);

    void getPackageDetailList(String scTemplateCode, int pageIndex, int pageSize, boolean isReload,
                              boolean withCountryOrLangParam, String searchCountryCode, String searchLang,
                              TemplateListener<List<QETemplateInfo>> listener, boolean into3In1);

    void getPackageDetail(TemplateModel model, TemplateListener<List<QETemplateInfo>> listener);

    void checkSearchText(String text, TemplateListener<Boolean> listener);

    void getSearchKeyWord(int type, TemplateListener<TemplateSearchKeyResponse> listener);

    void searchTemplate(String keywords, TemplateListener<HashMap<TemplateModel, List<TemplateSearchV2Response.Data>>> listener);

    void getSpecificTemplateInfo(String templateCode, TemplateListener<QETemplateInfo> listener);

    void getPackageGroup(TemplateModel model, TemplateListener<List<QETemplatePackage>> listener);

    void getPackageGroups(List<TemplateModel> models, TemplateListener<List<QETemplatePackage>> listener);

    List<QETemplateInfo> getLocalPackageDetailList(TemplateModel model);

    void getTemplateList(int pageNo, int pageSize, int groupType, String packageArr, String tcid);
}
