/*
 * Gives typed access to the views of the activity_detail layout. inflate produces the layout's
 * root and passes it to bind. bind resolves thirty child views by id in a fixed order. It either
 * returns a holder whose thirty-two final fields are set once, or throws naming the first missing
 * id. The root must be a FrameLayout and fills two fields, rootView and rootLayout.
 */
package com.garrodex.xq.voicehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrodex.xq.pusher2.AppResources;
import com.garrodex.xq.voicehelper.widget.TimerSeekBar;

/**
 * Instances normally come from bind. The public constructor accepts any views and checks nothing.
 */
public final class ActivityDetailBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout back;

  @NonNull
  public final ImageView backward;

  @NonNull
  public final FrameLayout controller;

  @NonNull
  public final TextView currentTime;

  @NonNull
  public final LinearLayout editContent;

  @NonNull
  public final Button editSubmit;

  @NonNull
  public final ImageView forward;

  @NonNull
  public final FrameLayout itemEdit;

  @NonNull
  public final FrameLayout itemMoreSet;

  @NonNull
  public final FrameLayout itemRobot;

  @NonNull
  public final FrameLayout itemSearch;

  @NonNull
  public final FrameLayout itemShare;

  @NonNull
  public final FrameLayout itemZimu;

  /**
   * Same object as rootView: bind passes the root, cast to FrameLayout, for both parameters.
   */
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final ImageView playOrStop;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final TextView searchCancel;

  @NonNull
  public final LinearLayout searchContent;

  @NonNull
  public final LinearLayout searchControllerContent;

  @NonNull
  public final CardView searchControllerLast;

  @NonNull
  public final CardView searchControllerNext;

  @NonNull
  public final TextView searchControllerText;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final TextView speed;

  @NonNull
  public final TextView submitServer;

  /**
   * Typed as the app's own TimerSeekBar widget, so the view with id timerSeek must be that class
   * or a subclass. Otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TimerSeekBar timerSeek;

  @NonNull
  public final TextView tipSubmit;

  @NonNull
  public final TextView tipTrans;

  @NonNull
  public final FrameLayout toolContent;

  @NonNull
  public final TextView totalTime;

  @NonNull
  public final TextView zimuView;

  /**
   * Parameters are positional and many share a type. Swapping two FrameLayouts or TextViews would
   * compile but bind the wrong views, so bind passes them in exactly this order.
   */
  public ActivityDetailBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout back,
      @NonNull ImageView backward, @NonNull FrameLayout controller, @NonNull TextView currentTime,
      @NonNull LinearLayout editContent, @NonNull Button editSubmit, @NonNull ImageView forward,
      @NonNull FrameLayout itemEdit, @NonNull FrameLayout itemMoreSet,
      @NonNull FrameLayout itemRobot, @NonNull FrameLayout itemSearch,
      @NonNull FrameLayout itemShare, @NonNull FrameLayout itemZimu, @NonNull FrameLayout rootLayout,
      @NonNull ImageView playOrStop,
      @NonNull RecyclerView recyclerview, @NonNull TextView searchCancel,
      @NonNull LinearLayout searchContent, @NonNull LinearLayout searchControllerContent,
      @NonNull CardView searchControllerLast, @NonNull CardView searchControllerNext,
      @NonNull TextView searchControllerText, @NonNull EditText searchInput, @NonNull TextView speed,
      @NonNull TextView submitServer, @NonNull TimerSeekBar timerSeek, @NonNull TextView tipSubmit,
      @NonNull TextView tipTrans, @NonNull FrameLayout toolContent, @NonNull TextView totalTime,
      @NonNull TextView zimuView) {
    this.rootView = rootView;
    this.back = back;
    this.backward = backward;
    this.controller = controller;
    this.currentTime = currentTime;
    this.editContent = editContent;
    this.editSubmit = editSubmit;
    this.forward = forward;
    this.itemEdit = itemEdit;
    this.itemMoreSet = itemMoreSet;
    this.itemRobot = itemRobot;
    this.itemSearch = itemSearch;
    this.itemShare = itemShare;
    this.itemZimu = itemZimu;
    this.rootLayout = rootLayout;
    this.playOrStop = playOrStop;
    this.recyclerview = recyclerview;
    this.searchCancel = searchCancel;
    this.searchContent = searchContent;
    this.searchControllerContent = searchControllerContent;
    this.searchControllerLast = searchControllerLast;
    this.searchControllerNext = searchControllerNext;
    this.searchControllerText = searchControllerText;
    this.searchInput = searchInput;
    this.speed = speed;
    this.submitServer = submitServer;
    this.timerSeek = timerSeek;
    this.tipSubmit = tipSubmit;
    this.tipTrans = tipTrans;
    this.toolContent = toolContent;
    this.totalTime = totalTime;
    this.zimuView = zimuView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root rather than the parent. Attaching
    // happens by hand on the next lines.
    View root = inflater.inflate(AppResources.layout.activity_detail, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailBinding bind(@NonNull View rootView) {
    // Shared by every step. When a lookup fails it still holds that step's id, which the code
    // after the block turns into the error text.
    int id;
    // Thirty lookups run in order, and each one breaks out on null. For example, if only zimuView
    // is absent, the first twenty-nine succeed, the last breaks out, and the exception names
    // zimuView.
    missingId: {
      // findChildViewById searches the root's descendants, not the root itself, so an id set on
      // the root would not satisfy any of these steps.
      id = AppResources.id.back;
      FrameLayout back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = AppResources.id.backward;
      ImageView backward = ViewBindings.findChildViewById(rootView, id);
      if (backward == null) {
        break missingId;
      }

      id = AppResources.id.controller;
      FrameLayout controller = ViewBindings.findChildViewById(rootView, id);
      if (controller == null) {
        break missingId;
      }

      id = AppResources.id.currentTime;
      TextView currentTime = ViewBindings.findChildViewById(rootView, id);
      if (currentTime == null) {
        break missingId;
      }

      id = AppResources.id.editContent;
      LinearLayout editContent = ViewBindings.findChildViewById(rootView, id);
      if (editContent == null) {
        break missingId;
      }

      id = AppResources.id.editSubmit;
      Button editSubmit = ViewBindings.findChildViewById(rootView, id);
      if (editSubmit == null) {
        break missingId;
      }

      id = AppResources.id.forward;
      ImageView forward = ViewBindings.findChildViewById(rootView, id);
      if (forward == null) {
        break missingId;
      }

      id = AppResources.id.itemEdit;
      FrameLayout itemEdit = ViewBindings.findChildViewById(rootView, id);
      if (itemEdit == null) {
        break missingId;
      }

      id = AppResources.id.itemMoreSet;
      FrameLayout itemMoreSet = ViewBindings.findChildViewById(rootView, id);
      if (itemMoreSet == null) {
        break missingId;
      }

      id = AppResources.id.itemRobot;
      FrameLayout itemRobot = ViewBindings.findChildViewById(rootView, id);
      if (itemRobot == null) {
        break missingId;
      }

      id = AppResources.id.itemSearch;
      FrameLayout itemSearch = ViewBindings.findChildViewById(rootView, id);
      if (itemSearch == null) {
        break missingId;
      }

      id = AppResources.id.itemShare;
      FrameLayout itemShare = ViewBindings.findChildViewById(rootView, id);
      if (itemShare == null) {
        break missingId;
      }

      id = AppResources.id.itemZimu;
      FrameLayout itemZimu = ViewBindings.findChildViewById(rootView, id);
      if (itemZimu == null) {
        break missingId;
      }

      // The cast comes after thirteen lookups. A root that is not a FrameLayout throws
      // ClassCastException here only if those thirteen views were all found.
      FrameLayout rootAlias = (FrameLayout) rootView;

      id = AppResources.id.playOrStop;
      ImageView playOrStop = ViewBindings.findChildViewById(rootView, id);
      if (playOrStop == null) {
        break missingId;
      }

      id = AppResources.id.recyclerview;
      // The RecyclerView is returned as found. bind sets no adapter or layout manager on it, so
      // the caller must do that.
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = AppResources.id.searchCancel;
      TextView searchCancel = ViewBindings.findChildViewById(rootView, id);
      if (searchCancel == null) {
        break missingId;
      }

      id = AppResources.id.searchContent;
      LinearLayout searchContent = ViewBindings.findChildViewById(rootView, id);
      if (searchContent == null) {
        break missingId;
      }

      id = AppResources.id.searchControllerContent;
      LinearLayout searchControllerContent = ViewBindings.findChildViewById(rootView, id);
      if (searchControllerContent == null) {
        break missingId;
      }

      id = AppResources.id.searchControllerLast;
      // The two search controls are CardViews, not Buttons. The declared type of each local
      // decides which class the found view must be.
      CardView searchControllerLast = ViewBindings.findChildViewById(rootView, id);
      if (searchControllerLast == null) {
        break missingId;
      }

      id = AppResources.id.searchControllerNext;
      CardView searchControllerNext = ViewBindings.findChildViewById(rootView, id);
      if (searchControllerNext == null) {
        break missingId;
      }

      id = AppResources.id.searchControllerText;
      TextView searchControllerText = ViewBindings.findChildViewById(rootView, id);
      if (searchControllerText == null) {
        break missingId;
      }

      id = AppResources.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = AppResources.id.speed;
      TextView speed = ViewBindings.findChildViewById(rootView, id);
      if (speed == null) {
        break missingId;
      }

      id = AppResources.id.submitServer;
      TextView submitServer = ViewBindings.findChildViewById(rootView, id);
      if (submitServer == null) {
        break missingId;
      }

      id = AppResources.id.timerSeek;
      TimerSeekBar timerSeek = ViewBindings.findChildViewById(rootView, id);
      if (timerSeek == null) {
        break missingId;
      }

      // The resource id is tip_submit while the field is tipSubmit, so renaming the id in the
      // layout means changing this reference too.
      id = AppResources.id.tip_submit;
      TextView tipSubmit = ViewBindings.findChildViewById(rootView, id);
      if (tipSubmit == null) {
        break missingId;
      }

      // Same id-to-field pairing as above: tip_trans feeds tipTrans.
      id = AppResources.id.tip_trans;
      TextView tipTrans = ViewBindings.findChildViewById(rootView, id);
      if (tipTrans == null) {
        break missingId;
      }

      id = AppResources.id.toolContent;
      FrameLayout toolContent = ViewBindings.findChildViewById(rootView, id);
      if (toolContent == null) {
        break missingId;
      }

      id = AppResources.id.totalTime;
      TextView totalTime = ViewBindings.findChildViewById(rootView, id);
      if (totalTime == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the return below means all thirty children were
      // found.
      id = AppResources.id.zimuView;
      TextView zimuView = ViewBindings.findChildViewById(rootView, id);
      if (zimuView == null) {
        break missingId;
      }

      // rootAlias fills both the rootView and rootLayout slots, the first and fifteenth arguments.
      return new ActivityDetailBinding(rootAlias, back, backward, controller, currentTime,
          editContent, editSubmit, forward, itemEdit, itemMoreSet, itemRobot, itemSearch, itemShare,
          itemZimu, rootAlias, playOrStop, recyclerview, searchCancel, searchContent,
          searchControllerContent, searchControllerLast, searchControllerNext, searchControllerText,
          searchInput, speed, submitServer, timerSeek, tipSubmit, tipTrans, toolContent, totalTime,
          zimuView);
    }
    // getResourceName converts the failing id to its full package:type/entry name. The exception
    // is a NullPointerException carrying that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
