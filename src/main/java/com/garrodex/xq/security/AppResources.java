/*
 * Maps resource names to int identifiers for the smallest of the three packages, grouped into
 * nested holder classes; every name it shares with the pusher2 package, such as black, app_name
 * and Theme_VoiceHelper, carries the same number there.
 */
package com.garrodex.xq.security;

public final class AppResources {
  public static final class color {
    private color() {
    }

    public static int black = 2131034161;

    /**
     * The purple and teal colors appear only here, numbered between pusher2's secondTextColor and
     * white.
     */
    public static int purple_200 = 2131035132;

    public static int purple_500 = 2131035136;

    public static int purple_700 = 2131035138;

    public static int teal_200 = 2131035173;

    public static int teal_700 = 2131035179;

    public static int white = 2131035216;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int ic_launcher_background = 2131165366;

    public static int ic_launcher_foreground = 2131165367;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 2131623956;

    public static int ic_launcher_round = 2131623957;
  }

  public static final class string {
    private string() {
    }

    public static int app_name = 2131820572;
  }

  public static final class style {
    private style() {
    }

    public static int Theme_VoiceHelper = 2131886720;
  }
}
