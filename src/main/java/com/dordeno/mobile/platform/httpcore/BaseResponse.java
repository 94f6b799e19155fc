package com.dordeno.mobile.platform.httpcore;

import androidx.annotation.Keep;

/**
 * The envelope of every backend answer; subclasses add their own data field.
 */
@Keep
public class BaseResponse
{
    public boolean success;
    public int code;
    public String message;
}
