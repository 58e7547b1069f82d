/*
 * Binds the activity_file layout. inflate produces a LinearLayout root, and bind resolves four
 * children by id. bind returns a holder, or throws with the name of the first id not found. The
 * root is stored twice, as rootView and as content.
 */
package com.garrodex.xq.voicehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrodex.xq.pusher2.AppResources;

public final class ActivityFileBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * The field name differs from its resource id: bind looks this view up under the id back.
   */
  @NonNull
  public final ImageView backButton;

  /**
   * This is not a child: it is the root itself, identical to rootView.
   */
  @NonNull
  public final LinearLayout content;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final TextView searchBtn;

  @NonNull
  public final EditText searchInput;

  public ActivityFileBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton,
      @NonNull LinearLayout content, @NonNull RecyclerView recyclerview, @NonNull TextView searchBtn,
      @NonNull EditText searchInput) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.content = content;
    this.recyclerview = recyclerview;
    this.searchBtn = searchBtn;
    this.searchInput = searchInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.layout.activity_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFileBinding bind(@NonNull View rootView) {
    // Keeps the current lookup's id, so a break leaves the missing one for the error text.
    int id;
    missingId: {
      // The lookup must yield an ImageView. A view of another class with id back fails with
      // ClassCastException on assignment.
      id = AppResources.id.back;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // The cast comes after the first lookup. A root that is not a LinearLayout throws
      // ClassCastException here only once back was found.
      LinearLayout content = (LinearLayout) rootView;

      id = AppResources.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = AppResources.id.searchBtn;
      TextView searchBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchBtn == null) {
        break missingId;
      }

      id = AppResources.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      // content fills both the first and third parameters, rootView and content.
      return new ActivityFileBinding(content, backButton, content, recyclerview, searchBtn,
          searchInput);
    }
    // Turns the missing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
