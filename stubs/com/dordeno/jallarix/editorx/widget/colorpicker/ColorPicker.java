// Stand-in for the editor SDK's colour picker view (com.dordeno.jallarix.editorx): a hue strip.
// A touch picks the hue under the finger and reports it to the listener as the user's selection.
package com.dordeno.jallarix.editorx.widget.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valmenix.zoo.base.widget.colorpicker.IColorChangeListener;

public class ColorPicker extends View {
    private final Paint paint = new Paint();
    private IColorChangeListener listener;
    private int currentColor;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(IColorChangeListener listener) {
        this.listener = listener;
    }

    public void initColor(int color) {
        currentColor = color;
        invalidate();
    }

    public int getCurrentColor() {
        return currentColor;
    }

    private int colorAt(float x) {
        float hue = Math.max(0f, Math.min(1f, x / Math.max(1, getWidth()))) * 360f;
        return Color.HSVToColor(new float[]{hue, 1f, 1f});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int x = 0; x < getWidth(); x++) {
            paint.setColor(colorAt(x));
            canvas.drawRect(x, 0, x + 1, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        currentColor = colorAt(event.getX());
        if (listener != null) {
            listener.onColorSelected(currentColor, true);
        }
        return true;
    }
}
