/*
 * Checks how ClipSpeedUtils turns times between timeline and source at a constant speed factor,
 * and that a custom speed curve leaves lengths untouched when no storyboard is passed. Each test
 * builds a bare clip through clipAt and passes null where a storyboard would go.
 */
package app.clip;

import static org.junit.Assert.assertEquals;

import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.EffectDataModel;

import org.junit.Test;

import app.effect5.ClipSpeedUtils;
import jallarix.utils.QPoint;

/** Times at a constant clip speed, as keyframe shifting and trims convert them. */
public class ClipRulesTest {

    /**
     * Only the speed factor is set; every other clip field keeps what the constructor gives it.
     */
    private static ClipModelV2 clipAt(float speed) {
        ClipModelV2 clip = new ClipModelV2();
        clip.setSpeedFactor(speed);
        return clip;
    }

    @Test
    public void constantSpeedConvertsTimesBothWays() {
        ClipModelV2 clip = clipAt(1.5f);
        // At speed 1.5 the reverse conversion divides and the forward one multiplies: 3000 / 1.5 =
        // 2000 and 1000 × 1.5 = 1500.
        assertEquals(2000, ClipSpeedUtils.calcReverseTrimLength(null, clip, 0, 3000));
        assertEquals(1500, ClipSpeedUtils.calcForwardTrimLength(null, clip, 0, 1000));

        ClipModelV2 doubled = clipAt(2f);
        doubled.setTimelineStart(2000);
        // With only timeline start 2000 and speed 2 set, the expected source duration 1000 equals
        // 2000 / 2.
        assertEquals(1000, ClipSpeedUtils.calcSourceDuration(null, doubled, 0));
        assertEquals(2000, ClipSpeedUtils.calcForwardOffset(null, doubled, 500, 3000, 0));
    }

    @Test
    public void effectLengthIsTheSourceRangeLength() {
        EffectDataModel effect = new EffectDataModel();
        effect.setSrcVeRange(new VeRange(200, 800));
        assertEquals(800, ClipSpeedUtils.getEffectLength(effect));
    }

    @Test
    public void curveWithoutStoryboardKeepsLengths() {
        ClipModelV2 clip = clipAt(2f);
        clip.setCurveSpeed(ClipModelV2.CurveSpeedType.SPEED_CUSTOMIZE);
        clip.setPoints(new QPoint[]{new QPoint(0, 50), new QPoint(10000, 100)});
        // Even at speed 2 the length comes back unchanged as 3000, and the source duration is 0.
        assertEquals(3000, ClipSpeedUtils.calcReverseTrimLength(null, clip, 0, 3000));
        assertEquals(0, ClipSpeedUtils.calcSourceDuration(null, clip, 0));
    }
}
