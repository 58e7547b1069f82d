/*
 * Gives typed access to the views of the activity_meetting layout, whose root is a LinearLayout.
 * The inflate overloads build the tree and pass its root to bind. bind searches for eleven child
 * views by id in a fixed order and fills rootLayout by casting the root itself. If a view is
 * absent, it throws a NullPointerException naming the first missing id. All fields are final, so a
 * binding stays tied to the tree it was built from.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.garrodex.xq.pusher2.AppResources;

public final class ActivityMeettingBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind also stores the same LinearLayout as rootLayout, so both fields name
   * one object.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final ImageView gone;

  @NonNull
  public final LinearLayout imageContent;

  @NonNull
  public final FrameLayout itemImage;

  @NonNull
  public final FrameLayout itemMark;

  @NonNull
  public final FrameLayout loadingView;

  /**
   * Not searched for: bind fills it by casting the root, so it equals rootView.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final LottieAnimationView recordAnimView;

  @NonNull
  public final TextView recordTime;

  @NonNull
  public final RecyclerView recyclerviewImage;

  @NonNull
  public final ImageView stopOrStatView;

  /**
   * Stores all thirteen views unchecked; only a binding made by bind is sure to hold no nulls.
   */
  public ActivityMeettingBinding(@NonNull LinearLayout rootView, @NonNull TextView content,
      @NonNull LinearLayout contentView, @NonNull ImageView gone,
      @NonNull LinearLayout imageContent, @NonNull FrameLayout itemImage,
      @NonNull FrameLayout itemMark, @NonNull FrameLayout loadingView,
      @NonNull LinearLayout rootLayout, @NonNull LottieAnimationView recordAnimView,
      @NonNull TextView recordTime, @NonNull RecyclerView recyclerviewImage,
      @NonNull ImageView stopOrStatView) {
    this.rootView = rootView;
    this.content = content;
    this.contentView = contentView;
    this.gone = gone;
    this.imageContent = imageContent;
    this.itemImage = itemImage;
    this.itemMark = itemMark;
    this.loadingView = loadingView;
    this.rootLayout = rootLayout;
    this.recordAnimView = recordAnimView;
    this.recordTime = recordTime;
    this.recyclerviewImage = recyclerviewImage;
    this.stopOrStatView = stopOrStatView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMeettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's declared layout params are not applied and the view stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMeettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToRoot false lets the root get parent-specific layout
    // params. The manual addView below then needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(AppResources.layout.activity_meetting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMeettingBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The order decides the error. With content present but both itemMark and recordTime missing,
    // bind stops at itemMark, the sixth lookup, and never searches for recordTime.
    missingId: {
      id = AppResources.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = AppResources.id.contentView;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = AppResources.id.gone;
      ImageView gone = ViewBindings.findChildViewById(rootView, id);
      if (gone == null) {
        break missingId;
      }

      id = AppResources.id.imageContent;
      LinearLayout imageContent = ViewBindings.findChildViewById(rootView, id);
      if (imageContent == null) {
        break missingId;
      }

      id = AppResources.id.item_image;
      FrameLayout itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = AppResources.id.itemMark;
      FrameLayout itemMark = ViewBindings.findChildViewById(rootView, id);
      if (itemMark == null) {
        break missingId;
      }

      id = AppResources.id.loadingView;
      FrameLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // The cast sits between lookups. A root that is not a LinearLayout throws ClassCastException
      // after the first seven lookups succeed and before the last four run.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = AppResources.id.recordAnimView;
      // The lookup's result is typed by this assignment. A view with this id that is not a
      // LottieAnimationView makes the assignment throw ClassCastException instead of being
      // reported as missing.
      LottieAnimationView recordAnimView = ViewBindings.findChildViewById(rootView, id);
      if (recordAnimView == null) {
        break missingId;
      }

      id = AppResources.id.recordTime;
      TextView recordTime = ViewBindings.findChildViewById(rootView, id);
      if (recordTime == null) {
        break missingId;
      }

      id = AppResources.id.recyclerviewImage;
      RecyclerView recyclerviewImage = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewImage == null) {
        break missingId;
      }

      id = AppResources.id.stopOrStatView;
      ImageView stopOrStatView = ViewBindings.findChildViewById(rootView, id);
      if (stopOrStatView == null) {
        break missingId;
      }

      return new ActivityMeettingBinding((LinearLayout) rootView, content, contentView, gone,
          imageContent, itemImage, itemMark, loadingView, rootLayout, recordAnimView, recordTime,
          recyclerviewImage, stopOrStatView);
    }
    // id holds the failed lookup's value here; its resource name makes the exception message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
