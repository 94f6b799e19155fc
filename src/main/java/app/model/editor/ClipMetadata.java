/*
 * Mutable record for one clip entry that combines its path, duration, thumbnail, effect and
 * template info with display and selection flags.
 */
package app.model.editor;

import android.graphics.Bitmap;

import com.dordeno.mobile.engine.model.effect.EffectInfoModel;
import com.dordeno.jallarix.sdk.model.template.TemplateInfo;

public class ClipMetadata {
    public String name;// clip name

    public String path;// clip path

    public long duration;// project clip duration.

    public boolean selected;

    public Bitmap thumbnail;

    public long timestamp;

    public EffectInfoModel effectInfo;

    public boolean local;

    /**
     * Defaults to empty rather than null, so reads need no null check.
     */
    public String description = "";

    public boolean ready;

    /**
     * Starts at -1 rather than 0 until a caller assigns it.
     */
    public long inPoint = -1;

    public float rate = 0f;

    public String title = "";

    public boolean visible = false;

    public boolean locked = false;

    public TemplateInfo templateInfo = null;

    public int index = 0;
}
