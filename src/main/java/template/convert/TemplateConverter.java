package template.convert;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.valmenix.zoo.base.template.db.QETemplateInfo;
import com.valmenix.zoo.base.template.db.QETemplatePackage;
import com.valmenix.zoo.module_template.TemplateModel;
import com.dordeno.mobile.platform.template.api.model.SpecificTemplateGroupResponse;
import com.dordeno.mobile.platform.template.api.model.SpecificTemplateInfoV2Response;
import com.dordeno.mobile.platform.template.api.model.TemplateGroupListResponse;
import com.dordeno.mobile.platform.template.api.model.TemplatePackageListResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Template Converter / 模板转换器
 * 提供：
 * 1. API 响应对象到数据库实体的转换
 * 2. 分组数据到模板信息的转换
 * 3. 模板包的构建和过滤
 */
public class TemplateConverter {

    /**
     * Convert Specific Group API Response to Template Info List
     * 将分组响应转换为模板信息列表
     * <p>
     * 流程：
     * 1. 检查响应有效性
     * 2. 遍历每个数据项
     * 3. 调用 toTemplateInfoFromGroup 进行转换
     * 4. 返回 QETemplateInfo 列表
     * <p>
     * Note / 注意：
     * Returns empty list for invalid input
     *
     * @param data specific group response / 分组响应
     * @return Template info list / 模板信息列表
     */
    @NonNull
    public static List<QETemplateInfo> toTemplateInfoList(SpecificTemplateGroupResponse data) {
        List<QETemplateInfo> result = new ArrayList<>();
        // A null response, null list or empty list gives an empty list, never null.
        if (data != null && data.data != null && data.data.size() != 0) {
            for (SpecificTemplateGroupResponse.Data value : data.data) {
                // Items that are null or lack a groupCode are skipped, so the result can be
                // shorter than data.data but keeps its order.
                if (value != null && value.groupCode != null) {
                    // Convert each group item
                    QETemplateInfo temp = toTemplateInfoFromGroup(value);
                    result.add(temp);
                }
            }
        }
        return result;
    }

    /**
     * Convert Group Response Item to Template Package
     * 将分组响应项转换为模板包
     * <p>
     * Note / 注意：
     * All fields are blind copied
     * No null checks
     *
     * @param data Group response item / 分组响应项
     * @return Template package / 模板包
     */
    public static QETemplatePackage toTemplatePackage(TemplateGroupListResponse.Data data) {
        QETemplatePackage temp = new QETemplatePackage();
        // Map all available fields / 映射所有可用字段
        temp.groupCode = data.groupCode;
        temp.appmaxcode = data.appmaxcode;
        temp.appmincode = data.appmincode;
        temp.banner = data.banner;
        temp.channel = data.channel;
        temp.extend = data.extend;
        temp.icon = data.icon;
        temp.intro = data.intro;
        temp.lang = data.lang;
        temp.model = data.model;
        temp.newcount = data.newcount;
        temp.orderNo = data.orderNo;
        temp.platform = data.platform;
        temp.publishTime = data.publishTime;
        temp.publishType = data.publishType;
        temp.size = data.size;
        temp.state = data.state;
        temp.title = data.title;
        temp.expiretime = data.expiretime;
        temp.event = data.event;
        temp.showEditFlag = data.showEditFlag;
        temp.countryCode = data.countryCode;
        return temp;
    }

    /**
     * Convert Package List Response to Template Package
     * 将包列表响应转换为模板包
     * <p>
     * Note / 注意：
     * Similar to toTemplatePackage but with different input, without countryCode
     * All fields are blind copied
     *
     * @param data Package list response item / 包列表响应项
     * @return Template package / 模板包
     */
    public static QETemplatePackage toPackageFromPackageList(TemplatePackageListResponse.Data data) {
        QETemplatePackage temp = new QETemplatePackage();
        // Map all available fields / 映射所有可用字段
        temp.groupCode = data.groupCode;
        temp.appmaxcode = data.appmaxcode;
        temp.appmincode = data.appmincode;
        temp.banner = data.banner;
        temp.channel = data.channel;
        temp.extend = data.extend;
        temp.icon = data.icon;
        temp.intro = data.intro;
        temp.lang = data.lang;
        temp.model = data.model;
        temp.newcount = data.newcount;
        temp.orderNo = data.orderNo;
        temp.platform = data.platform;
        temp.publishTime = data.publishTime;
        temp.publishType = data.publishType;
        temp.size = data.size;
        temp.state = data.state;
        temp.title = data.title;
        temp.expiretime = data.expiretime;
        temp.event = data.event;
        temp.showEditFlag = data.showEditFlag;
        return temp;
    }

    /**
     * Filter Packages by Model
     * 按模型类型过滤包
     * <p>
     * 此方法根据 TemplateModel 过滤包，
     * 返回匹配指定模型的包列表。
     * 模型值通过 getValue() 获取。
     * <p>
     * Note / 注意：
     * Returns empty list if no matches
     *
     * @param model  Template model / 模板模型
     * @param groups Group response / 分组响应
     * @return Filtered packages / 过滤后的包列表
     */
    public static List<QETemplatePackage> filterPackagesByModel(TemplateModel model, TemplateGroupListResponse groups) {
        List<QETemplatePackage> result = new ArrayList<>();
        if (groups != null && groups.data != null && groups.data.size() != 0) {
            for (TemplateGroupListResponse.Data value : groups.data) {
                // Items with a null model never match. The model argument must be non-null once an
                // item with a non-null model is reached, because getValue() is called on it.
                if (value != null && value.model != null && value.model.equals(model.getValue())) {
                    // Convert filtered item
                    QETemplatePackage temp = toTemplatePackage(value);
                    result.add(temp);
                }
            }
        }
        return result;
    }

    /**
     * Convert V2 API Response to Template Info
     * 将 V2 API 响应转换为模板信息
     * <p>
     * 流程：
     * 1. 检查响应有效性
     * 2. 调用 toTemplateInfoFromGroup 进行具体转换
     * 3. 返回 QETemplateInfo 对象或 null
     * <p>
     * Note / 注意：
     * Returns null for invalid response
     *
     * @param data API v2 specific template response / v2 特定模板响应
     * @return Template info or null / 模板信息或 null
     */
    public static QETemplateInfo toTemplateInfo(SpecificTemplateInfoV2Response data) {
        // A groupCode is required, the same rule toTemplateInfoList applies per item; otherwise
        // null is returned.
        if (data != null && data.data != null && data.data != null && data.data.groupCode != null) {
            // Convert group data / 转换分组数据
            return toTemplateInfoFromGroup(data.data);
        }
        return null;
    }

    /**
     * Convert Group Data to Template Info
     * 将分组数据转换为模板信息
     * <p>
     * 核心逻辑：
     * 1. 基础字段映射
     * 2. 创作者信息填充
     * 3. templateExtend 字段解析（lyrFileUrl、prompt 等）
     * 4. 模板报告数据提取
     *
     * @param data Group data / 分组数据
     * @return Template info / 模板信息
     */
    public static QETemplateInfo toTemplateInfoFromGroup(SpecificTemplateGroupResponse.Data data) {
        // Basic field mapping / 基础字段映射
        QETemplateInfo temp = new QETemplateInfo();
        // data must be non-null. groupCode is not checked here, whereas toTemplateInfoList and
        // toTemplateInfo both require it before calling.
        temp.templateCode = data.templateCode;
        temp.groupCode = data.groupCode;
        temp.orderNo = data.orderNo;
        temp.orderNoFromInfo = data.orderNoFromInfo;
        temp.icon = data.icon;
        temp.appmincode = data.appmincode;
        temp.appmaxcode = data.appmaxcode;
        temp.channel = data.channel;
        temp.platform = data.platform;
        temp.publishType = data.publishType;
        temp.publishTime = data.publishTime;
        temp.expireTime = data.expireTime;
        temp.newcount = data.newcount;
        temp.banner = data.banner;
        temp.size = data.size;
        temp.state = data.state;
        temp.countryCode = data.countryCode;
        temp.lang = data.lang;
        temp.title = data.title;
        temp.intro = data.intro;
        temp.model = data.model;
        temp.productId = data.productId;
        temp.event = data.event;
        temp.templateType = data.templateType;
        temp.templateCountryId = data.templateCountryId;
        temp.version = data.version;
        temp.type = data.type;
        temp.isShow = data.isShow;
        temp.tcid = data.tcid;
        temp.subTcid = data.subTcid;
        temp.sceneCode = data.sceneCode;
        temp.orderNoFromTemplate = data.orderNoFromTemplate;
        temp.iconFromTemplate = data.iconFromTemplate;
        temp.showImg = data.showImg;
        temp.previewurl = data.previewurl;
        temp.previewtype = data.previewtype;
        temp.filesize = data.filesize;
        temp.filename = data.filename;
        temp.fileformat = data.fileformat;
        temp.duration = data.duration;
        temp.author = data.author;
        temp.extraInfo = data.extraInfo;
        temp.likecount = data.likecount;
        temp.points = data.points;
        temp.virUrl = data.virUrl;
        temp.virFlag = data.virFlag;
        temp.downUrl = data.downUrl;
        temp.width = data.width;
        temp.height = data.height;
        temp.audioFlag = data.audioFlag;
        // templateExtend is kept as raw text here and is also parsed below into separate fields.
        temp.templateExtend = data.templateExtend;
        temp.templateImgLength = data.templateImgLength;
        temp.templateTextLength = data.templateTextLength;
        temp.auid = data.auid;
        temp.newFlag = data.newFlag;
        temp.recommendFlag = data.recommendFlag;
        temp.hotFlag = data.hotFlag;
        temp.stateFromTemplate = data.stateFromTemplate;
        temp.appmincodeFromTemplate = data.appmincodeFromTemplate;
        temp.appmaxcodeFromTemplate = data.appmaxcodeFromTemplate;
        temp.downcount = data.downcount;
        temp.publishTimeFromTemplate = data.publishTimeFromTemplate;
        temp.expireTimeFromTemplate = data.expireTimeFromTemplate;
        temp.titleFromTemplate = data.titleFromTemplate;
        temp.introFromTemplate = data.introFromTemplate;
        temp.eventFromTemplateInfo = data.eventFromTemplateInfo;
        temp.modelFromTemplate = data.modelFromTemplate;
        temp.extendFromTemplateInfoCountry = data.extendFromTemplateInfoCountry;
        temp.templateRule = data.templateRule;
        temp.wordInfo = data.wordInfo;
        temp.imageInfo = data.imageInfo;
        temp.price = data.price;
        // tagId is stored as its Gson JSON text. A null tagId stays null rather than becoming the
        // string "null".
        temp.tagId = (data.tagId == null) ? null : new Gson().toJson(data.tagId);
        temp.singleTemplateOrderNo = data.singleTemplateOrderNo;
        temp.extend = data.extend;
        temp.showEditFlag = data.showEditFlag;
        temp.flagForGroup = data.flagForGroup;
        // Creator information / 创作者信息
        temp.creatorId = String.valueOf(data.creatorId);
        temp.creatorName = data.creatorName;
        temp.creatorAvatarUrl = data.creatorAvatarUrl;
        temp.creatorGender = data.creatorGender;
        temp.creatorCountry = data.creatorCountry;
        temp.creatorBirthday = data.creatorBirthday;
        temp.creatorExtendInfo = data.creatorExtendInfo;
        temp.creatorAddress = data.creatorAddress;
        temp.creatorLanguage = data.creatorLanguage;
        temp.creatorPhone = data.creatorPhone;
        temp.templateProduceSourceType = data.templateProduceSourceType;
        // Only the first tag is kept; a null or empty list gives null.
        temp.tags = (data.tags == null || data.tags.isEmpty()) ? null : data.tags.get(0);

        // Parse templateExtend field / 解析 templateExtend 字段
        if (data.templateExtend != null) {
            // Keys are read one at a time. If getInt cannot convert a value, it throws and the
            // remaining keys are skipped, while fields already set keep their values. Malformed
            // JSON sets none of them. Either way the template is still returned, and absent keys
            // leave their fields untouched.
            try {
                JSONObject extendObj = new JSONObject(data.templateExtend);
                if (extendObj.has("lyrFileUrl")) {
                    temp.lyrFileUrl = extendObj.getString("lyrFileUrl");
                }
                if (extendObj.has("lyrTimelineFileUrl")) {
                    temp.lyrTimelineFileUrl = extendObj.getString("lyrTimelineFileUrl");
                }
                if (extendObj.has("prompt")) {
                    temp.prompt = extendObj.getString("prompt");
                }
                if (extendObj.has("generationType")) {
                    temp.generationType = extendObj.getInt("generationType");
                }
                if (extendObj.has("fromType")) {
                    temp.fromType = extendObj.getInt("fromType");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Extract template report data / 提取模板报告数据
        if (data.templateReport != null) {
            // Only the download count is kept from the report, stored as text.
            temp.template_report = String.valueOf(data.templateReport.downloadCount);
        }
        return temp;
    }

    /**
     * Check if Template Requires Privacy Mode
     * 检查模板是否需要隐私模式
     * <p>
     * 检查字段：templateExtend.privacyFlag == 1
     * <p>
     * Note / 注意：
     * Default returns false (no privacy required)
     *
     * @param tempInfo Template info / 模板信息
     * @return true if privacy required / true 表示需要隐私保护
     */
    public static boolean isPrivacyProtected(QETemplateInfo tempInfo) {
        // TextUtils.isEmpty covers both null and "", so no parse is attempted for either.
        if (tempInfo != null && !TextUtils.isEmpty(tempInfo.templateExtend)) {
            String extend = tempInfo.templateExtend;
            try {
                JSONObject jsonObject = new JSONObject(extend);
                // optInt gives 0 when privacyFlag is missing or not numeric, so only an explicit 1
                // returns true. A null info, an empty templateExtend and malformed JSON also end
                // in false.
                int privacyFlag = jsonObject.optInt("privacyFlag");
                return privacyFlag == 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
