/*
 * Base model whose public clone() returns a shallow field copy typed as BaseModel.
 */
package com.valmenix.zoo.base.meme;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class BaseModel implements Cloneable {
    @NonNull
    @Override
    public BaseModel clone() throws CloneNotSupportedException {
        return (BaseModel) super.clone();
    }
}
