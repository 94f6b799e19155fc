/*
 * Mutable render settings handed to the capture engine; copyFrom fills this instance from another
 * so the engine works on its own copy.
 */
package com.taltatix.engine;

import jallarix.utils.QRect;

public class QVCaptureRenderParam {
    public QRect rect = new QRect(0,0,0,0);
    public int width = 0;
    public int height = 0;
    public int rotation = 0;
    public int orientation = 0;
    public int frameRate = 0;
    public int quality = 0;
    
    
    public int copyFrom(QVCaptureRenderParam crp)
    {
        // Returns -1 and copies nothing when the source or its rectangle is null.
        if(crp == null || crp.rect == null )
            return -1;
        
        rect.set(crp.rect.left, crp.rect.top, crp.rect.right, crp.rect.bottom);
        width = crp.width;
        height = crp.height;
        rotation = crp.rotation;
        orientation = crp.orientation;
        frameRate = crp.frameRate;
        quality = crp.quality;
        
        return 0;
    }
    
    
}
