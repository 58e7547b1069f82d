/*
 * Binds the activity_markmap layout: a FrameLayout root holding a WebView and a TextView, both
 * found by id. The inflate overloads build the tree and hand its root to bind, which throws a
 * NullPointerException naming the first missing id.
 */
package com.garrodex.xq.voicehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrodex.xq.pusher2.AppResources;

public final class ActivityMarkmapBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final WebView webView;

  @NonNull
  public final TextView svgBtn;

  /**
   * Stores the three views as given; bind passes them only after both lookups succeed.
   */
  public ActivityMarkmapBinding(@NonNull FrameLayout rootView, @NonNull WebView webView,
      @NonNull TextView svgBtn) {
    this.rootView = rootView;
    this.webView = webView;
    this.svgBtn = svgBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMarkmapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMarkmapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching happens afterwards and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(AppResources.layout.activity_markmap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMarkmapBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The WebView is looked up under the id main, not under an id matching the field name.
      id = AppResources.id.main;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = AppResources.id.svgBtn;
      TextView svgBtn = ViewBindings.findChildViewById(rootView, id);
      if (svgBtn == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the tree's root is not a FrameLayout, but only after
      // both lookups have passed.
      return new ActivityMarkmapBinding((FrameLayout) rootView, webView, svgBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
