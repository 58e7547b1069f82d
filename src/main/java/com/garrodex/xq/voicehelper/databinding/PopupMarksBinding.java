/*
 * Gives typed access to the popup_marks layout: a FrameLayout root with a TextView, an EditText, a
 * RecyclerView and an inner FrameLayout. Either inflate method creates the tree and delegates to
 * bind. bind resolves the four children by id and builds the binding only if all are present.
 */
package com.garrodex.xq.voicehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrodex.xq.pusher2.AppResources;

public final class PopupMarksBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView gone;

  @NonNull
  public final EditText markInput;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final FrameLayout window;

  public PopupMarksBinding(@NonNull FrameLayout rootView, @NonNull TextView gone,
      @NonNull EditText markInput, @NonNull RecyclerView recyclerview, @NonNull FrameLayout window) {
    this.rootView = rootView;
    this.gone = gone;
    this.markInput = markInput;
    this.recyclerview = recyclerview;
    this.window = window;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupMarksBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root's own layout_ attributes are not applied, and the
    // caller must add getRoot() somewhere to show it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupMarksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.layout.popup_marks, parent, false);
    // Attaching here rather than through the inflater means bind always receives the inflated root
    // itself. A null parent with attachToParent true fails on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupMarksBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its resource id.
    int id;
    missingId: {
      id = AppResources.id.gone;
      TextView gone = ViewBindings.findChildViewById(rootView, id);
      if (gone == null) {
        break missingId;
      }

      id = AppResources.id.markInput;
      EditText markInput = ViewBindings.findChildViewById(rootView, id);
      if (markInput == null) {
        break missingId;
      }

      id = AppResources.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = AppResources.id.window;
      FrameLayout window = ViewBindings.findChildViewById(rootView, id);
      if (window == null) {
        break missingId;
      }

      // The cast of rootView holds only for this layout's FrameLayout root. Any other root type
      // throws ClassCastException even after all lookups succeeded.
      return new PopupMarksBinding((FrameLayout) rootView, gone, markInput, recyclerview, window);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
