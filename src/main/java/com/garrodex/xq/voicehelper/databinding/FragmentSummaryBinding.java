/*
 * Wraps the fragment_summary layout in typed, final references: the inflate overloads build the
 * tree and pass its root to bind, which looks up six required child views by id and stores them
 * with the root. bind can also take a root inflated elsewhere; a missing id stops it with a
 * NullPointerException naming that resource, and the root must be a NestedScrollView.
 */
package com.garrodex.xq.voicehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrodex.xq.pusher2.AppResources;

/**
 * Summary界面Binding类
 */
public final class FragmentSummaryBinding implements ViewBinding {
    /**
     * The root type is NestedScrollView, unlike the LinearLayout roots of other bindings here, and
     * getRoot returns that narrower type so callers need no cast.
     */
    @NonNull
    public final NestedScrollView rootView;

    @NonNull
    public final LinearLayout itemChat;

    @NonNull
    public final LinearLayout itemMind;

    @NonNull
    public final LinearLayout itemPPT;

    @NonNull
    public final LinearLayout itemTranslate;

    @NonNull
    public final LinearLayout itemWait;

    @NonNull
    public final TextView summaryText;

    public FragmentSummaryBinding(@NonNull NestedScrollView rootView,
                                  @NonNull LinearLayout itemChat, @NonNull LinearLayout itemMind,
                                  @NonNull LinearLayout itemPPT, @NonNull LinearLayout itemTranslate,
                                  @NonNull LinearLayout itemWait, @NonNull TextView summaryText) {
        this.rootView = rootView;
        this.itemChat = itemChat;
        this.itemMind = itemMind;
        this.itemPPT = itemPPT;
        this.itemTranslate = itemTranslate;
        this.itemWait = itemWait;
        this.summaryText = summaryText;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSummaryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSummaryBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is added to parent by hand only when asked, so bind always receives the layout
        // root; passing true with a null parent throws at addView.
        View root = inflater.inflate(AppResources.layout.fragment_summary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSummaryBinding bind(@NonNull View rootView) {
        int id;
        // id is assigned before each lookup so that a break carries the failing id to the throw
        // below. Checks run in field order: if itemMind and summaryText are both absent, itemMind
        // is reported.
        missingId: {
            id = AppResources.id.itemChat;
            LinearLayout itemChat = ViewBindings.findChildViewById(rootView, id);
            if (itemChat == null) {
                break missingId;
            }
            id = AppResources.id.itemMind;
            LinearLayout itemMind = ViewBindings.findChildViewById(rootView, id);
            if (itemMind == null) {
                break missingId;
            }
            id = AppResources.id.itemPPT;
            LinearLayout itemPPT = ViewBindings.findChildViewById(rootView, id);
            if (itemPPT == null) {
                break missingId;
            }
            id = AppResources.id.itemTranslate;
            LinearLayout itemTranslate = ViewBindings.findChildViewById(rootView, id);
            if (itemTranslate == null) {
                break missingId;
            }
            id = AppResources.id.itemWait;
            LinearLayout itemWait = ViewBindings.findChildViewById(rootView, id);
            if (itemWait == null) {
                break missingId;
            }
            id = AppResources.id.summaryText;
            TextView summaryText = ViewBindings.findChildViewById(rootView, id);
            if (summaryText == null) {
                break missingId;
            }

            // The cast fails with ClassCastException unless the root is a NestedScrollView.
            return new FragmentSummaryBinding((NestedScrollView) rootView, itemChat, itemMind,
                    itemPPT, itemTranslate, itemWait, summaryText);
        }
        // The message ends with the resource name in package:type/entry form, for example
        // <package>:id/itemChat.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
