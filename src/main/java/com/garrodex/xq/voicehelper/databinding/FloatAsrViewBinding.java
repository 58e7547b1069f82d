/*
 * Binds the float_asr_view layout: a FrameLayout root whose eight required children are found by
 * id. The inflate overloads produce the tree and hand its root to bind, and bind can also wrap a
 * tree inflated elsewhere. bind searches for the views in a fixed order and throws a
 * NullPointerException naming the first missing id. Apart from rootView, no field refers to the
 * root; each of the eight other fields comes from a lookup.
 */
package com.garrodex.xq.voicehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrodex.xq.pusher2.AppResources;

public final class FloatAsrViewBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it by casting the tree's root to FrameLayout.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView closeView;

  @NonNull
  public final TextView content;

  @NonNull
  public final ImageView large;

  @NonNull
  public final ImageView move;

  /**
   * Declared as NestedScrollView, so the view with this id must be that class or a subclass, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final ImageView small;

  @NonNull
  public final TextView source;

  @NonNull
  public final LinearLayout window;

  /**
   * Stores the nine views unchecked; only bind checks each child for null before calling it.
   */
  public FloatAsrViewBinding(@NonNull FrameLayout rootView, @NonNull ImageView closeView,
      @NonNull TextView content, @NonNull ImageView large, @NonNull ImageView move,
      @NonNull NestedScrollView scrollView, @NonNull ImageView small, @NonNull TextView source,
      @NonNull LinearLayout window) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.content = content;
    this.large = large;
    this.move = move;
    this.scrollView = scrollView;
    this.small = small;
    this.source = source;
    this.window = window;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatAsrViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's declared layout params are not applied and the view stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatAsrViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attachment is done by hand below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(AppResources.layout.float_asr_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatAsrViewBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // closeView is searched first and window last. A tree missing both move and source fails at
    // move, the fourth lookup, and source is never searched.
    missingId: {
      id = AppResources.id.closeView;
      ImageView closeView = ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

      id = AppResources.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = AppResources.id.large;
      ImageView large = ViewBindings.findChildViewById(rootView, id);
      if (large == null) {
        break missingId;
      }

      id = AppResources.id.move;
      ImageView move = ViewBindings.findChildViewById(rootView, id);
      if (move == null) {
        break missingId;
      }

      id = AppResources.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = AppResources.id.small;
      ImageView small = ViewBindings.findChildViewById(rootView, id);
      if (small == null) {
        break missingId;
      }

      id = AppResources.id.source;
      TextView source = ViewBindings.findChildViewById(rootView, id);
      if (source == null) {
        break missingId;
      }

      id = AppResources.id.window;
      LinearLayout window = ViewBindings.findChildViewById(rootView, id);
      if (window == null) {
        break missingId;
      }

      // The root cast comes only after every lookup succeeds, so a missing child is reported
      // before a wrong root type could throw ClassCastException.
      return new FloatAsrViewBinding((FrameLayout) rootView, closeView, content, large, move,
          scrollView, small, source, window);
    }
    // Reached only by a break; id holds the failed lookup, and getResourceName turns it into a
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
