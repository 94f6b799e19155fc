/*
 * Holds where a clip sits on the storyboard and converts to and from the engine's QClipPosition,
 * which carries only the clip ID, the transition flag and the position.
 */
package app.clip;

import androidx.annotation.NonNull;

import com.dordeno.mobile.engine.model.ClipModelV2;

import jallarix.engine.storyboard.QClipPosition;

public class ClipPosition implements Cloneable {
    public ClipModelV2.ClipType clipType = ClipModelV2.ClipType.UNKNOWN;
    public long clipId = 0;
    public boolean transition = false;
    public Integer sourceIndex = 0;
    public int position;

    /**
     * clipType and sourceIndex are not carried over; a null argument gives null.
     */
    public static QClipPosition toQClipPosition(ClipPosition clip) {
        if (clip == null) {
            return null;
        }
        QClipPosition qClipPosition = new QClipPosition();
        qClipPosition.clipID = clip.clipId;
        qClipPosition.isTransition = clip.transition;
        qClipPosition.position = clip.position;
        return qClipPosition;
    }

    public ClipPosition(QClipPosition qClipPosition) {
        // A null argument leaves the defaults: clipId 0, no transition, position 0 and the UNKNOWN
        // type.
        if (qClipPosition == null) {
            return;
        }
        clipId = qClipPosition.clipID;
        transition = qClipPosition.isTransition;
        position = qClipPosition.position;
    }

    public ClipPosition() {
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
