/*
 * Wraps the popup_select_file layout, a FrameLayout root with three LinearLayout items and an
 * inner FrameLayout, in typed final fields. The inflate methods build the tree and pass it to
 * bind. bind resolves each child in declaration order and constructs the binding only when every
 * lookup succeeds.
 */
package com.garrodex.xq.voicehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrodex.xq.pusher2.AppResources;

public final class PopupSelectFileBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LinearLayout itemApp;

  @NonNull
  public final LinearLayout itemDirectory;

  @NonNull
  public final LinearLayout itemPhoto;

  @NonNull
  public final FrameLayout window;

  public PopupSelectFileBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout itemApp,
      @NonNull LinearLayout itemDirectory, @NonNull LinearLayout itemPhoto,
      @NonNull FrameLayout window) {
    // The constructor stores the views as given without checking them. When it is called from
    // bind, the @NonNull contract holds because every lookup has already succeeded.
    this.rootView = rootView;
    this.itemApp = itemApp;
    this.itemDirectory = itemDirectory;
    this.itemPhoto = itemPhoto;
    this.window = window;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupSelectFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupSelectFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the return value as the inflated root rather than the
    // parent, so bind gets the view it expects.
    View root = inflater.inflate(AppResources.layout.popup_select_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupSelectFileBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its resource id.
    int id;
    missingId: {
      id = AppResources.id.itemApp;
      LinearLayout itemApp = ViewBindings.findChildViewById(rootView, id);
      if (itemApp == null) {
        break missingId;
      }

      id = AppResources.id.itemDirectory;
      LinearLayout itemDirectory = ViewBindings.findChildViewById(rootView, id);
      if (itemDirectory == null) {
        break missingId;
      }

      id = AppResources.id.itemPhoto;
      LinearLayout itemPhoto = ViewBindings.findChildViewById(rootView, id);
      if (itemPhoto == null) {
        break missingId;
      }

      id = AppResources.id.window;
      FrameLayout window = ViewBindings.findChildViewById(rootView, id);
      if (window == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null. For example, a tree lacking
      // itemPhoto breaks out with id set to AppResources.id.itemPhoto, and window is never
      // searched.
      return new PopupSelectFileBinding((FrameLayout) rootView, itemApp, itemDirectory, itemPhoto,
          window);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
