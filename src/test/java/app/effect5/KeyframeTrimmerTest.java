/*
 * Checks that KeyframeTrimmer.trimKeyframes drops keyframes outside an effect's destination range
 * and, for group 20 only, also trims its sub-plugin attribute keys. Each test builds the same
 * model through model(groupId) and reads the surviving times back through times and
 * attributeTimes.
 */
package app.effect5;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.keyframe.SubPluginAttriItem;
import com.dordeno.mobile.engine.model.keyframe.SubPluginInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.effect.model.KeyFrameRange;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyframeTrimmerTest {

    private static EffectDataModel model(int groupId) {
        EffectDataModel model = new EffectDataModel();
        model.groupId = groupId;
        // The destination range starts at 1000 and lasts 500, so it spans 1000 to 1500.
        model.setDestVeRange(new VeRange(1000, 500));
        // 900 and 1501 lie just outside each end and 1000 and 1500 sit on the ends, so the test
        // shows both ends are kept.
        for (int time : new int[]{900, 1000, 1500, 1501}) {
            KeyFrameRange frame = new KeyFrameRange();
            frame.curTime = time;
            model.keyFrames.add(frame);
        }
        SubPluginAttriItem item = new SubPluginAttriItem();
        // Attribute times are relative to the range start: -1 and 600 fall outside 0 to 500.
        // Arrays.asList gives a fixed-size list, so copying into ArrayList lets entries be removed
        // in place.
        item.keyAttriList = new ArrayList<>(Arrays.asList(new KeyAttributeInfo(-1, 1),
                new KeyAttributeInfo(0, 1), new KeyAttributeInfo(500, 1), new KeyAttributeInfo(600, 1)));
        SubPluginInfo plugin = new SubPluginInfo("plugin");
        plugin.attributeList = new ArrayList<>(Arrays.asList(item));
        model.subPlugins.add(plugin);
        return model;
    }

    private static List<Integer> times(EffectDataModel model) {
        List<Integer> times = new ArrayList<>();
        for (KeyFrameRange frame : model.keyFrames) {
            times.add(frame.curTime);
        }
        return times;
    }

    private static List<Integer> attributeTimes(EffectDataModel model) {
        List<Integer> times = new ArrayList<>();
        // Reads only the first attribute item of the first sub-plugin, the one model builds.
        for (KeyAttributeInfo info : model.subPlugins.get(0).attributeList.get(0).keyAttriList) {
            times.add(info.relativeTime);
        }
        return times;
    }

    @Test
    public void keyframesOutsideTheDestinationRangeAreDropped() {
        EffectDataModel model = model(20);
        KeyframeTrimmer.trimKeyframes(model);
        assertEquals(Arrays.asList(1000, 1500), times(model));
        assertEquals(Arrays.asList(0, 500), attributeTimes(model));
    }

    @Test
    public void subPluginKeysAreTrimmedOnlyForGroup20() {
        EffectDataModel model = model(3);
        KeyframeTrimmer.trimKeyframes(model);
        assertEquals(Arrays.asList(1000, 1500), times(model));
        // For group 3 the keyframes are still trimmed, but the attribute keys keep all four times,
        // -1 and 600 included.
        assertEquals(Arrays.asList(-1, 0, 500, 600), attributeTimes(model));
    }
}
