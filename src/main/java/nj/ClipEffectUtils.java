package nj;

import java.io.Serializable;

/**
 * A template roll's data, held by RollInfo.rollData; nothing reads its members.
 */
public class ClipEffectUtils implements Serializable {
}
