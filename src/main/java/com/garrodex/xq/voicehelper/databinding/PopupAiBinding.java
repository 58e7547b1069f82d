/*
 * Holds typed references to the popup_ai layout: a ConstraintLayout root with a close ImageView,
 * two TextViews and a ViewPager. Both inflate methods end in bind. bind resolves the four children
 * in a fixed order and builds the binding only when none is missing.
 */
package com.garrodex.xq.voicehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.garrodex.xq.pusher2.AppResources;

public final class PopupAiBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView tab1;

  @NonNull
  public final TextView tab2;

  @NonNull
  public final ViewPager viewPager;

  public PopupAiBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView close,
      @NonNull TextView tab1, @NonNull TextView tab2, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.close = close;
    this.tab1 = tab1;
    this.tab2 = tab2;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupAiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupAiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the parent shape the LayoutParams while the single
    // addView below stays under the attachToParent flag. A true flag with a null parent fails at
    // addView.
    View root = inflater.inflate(AppResources.layout.popup_ai, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupAiBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its resource id.
    int id;
    missingId: {
      // Children are looked up in the same order as the constructor arguments, and that order
      // decides which id is reported when several are missing. With both tab1 and viewPager
      // absent, the error names tab1.
      id = AppResources.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = AppResources.id.tab1;
      TextView tab1 = ViewBindings.findChildViewById(rootView, id);
      if (tab1 == null) {
        break missingId;
      }

      id = AppResources.id.tab2;
      TextView tab2 = ViewBindings.findChildViewById(rootView, id);
      if (tab2 == null) {
        break missingId;
      }

      id = AppResources.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root itself is cast rather than searched for, so it must be a ConstraintLayout.
      return new PopupAiBinding((ConstraintLayout) rootView, close, tab1, tab2, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
