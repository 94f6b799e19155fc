/*
 * Store mapping a string key to an EffectCopyOperate, with get, put and release.
 */
package com.dordeno.xyvideoplayer.proxy.sourcestorage;

import sourceinfo.EffectCopyOperate;

public abstract interface SourceInfoStorage
{
  public abstract EffectCopyOperate get(String paramString);

  public abstract void put(String paramString, EffectCopyOperate paramEffectCopyOperate);

  public abstract void release();
}
