/*
 * Outcome record for one theme apply or update. It holds a client error code, an engine error
 * code, a missing-template flag and the set of theme element kinds involved. success requires both
 * codes to equal SUCCESS, which is zero.
 */
package com.dordeno.mobile.engine.project.theme;

import androidx.annotation.Keep;

import java.util.HashSet;

// QEThemeResult: 每执行一次应用或者更新主题都会生成对应的QEThemeResult对象，
// 表示主题当前的错误码以及元素缺失状况, 客户可以根据这些信息知道是否主题生成成功以及是否需要提示元素缺失。

@Keep
public class QEThemeResult {
    //控制基本错误码
    private static int MSG_BASE = 100;
    private static final int SUCCESS = 0;
    /**
     * Evaluates to 100 + 2 = 102 once, when the class initializes.
     */
    public static int ERROR_LOAD = MSG_BASE + 2;
    // 客户端错误码,基本为应用数据错误
    public int clientErrorCode = SUCCESS;
    // 引擎错误码
    public int engineErrorCode = SUCCESS;
    // 是否出现了元素丢失情况
    public boolean isTemplateMissing;
    //存在的模版元素
    public HashSet<ThemeImpact> mThemeImpactSet = new HashSet<>();

    public void addImpact(ThemeImpact element) {
        // Backed by a HashSet, so adding the same impact twice keeps a single entry.
        mThemeImpactSet.add(element);
    }

    // 成功与否判断，客户端与引擎错误码均为成功时才算成功。
    public boolean success() {
        return clientErrorCode == SUCCESS && engineErrorCode == SUCCESS;
    }

    @Override
    public String toString() {
        // The impact set is left out of this text.
        return "QEThemeResult{" +
                "clientErrorCode=" + clientErrorCode +
                ", engineErrorCode=" + engineErrorCode +
                ", isTemplateMissing=" + isTemplateMissing +
                '}';
    }


    //存在的一些模版元素
    public enum ThemeImpact {
        //滤镜
        FILTER,
        //转场
        TRANSITION,
        //封面
        COVER,
        //字幕
        SUBTITLE,
        //音乐
        MUSIC,
        //特效
        FX,
        //贴纸
        STICKER,
        //未知
        UNKNOW
    }
}
