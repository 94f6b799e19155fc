package com.dordeno.mobile.engine.camera;

import android.graphics.PointF;

/**
 * Brush drawing operations exposed by AbstractCamera. Most calls return an int; setAlpha and
 * setColor return nothing.
 */
public interface IPaintApi {

  /**
   * Undo draw
   */
  int undo();

  int redo();

  /**
   * Reset draw data
   */
  int reset();

  /**
   * Load brush bitmap
   *
   * @param resPath brush resource path.
   */
  int loadBrush(String resPath);

  /**
   * @param point specific point
   */
  int setFocusPoint(final PointF point);

  /**
   * Get the max size of brush.
   */
  int getMaxSize();

  /**
   * Set the alpha of brush bitmap
   * @param alpha brush alpha
   */
  void setAlpha(float alpha);

  /**
   * Set the color of brush bitmap
   * @param color brush color
   */
  void setColor(int color);

  /**
   * Get the brush bitmap color.
   */
  int getColor();

  /**
   * Gets the current size of the brush.
   */
  int getBrushSize();

}
