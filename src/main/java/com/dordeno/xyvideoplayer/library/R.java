package com.dordeno.xyvideoplayer.library;

public final class R {

  public static final class string {

    private string() {}

    public static int app_name = 0x7f13002c;
  }
}
