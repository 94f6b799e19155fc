/*
 * Callbacks a color picker uses to report changed, selected and previewed colors.
 */
package com.valmenix.zoo.base.widget.colorpicker;

/**
 * 颜色选择接口
 *
 */
public interface IColorChangeListener {
    void onColorChanged(int cpviewColor);

    void onColorSelected(int colorRgb, boolean fromUser);

    void onColorPreview(int color);
}
