/*
 * Numeric source codes for templates; value() gives the int that is stored in XytInfo.fromType.
 */
package com.dordeno.engine.component.template.model;

public enum FromType {
    Local(1),
    SDCard(2),
    DEV(3);

    int value;

    FromType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
