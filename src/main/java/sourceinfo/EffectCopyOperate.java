package sourceinfo;

/**
 * What the video cache proxy keeps about a source, under its url (see SourceInfoStorage).
 */
public class EffectCopyOperate {
}
