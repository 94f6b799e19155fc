package exportoptions;

import com.dordeno.mobile.engine.entity.VeMSize;

/**
 * The sizes an export task scales its added effects between: the size they were made for and the
 * size of the output.
 */
public class ExportOptions {
    public VeMSize baseSize;
    public VeMSize targetSize;
}
