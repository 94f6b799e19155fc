/*
 * Computes where clip-end overlay effects sit on the output surface, in a scale where 0 to 10000
 * spans the surface's width or height. buildEffectPosInfo asks the engine for a template's default
 * region only to learn its aspect ratio. It then sizes the effect from the surface width and
 * centers it horizontally. buildDefaultPosInfo needs no template and returns a full-width strip
 * just below the vertical middle. Each call builds a new EffectPosInfo, and buildEffectPosInfo
 * returns null when template info or its region is missing.
 */
package com.dordeno.mobile.engine.editor.utils;

import android.graphics.Rect;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;

import app.EngineFacade;

import jallarix.engine.base.QStyle;
import jallarix.engine.base.QUtils;
import jallarix.utils.QRect;
import jallarix.utils.QSize;

public class QEClipEndUtils {

    public static final String TAG = "QEClipEndUtils";

    public enum ClipEndEffectType {
        ICON, DIVIDER
    }

    public static EffectPosInfo buildEffectPosInfo(@NonNull String templatePath, @NonNull VeMSize surfaceSize, ClipEndEffectType effectType) {
        Log.d(TAG, " surfaceSize.w = [" + surfaceSize.width + "], surfaceSize.h = [" + surfaceSize.height + "]");
        QStyle.QAnimatedFrameTemplateInfo animatedFrameTemplateInfo = null;
        try {
            // The template is measured at a fixed 480x480, and only the width-to-height ratio of
            // its default region is used later. A StackOverflowError is swallowed, leaving the
            // info null so the method returns null.
            animatedFrameTemplateInfo = QUtils.getAnimatedFrameInfo(EngineFacade.getQEngine(), templatePath, new QSize(480, 480));
        } catch (StackOverflowError ignored) {
        }
        if (animatedFrameTemplateInfo == null) {
            return null;
        }
        QRect qRect = animatedFrameTemplateInfo.defaultRegion;
        if (qRect == null) {
            return null;
        }
        Rect sticker = new Rect(qRect.left, qRect.top, qRect.right, qRect.bottom);
        Log.e(TAG, "calculatePosInfo: " + sticker.width() + "/" + sticker.height());
        EffectPosInfo effectPosInfo = new EffectPosInfo();
        // For a divider, the width is 25.6% of the surface width and the height follows the
        // sticker's ratio. Example: a 1080x1920 surface with a 200x50 sticker gives 276.48 by
        // 69.12 pixels, which normalizes to 2560 by 360, centered at the middle.
        if (effectType == ClipEndEffectType.DIVIDER) {
            int totalWidth = surfaceSize.width;
            float goodWidth = 0.256f * totalWidth;
            float goodHeight = (goodWidth / sticker.width() * sticker.height());

            // 使用分辨率比例转换
            goodWidth = (goodWidth / surfaceSize.width * 10000);
            goodHeight = (goodHeight / surfaceSize.height * 10000);

            Log.d(TAG, " goodWidth = [" + goodWidth + "], goodHeight = [" + goodHeight + "]");
            effectPosInfo.setCenterY(5000);
            effectPosInfo.setWidth(goodWidth);
            effectPosInfo.setHeight(goodHeight);
        } else {
            // 默认icon
            float goodHeight = (surfaceSize.width * (surfaceSize.height >= surfaceSize.width ? 0.085f : 0.069f));
            float goodWidth = goodHeight / sticker.height() * sticker.width();

            // 使用分辨率比例转换
            goodWidth = goodWidth / surfaceSize.width * 10000;
            goodHeight = (goodHeight / surfaceSize.height * 10000);

            Log.d(TAG, " goodWidth = [" + goodWidth + "], goodHeight = [" + goodHeight + "]");
            // Moving the center up by one full height puts the icon's bottom edge half a height
            // above the vertical middle.
            effectPosInfo.setCenterY(5000 - goodHeight);
            effectPosInfo.setWidth(goodWidth);
            effectPosInfo.setHeight(goodHeight);
        }
        effectPosInfo.setCenterX(5000);
        return effectPosInfo;
    }


    /**
     * Makes a full-width strip whose height is 4.8% (portrait or square) or 4.5% (landscape) of
     * the surface width, taken as a share of the surface height, with its center pushed below the
     * middle. Example: 1080x1920 gives a height of 270 and a centerY of 5000 + 360 = 5360.
     */
    public static EffectPosInfo buildDefaultPosInfo(@NonNull VeMSize surfaceSize) {
        Log.d(TAG, " surfaceSize.w = [" + surfaceSize.width + "], surfaceSize.h = [" + surfaceSize.height + "]");
        EffectPosInfo effectPosInfo = new EffectPosInfo();
        if (surfaceSize.height >= surfaceSize.width) {
            float height = 0.048F * surfaceSize.width / surfaceSize.height * 10000;
            effectPosInfo.setCenterY(5000 + height * 4f / 3);
            effectPosInfo.setCenterX(5000);
            effectPosInfo.setWidth(10000);
            effectPosInfo.setHeight(height);
        } else {
            float height = 0.045F * surfaceSize.width / surfaceSize.height * 10000;
            effectPosInfo.setCenterY(5000 + height * 11f / 9);
            effectPosInfo.setCenterX(5000);
            effectPosInfo.setWidth(10000);
            effectPosInfo.setHeight(height);
        }
        return effectPosInfo;
    }
}
