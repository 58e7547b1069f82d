/*
 * Holds typed references to the views of the activity_main layout, so callers can reach them
 * without their own id searches. Either inflate overload builds the view tree and passes its root
 * to bind. bind can also wrap a tree inflated elsewhere. It searches for each required child by id
 * in a fixed order and throws a NullPointerException naming the first one absent. The root must be
 * a CoordinatorLayout, and it is exposed twice, as rootView and as coordinatorLayout. Every field
 * is final and set once in the constructor, so a binding stays tied to the single tree it was
 * built from.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.garrodex.xq.pusher2.AppResources;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; when built through bind it is the same object as
   * coordinatorLayout.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout itemAsr;

  @NonNull
  public final LinearLayout itemAsrLong;

  @NonNull
  public final LinearLayout itemFile;

  @NonNull
  public final LinearLayout itemFloat;

  @NonNull
  public final LinearLayout itemHelp;

  @NonNull
  public final LinearLayout itemMeet;

  /**
   * Not found by a child search: bind fills it by casting the root itself, so it equals rootView.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final ImageView searchBtn;

  @NonNull
  public final CardView startMeet;

  /**
   * Stores the views without checking them. bind rejects nulls before calling it, so a direct
   * caller must supply non-null views itself.
   */
  public ActivityMainBinding(@NonNull CoordinatorLayout rootView, @NonNull LinearLayout itemAsr,
      @NonNull LinearLayout itemAsrLong, @NonNull LinearLayout itemFile,
      @NonNull LinearLayout itemFloat, @NonNull LinearLayout itemHelp,
      @NonNull LinearLayout itemMeet, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull RecyclerView recyclerview, @NonNull SmartRefreshLayout refreshLayout,
      @NonNull ImageView searchBtn, @NonNull CardView startMeet) {
    this.rootView = rootView;
    this.itemAsr = itemAsr;
    this.itemAsrLong = itemAsrLong;
    this.itemFile = itemFile;
    this.itemFloat = itemFloat;
    this.itemHelp = itemHelp;
    this.itemMeet = itemMeet;
    this.coordinatorLayout = coordinatorLayout;
    this.recyclerview = recyclerview;
    this.refreshLayout = refreshLayout;
    this.searchBtn = searchBtn;
    this.startMeet = startMeet;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, layout params declared on the layout's root are not applied, and the
    // view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so the root's layout params are built for it.
    // Attaching is left false here and done below by hand, so attachToParent true with a null
    // parent throws a NullPointerException at addView.
    View root = inflater.inflate(AppResources.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Because the lookups run in this order, only the first missing view is reported and later
    // ones are never searched. For example, if item_asr exists but item_asr_long and itemFile do
    // not, the message names item_asr_long.
    missingId: {
      id = AppResources.id.item_asr;
      LinearLayout itemAsr = ViewBindings.findChildViewById(rootView, id);
      if (itemAsr == null) {
        break missingId;
      }

      id = AppResources.id.item_asr_long;
      LinearLayout itemAsrLong = ViewBindings.findChildViewById(rootView, id);
      if (itemAsrLong == null) {
        break missingId;
      }

      id = AppResources.id.itemFile;
      LinearLayout itemFile = ViewBindings.findChildViewById(rootView, id);
      if (itemFile == null) {
        break missingId;
      }

      id = AppResources.id.itemFloat;
      LinearLayout itemFloat = ViewBindings.findChildViewById(rootView, id);
      if (itemFloat == null) {
        break missingId;
      }

      id = AppResources.id.item_help;
      LinearLayout itemHelp = ViewBindings.findChildViewById(rootView, id);
      if (itemHelp == null) {
        break missingId;
      }

      id = AppResources.id.item_meet;
      LinearLayout itemMeet = ViewBindings.findChildViewById(rootView, id);
      if (itemMeet == null) {
        break missingId;
      }

      // The root is cast rather than searched for. A root that is not a CoordinatorLayout throws
      // ClassCastException here, after six lookups have succeeded and before the remaining four
      // run.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = AppResources.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = AppResources.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = AppResources.id.searchBtn;
      ImageView searchBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchBtn == null) {
        break missingId;
      }

      id = AppResources.id.startMeet;
      CardView startMeet = ViewBindings.findChildViewById(rootView, id);
      if (startMeet == null) {
        break missingId;
      }

      return new ActivityMainBinding((CoordinatorLayout) rootView, itemAsr, itemAsrLong, itemFile,
          itemFloat, itemHelp, itemMeet, coordinatorLayout, recyclerview, refreshLayout, searchBtn,
          startMeet);
    }
    // Reached only through a break, when id still holds the lookup that failed; getResourceName
    // turns the numeric id into its readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
