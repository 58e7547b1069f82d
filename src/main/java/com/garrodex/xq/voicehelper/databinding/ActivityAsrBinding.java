/*
 * Holds typed references to the views of the activity_asr layout. inflate builds the layout and
 * passes its root to bind. bind looks up each required child by id and returns a holder with final
 * fields, or throws if a child is missing. The root must be a LinearLayout, and it is stored
 * twice, as rootView and as contentLayout.
 */
package com.garrodex.xq.voicehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrodex.xq.pusher2.AppResources;

public final class ActivityAsrBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final EditText hotKeys;

  @NonNull
  public final TextView language;

  /**
   * This is not a child view: bind fills it with the root itself, so it is the same object as
   * rootView.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout modeAi;

  @NonNull
  public final LinearLayout modePerson;

  @NonNull
  public final TextView scope;

  @NonNull
  public final Button submit;

  @NonNull
  public final TextView title;

  public ActivityAsrBinding(@NonNull LinearLayout rootView, @NonNull EditText hotKeys,
      @NonNull TextView language, @NonNull LinearLayout contentLayout,
      @NonNull LinearLayout modeAi, @NonNull LinearLayout modePerson,
      @NonNull TextView scope, @NonNull Button submit, @NonNull TextView title) {
    this.rootView = rootView;
    this.hotKeys = hotKeys;
    this.language = language;
    this.contentLayout = contentLayout;
    this.modeAi = modeAi;
    this.modePerson = modePerson;
    this.scope = scope;
    this.submit = submit;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAsrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAsrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false makes the call return the layout's own root, which bind
    // needs, instead of the parent. Attaching is then done by hand below.
    View root = inflater.inflate(AppResources.layout.activity_asr, parent, false);
    if (attachToParent) {
      // This runs only when attachToParent is true, so parent must then be non-null even though it
      // is marked nullable.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAsrBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the view that was not
    // found.
    int id;
    // Each failed lookup breaks out of this labelled block and skips the return. Lookups run in a
    // fixed order, so if both hotKeys and title are absent, the error names hotKeys.
    missingId: {
      id = AppResources.id.hotKeys;
      EditText hotKeys = ViewBindings.findChildViewById(rootView, id);
      if (hotKeys == null) {
        break missingId;
      }

      id = AppResources.id.language;
      TextView language = ViewBindings.findChildViewById(rootView, id);
      if (language == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException rather than the
      // missing-view error.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = AppResources.id.modeAi;
      LinearLayout modeAi = ViewBindings.findChildViewById(rootView, id);
      if (modeAi == null) {
        break missingId;
      }

      id = AppResources.id.modePerson;
      LinearLayout modePerson = ViewBindings.findChildViewById(rootView, id);
      if (modePerson == null) {
        break missingId;
      }

      id = AppResources.id.scope;
      TextView scope = ViewBindings.findChildViewById(rootView, id);
      if (scope == null) {
        break missingId;
      }

      id = AppResources.id.submit;
      Button submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      id = AppResources.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ActivityAsrBinding((LinearLayout) rootView, hotKeys, language, contentLayout,
          modeAi, modePerson, scope, submit, title);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
