// Stand-in for the editor SDK's MaskOpType (com.dordeno.jallarix.sdk.operation): the kind of mask
// edit that a mask operate carries, with the values its callers name.
package com.dordeno.jallarix.sdk.operation;

public enum MaskOpType {
    NONE,
    TYPE,
    RESET,
    INVERT,
    SHAPE,
    MOVE,
    SCALE,
    ROTATE,
    ROUND,
    SOFTNESS
}
