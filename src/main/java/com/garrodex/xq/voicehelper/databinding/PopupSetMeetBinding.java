/*
 * Holds typed references to the popup_set_meet layout: a FrameLayout root with a closeView
 * ImageView, two LinearLayout items, two Switches and an inner window FrameLayout. inflate creates
 * the tree and delegates to bind. bind resolves all six children by id in constructor order and
 * constructs the binding only when every one is found.
 */
package com.garrodex.xq.voicehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrodex.xq.pusher2.AppResources;

public final class PopupSetMeetBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView closeView;

  @NonNull
  public final LinearLayout itemAI;

  @NonNull
  public final LinearLayout itemSubmit;

  @NonNull
  public final Switch showSpeaker;

  @NonNull
  public final Switch showTime;

  @NonNull
  public final FrameLayout window;

  /**
   * Stores the views as given with no null checks of its own. Through bind, it is called only
   * after all lookups succeed.
   */
  public PopupSetMeetBinding(@NonNull FrameLayout rootView, @NonNull ImageView closeView,
      @NonNull LinearLayout itemAI, @NonNull LinearLayout itemSubmit, @NonNull Switch showSpeaker,
      @NonNull Switch showTime, @NonNull FrameLayout window) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.itemAI = itemAI;
    this.itemSubmit = itemSubmit;
    this.showSpeaker = showSpeaker;
    this.showTime = showTime;
    this.window = window;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupSetMeetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupSetMeetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only to build LayoutParams, and adding is left to the
    // attachToParent check so that bind always gets the inflated root. A true flag needs a
    // non-null parent.
    View root = inflater.inflate(AppResources.layout.popup_set_meet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupSetMeetBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its resource id.
    int id;
    missingId: {
      id = AppResources.id.closeView;
      ImageView closeView = ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

      id = AppResources.id.itemAI;
      LinearLayout itemAI = ViewBindings.findChildViewById(rootView, id);
      if (itemAI == null) {
        break missingId;
      }

      id = AppResources.id.itemSubmit;
      LinearLayout itemSubmit = ViewBindings.findChildViewById(rootView, id);
      if (itemSubmit == null) {
        break missingId;
      }

      // The result is assigned to android.widget.Switch, so the view with this id must be that
      // class or a subclass, or the assignment throws ClassCastException.
      id = AppResources.id.showSpeaker;
      Switch showSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (showSpeaker == null) {
        break missingId;
      }

      id = AppResources.id.showTime;
      Switch showTime = ViewBindings.findChildViewById(rootView, id);
      if (showTime == null) {
        break missingId;
      }

      id = AppResources.id.window;
      FrameLayout window = ViewBindings.findChildViewById(rootView, id);
      if (window == null) {
        break missingId;
      }

      return new PopupSetMeetBinding((FrameLayout) rootView, closeView, itemAI, itemSubmit,
          showSpeaker, showTime, window);
    }
    // Example: if itemAI and itemSubmit exist but showSpeaker does not, id holds
    // AppResources.id.showSpeaker here. The message names it, and showTime and window are never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
