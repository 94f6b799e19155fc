package precacheitem;

/**
 * One item of a video pre-cache list (see PreCacheListener).
 */
public class ClipUtils {
}
