/*
 * Binds the popup_export_file layout, a FrameLayout root holding five LinearLayout items and an
 * inner FrameLayout, to typed final fields. inflate creates the view tree and hands it to bind.
 * bind checks that all six children exist before constructing the binding, so callers that already
 * hold an inflated view can call it directly.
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

public final class PopupExportFileBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LinearLayout itemCopy;

  @NonNull
  public final LinearLayout itemDoc;

  @NonNull
  public final LinearLayout itemShare;

  @NonNull
  public final LinearLayout itemTxt;

  @NonNull
  public final LinearLayout itemVoice;

  /**
   * Separate from rootView: this is an inner FrameLayout found by id, while rootView is the root
   * of the tree itself.
   */
  @NonNull
  public final FrameLayout window;

  public PopupExportFileBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout itemCopy,
      @NonNull LinearLayout itemDoc, @NonNull LinearLayout itemShare,
      @NonNull LinearLayout itemTxt, @NonNull LinearLayout itemVoice,
      @NonNull FrameLayout window) {
    this.rootView = rootView;
    this.itemCopy = itemCopy;
    this.itemDoc = itemDoc;
    this.itemShare = itemShare;
    this.itemTxt = itemTxt;
    this.itemVoice = itemVoice;
    this.window = window;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupExportFileBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller must add getRoot() to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupExportFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // An attachToParent of true needs a non-null parent, since addView is called on it. With
    // false, parent only informs the root's LayoutParams.
    View root = inflater.inflate(AppResources.layout.popup_export_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupExportFileBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its resource id.
    int id;
    missingId: {
      id = AppResources.id.itemCopy;
      LinearLayout itemCopy = ViewBindings.findChildViewById(rootView, id);
      if (itemCopy == null) {
        break missingId;
      }

      id = AppResources.id.itemDoc;
      LinearLayout itemDoc = ViewBindings.findChildViewById(rootView, id);
      if (itemDoc == null) {
        break missingId;
      }

      id = AppResources.id.itemShare;
      LinearLayout itemShare = ViewBindings.findChildViewById(rootView, id);
      if (itemShare == null) {
        break missingId;
      }

      id = AppResources.id.itemTxt;
      LinearLayout itemTxt = ViewBindings.findChildViewById(rootView, id);
      if (itemTxt == null) {
        break missingId;
      }

      id = AppResources.id.itemVoice;
      LinearLayout itemVoice = ViewBindings.findChildViewById(rootView, id);
      if (itemVoice == null) {
        break missingId;
      }

      // Checked last, so a missing window is reported only after all five items were found. If
      // itemDoc were also missing, its id would be reported instead.
      id = AppResources.id.window;
      FrameLayout window = ViewBindings.findChildViewById(rootView, id);
      if (window == null) {
        break missingId;
      }

      return new PopupExportFileBinding((FrameLayout) rootView, itemCopy, itemDoc, itemShare,
          itemTxt, itemVoice, window);
    }
    // getResourceName turns the numeric id held in id into its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
