/*
 * Maps resource names to int identifiers, grouped by kind into nested holder classes so that code
 * reads them as AppResources.color.black, AppResources.layout.activity_main and the like. No
 * method runs here; callers only read the fields. Each field is static but not final, so it is not
 * a compile-time constant: a reader loads the value held at run time instead of having the number
 * copied into its own class.
 */
package com.garrodex.xq.pusher;

public final class AppResources {
  /**
   * Each nested class has only static fields and a private constructor, so code outside
   * AppResources cannot create an instance and uses the class only as a namespace.
   */
  public static final class color {
    private color() {
    }

    public static int black = 2131034161;

    public static int white = 2131035216;
  }

  public static final class drawable {
    private drawable() {
    }

    /**
     * The four adverts_img_dialog drawables run from 2131165304 to 2131165307 in steps of one, in
     * the same order as their names.
     */
    public static int adverts_img_dialog_bg = 2131165304;

    public static int adverts_img_dialog_btn2_bg = 2131165305;

    public static int adverts_img_dialog_btn_bg = 2131165306;

    public static int adverts_img_dialog_close = 2131165307;

    public static int ic_baseline_refresh_24 = 2131165352;

    public static int ic_launcher_background = 2131165366;

    public static int ic_launcher_foreground = 2131165367;
  }

  public static final class id {
    private id() {
    }

    public static int close = 2131230864;

    public static int confirm = 2131230874;

    public static int content = 2131230878;

    public static int icon = 2131230996;

    public static int image = 2131231001;

    public static int main = 2131231092;

    public static int tip = 2131231410;

    public static int title = 2131231413;

    public static int toolbar = 2131231424;

    public static int web = 2131231484;
  }

  public static final class layout {
    private layout() {
    }

    public static int activity_main = 2131427360;

    public static int adverts_broswer = 2131427366;

    public static int adverts_img_dialog_1 = 2131427367;

    public static int adverts_img_dialog_2 = 2131427368;

    public static int adverts_img_dialog_3 = 2131427369;

    public static int adverts_img_tag = 2131427370;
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

    public static int Base_Theme_VoiceHelper = 2131886202;

    public static int Theme_VoiceHelper = 2131886720;

    public static int adverts_browser = 2131887219;

    public static int adverts_img_dialog_theme = 2131887220;
  }
}
