package exportoptions;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.EffectDataModel;

/**
 * An effect an export task adds to the exported storyboard (when applyEffect is set), and the
 * sizes it is scaled between: the size it was made for and the size of the output.
 */
public class ExportOptions {
    public boolean applyEffect;
    public EffectDataModel effectModel;
    public VeMSize baseSize;
    public VeMSize targetSize;
}
