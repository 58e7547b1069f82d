/*
 * Wraps the views of the list_speaker layout, a LinearLayout root holding three TextViews and a
 * nested LinearLayout, in typed final fields. Both inflate methods funnel into bind. bind looks up
 * every child by id and calls the constructor only after all four children are found.
 */
package com.garrodex.xq.voicehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrodex.xq.pusher2.AppResources;

public final class ListSpeakerBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final LinearLayout imagesView;

  @NonNull
  public final TextView speakerName;

  @NonNull
  public final TextView speakerStartTime;

  public ListSpeakerBinding(@NonNull LinearLayout rootView, @NonNull TextView content,
      @NonNull LinearLayout imagesView, @NonNull TextView speakerName,
      @NonNull TextView speakerStartTime) {
    this.rootView = rootView;
    this.content = content;
    this.imagesView = imagesView;
    this.speakerName = speakerName;
    this.speakerStartTime = speakerStartTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListSpeakerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListSpeakerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so it can supply LayoutParams. Adding happens below, once, and
    // only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(AppResources.layout.list_speaker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListSpeakerBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its resource id.
    int id;
    missingId: {
      id = AppResources.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = AppResources.id.imagesView;
      LinearLayout imagesView = ViewBindings.findChildViewById(rootView, id);
      if (imagesView == null) {
        break missingId;
      }

      id = AppResources.id.speakerName;
      TextView speakerName = ViewBindings.findChildViewById(rootView, id);
      if (speakerName == null) {
        break missingId;
      }

      id = AppResources.id.speakerStartTime;
      TextView speakerStartTime = ViewBindings.findChildViewById(rootView, id);
      if (speakerStartTime == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a LinearLayout throws
      // ClassCastException here.
      return new ListSpeakerBinding((LinearLayout) rootView, content, imagesView, speakerName,
          speakerStartTime);
    }
    // Example: if content and imagesView exist but speakerName is absent, id still holds
    // AppResources.id.speakerName at the break. The message then names that id, and
    // speakerStartTime is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
