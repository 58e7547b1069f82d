/*
 * Wraps the widget_chat_message layout, a LinearLayout root with two TextViews, a ProgressBar and
 * an ImageView, in typed final fields. Both inflate methods create the tree and hand it to bind.
 * bind resolves the four children by id in constructor order and builds the binding only when all
 * exist; otherwise it throws with the name of the first missing id.
 */
package com.garrodex.xq.voicehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrodex.xq.pusher2.AppResources;

public final class WidgetChatMessageBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView contentAssistant;

  @NonNull
  public final ProgressBar contentAssistantProgress;

  @NonNull
  public final TextView contentUser;

  @NonNull
  public final ImageView itemCopy;

  public WidgetChatMessageBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contentAssistant, @NonNull ProgressBar contentAssistantProgress,
      @NonNull TextView contentUser, @NonNull ImageView itemCopy) {
    this.rootView = rootView;
    this.contentAssistant = contentAssistant;
    this.contentAssistantProgress = contentAssistantProgress;
    this.contentUser = contentUser;
    this.itemCopy = itemCopy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetChatMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have nothing to build LayoutParams from, and
    // the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetChatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the inflater returns the root itself, which is what bind needs. When
    // attachToParent is true the root is added afterwards, and parent must then be non-null.
    View root = inflater.inflate(AppResources.layout.widget_chat_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetChatMessageBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its resource id.
    int id;
    missingId: {
      id = AppResources.id.contentAssistant;
      TextView contentAssistant = ViewBindings.findChildViewById(rootView, id);
      if (contentAssistant == null) {
        break missingId;
      }

      id = AppResources.id.contentAssistantProgress;
      ProgressBar contentAssistantProgress = ViewBindings.findChildViewById(rootView, id);
      if (contentAssistantProgress == null) {
        break missingId;
      }

      id = AppResources.id.contentUser;
      TextView contentUser = ViewBindings.findChildViewById(rootView, id);
      if (contentUser == null) {
        break missingId;
      }

      id = AppResources.id.itemCopy;
      ImageView itemCopy = ViewBindings.findChildViewById(rootView, id);
      if (itemCopy == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so a root that is not a LinearLayout throws
      // ClassCastException even after all four children were found.
      return new WidgetChatMessageBinding((LinearLayout) rootView, contentAssistant,
          contentAssistantProgress, contentUser, itemCopy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
