/*
 * Holds typed references into the activity_title layout. Its LinearLayout root contains three
 * LinearLayouts, a Button, a TextView, a SeekBar and two plain Views. Either inflate overload
 * produces the tree and hands its root to bind. bind searches for eight child views in a fixed
 * order, takes rootLayout from the root itself, and throws a NullPointerException naming the first
 * missing id. Every field is final and set once, so the binding stays tied to a single tree.
 */
package com.garrodex.xq.voicehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrodex.xq.pusher2.AppResources;

public final class ActivityTitleBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemBackgroundColor;

  @NonNull
  public final LinearLayout itemTextColor;

  /**
   * Filled by casting the root in bind, so it is the same object as rootView.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final LinearLayout setView;

  @NonNull
  public final Button start;

  @NonNull
  public final TextView title;

  /**
   * Typed only as View, so a view of any class carrying this id passes the lookup; viewTextColor
   * works the same way.
   */
  @NonNull
  public final View viewBackgroundColor;

  @NonNull
  public final View viewTextColor;

  @NonNull
  public final SeekBar viewTextSize;

  /**
   * Stores the views unchecked; bind rejects missing views before calling it.
   */
  public ActivityTitleBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemBackgroundColor, @NonNull LinearLayout itemTextColor,
      @NonNull LinearLayout rootLayout, @NonNull LinearLayout setView, @NonNull Button start,
      @NonNull TextView title, @NonNull View viewBackgroundColor, @NonNull View viewTextColor,
      @NonNull SeekBar viewTextSize) {
    this.rootView = rootView;
    this.itemBackgroundColor = itemBackgroundColor;
    this.itemTextColor = itemTextColor;
    this.rootLayout = rootLayout;
    this.setView = setView;
    this.start = start;
    this.title = title;
    this.viewBackgroundColor = viewBackgroundColor;
    this.viewTextColor = viewTextColor;
    this.viewTextSize = viewTextSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no parent-specific layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params. attachToParent true adds the root by hand
    // below and so needs a non-null parent.
    View root = inflater.inflate(AppResources.layout.activity_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTitleBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Lookup order fixes which id is reported. If itemBackgroundColor and start are both missing,
    // only itemBackgroundColor is named, because it is searched first.
    missingId: {
      id = AppResources.id.itemBackgroundColor;
      LinearLayout itemBackgroundColor = ViewBindings.findChildViewById(rootView, id);
      if (itemBackgroundColor == null) {
        break missingId;
      }

      id = AppResources.id.itemTextColor;
      LinearLayout itemTextColor = ViewBindings.findChildViewById(rootView, id);
      if (itemTextColor == null) {
        break missingId;
      }

      // The cast follows two lookups. A root that is not a LinearLayout throws ClassCastException
      // here, even if later views are missing.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = AppResources.id.setView;
      LinearLayout setView = ViewBindings.findChildViewById(rootView, id);
      if (setView == null) {
        break missingId;
      }

      id = AppResources.id.start;
      Button start = ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      id = AppResources.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = AppResources.id.viewBackgroundColor;
      View viewBackgroundColor = ViewBindings.findChildViewById(rootView, id);
      if (viewBackgroundColor == null) {
        break missingId;
      }

      id = AppResources.id.viewTextColor;
      View viewTextColor = ViewBindings.findChildViewById(rootView, id);
      if (viewTextColor == null) {
        break missingId;
      }

      id = AppResources.id.viewTextSize;
      // Declared as SeekBar, so a view with this id of another class makes the assignment throw
      // ClassCastException rather than being reported as missing.
      SeekBar viewTextSize = ViewBindings.findChildViewById(rootView, id);
      if (viewTextSize == null) {
        break missingId;
      }

      return new ActivityTitleBinding((LinearLayout) rootView, itemBackgroundColor, itemTextColor,
          rootLayout, setView, start, title, viewBackgroundColor, viewTextColor, viewTextSize);
    }
    // id still holds the lookup that failed; its resource name identifies the view in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
