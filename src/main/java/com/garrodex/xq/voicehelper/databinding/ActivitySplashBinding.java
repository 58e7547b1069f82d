/*
 * Binds the activity_splash layout, whose FrameLayout root holds one required TextView. The
 * inflate overloads build the tree and pass it to bind. Because bind needs only a single lookup,
 * it throws directly instead of breaking out of a labeled block.
 */
package com.garrodex.xq.voicehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrodex.xq.pusher2.AppResources;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView loading;

  /**
   * Same object as rootView: bind fills it by casting the root, not by searching.
   */
  @NonNull
  public final FrameLayout container;

  public ActivitySplashBinding(@NonNull FrameLayout rootView, @NonNull TextView loading,
      @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.loading = loading;
    this.container = container;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation, so attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(AppResources.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    int id = AppResources.id.loading;
    TextView loading = ViewBindings.findChildViewById(rootView, id);
    if (loading == null) {
      // loading is the only id that can be missing here; its resource name goes into the message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // Cast after the lookup, so a missing loading view is reported before a root of the wrong type
    // throws ClassCastException.
    FrameLayout container = (FrameLayout) rootView;

    return new ActivitySplashBinding((FrameLayout) rootView, loading, container);
  }
}
