package com.dordeno.mobile.engine.model.effect.newentity;

/**
 * Three float values (x, y, z): a position, a size, an angle or an anchor offset.
 */
public class Ve3DDataF implements Cloneable {
    public float x;
    public float y;
    public float z;

    public Ve3DDataF() {
    }

    public Ve3DDataF(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void save(Ve3DDataF other) {
        x = other.x;
        y = other.y;
        z = other.z;
    }

    @Override
    public Ve3DDataF clone() throws CloneNotSupportedException {
        return new Ve3DDataF(x, y, z);
    }
}
