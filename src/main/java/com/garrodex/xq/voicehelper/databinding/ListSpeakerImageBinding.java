/*
 * Wraps the list_speaker_image layout, a LinearLayout root with a CardView and an ImageView, in
 * typed final fields. Both inflate methods end in bind, which finds both children by id and only
 * then calls the constructor.
 */
package com.garrodex.xq.voicehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrodex.xq.pusher2.AppResources;

public final class ListSpeakerImageBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CardView imageContent;

  @NonNull
  public final ImageView imageView;

  public ListSpeakerImageBinding(@NonNull LinearLayout rootView,
      @NonNull CardView imageContent, @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.imageContent = imageContent;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListSpeakerImageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build LayoutParams from the root's layout_
    // attributes, so a caller that adds the root later supplies its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListSpeakerImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.layout.list_speaker_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListSpeakerImageBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its resource id.
    int id;
    missingId: {
      id = AppResources.id.imageContent;
      // ViewBindings.findChildViewById searches the children of rootView, so a match on the root
      // itself does not count.
      CardView imageContent = ViewBindings.findChildViewById(rootView, id);
      if (imageContent == null) {
        break missingId;
      }

      id = AppResources.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      return new ListSpeakerImageBinding((LinearLayout) rootView, imageContent, imageView);
    }
    // Only the id assigned just before the break reaches here. For example, when imageContent is
    // found but imageView is not, the message names imageView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
