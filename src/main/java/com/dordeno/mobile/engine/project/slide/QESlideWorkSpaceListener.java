/*
 * Slide callbacks: one receives a SlideShowResult after updates, the other a selected
 * SlideWorkSpace.
 */
package com.dordeno.mobile.engine.project.slide;

import slideshow2.SlideShowResult;
import slideshow2.SlideWorkSpace;

public interface QESlideWorkSpaceListener {
    //当数据更新后回调
    void onSlideUpdated(SlideShowResult result);

    void onSlideSelected(SlideWorkSpace slideWorkSpace);
}
