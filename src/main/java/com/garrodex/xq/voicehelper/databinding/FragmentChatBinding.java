/*
 * Wraps the fragment_chat layout in typed, final references: both inflate overloads build the view
 * tree from AppResources.layout.fragment_chat and pass its root to bind, which looks up ten
 * required child views by id and stores them with the root. A caller may also skip inflation and
 * hand an already inflated root straight to bind, so every instance comes through the same lookups
 * and the same failure rule. The first missing id aborts binding with a NullPointerException
 * naming that resource, and the root must be a LinearLayout.
 */
package com.garrodex.xq.voicehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrodex.xq.pusher2.AppResources;

/**
 * Chat界面界面Binding类
 */
public final class FragmentChatBinding implements ViewBinding {
    /**
     * Holds the same View object bind received, cast to LinearLayout, so getRoot returns exactly
     * the view the caller inflated or passed in.
     */
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LinearLayout clearView;

    @NonNull
    public final LinearLayout inputBackground;

    @NonNull
    public final TextView inputSend;

    @NonNull
    public final EditText inputView;

    @NonNull
    public final RecyclerView recyclerview;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final TextView simple1;

    @NonNull
    public final TextView simple2;

    @NonNull
    public final TextView simple3;

    @NonNull
    public final LinearLayout stopView;

    public FragmentChatBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout clearView,
                               @NonNull LinearLayout inputBackground, @NonNull TextView inputSend,
                               @NonNull EditText inputView, @NonNull RecyclerView recyclerview,
                               @NonNull NestedScrollView scrollView, @NonNull TextView simple1,
                               @NonNull TextView simple2, @NonNull TextView simple3,
                               @NonNull LinearLayout stopView) {
        this.rootView = rootView;
        this.clearView = clearView;
        this.inputBackground = inputBackground;
        this.inputSend = inputSend;
        this.inputView = inputView;
        this.recyclerview = recyclerview;
        this.scrollView = scrollView;
        this.simple1 = simple1;
        this.simple2 = simple2;
        this.simple3 = simple3;
        this.stopView = stopView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no ViewGroup to generate layout params for the root,
        // so the root's layout_ attributes from the XML are not applied at this point.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with false and adds the root by hand, so bind always gets the layout root
        // rather than the parent; parent is still passed so the root receives matching layout
        // params. Passing true with a null parent throws at addView.
        View root = inflater.inflate(AppResources.layout.fragment_chat, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentChatBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its id before the lookup, so breaking out of this labelled block leaves
        // id naming the view that was absent. Lookups stop at the first miss: with inputSend and
        // stopView both missing, the message names inputSend.
        missingId: {
            id = AppResources.id.clearView;
            LinearLayout clearView = ViewBindings.findChildViewById(rootView, id);
            if (clearView == null) {
                break missingId;
            }
            id = AppResources.id.inputBackground;
            LinearLayout inputBackground = ViewBindings.findChildViewById(rootView, id);
            if (inputBackground == null) {
                break missingId;
            }
            id = AppResources.id.inputSend;
            TextView inputSend = ViewBindings.findChildViewById(rootView, id);
            if (inputSend == null) {
                break missingId;
            }
            id = AppResources.id.inputView;
            EditText inputView = ViewBindings.findChildViewById(rootView, id);
            if (inputView == null) {
                break missingId;
            }
            id = AppResources.id.recyclerview;
            RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
            if (recyclerview == null) {
                break missingId;
            }
            id = AppResources.id.scrollView;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }
            id = AppResources.id.simple1;
            TextView simple1 = ViewBindings.findChildViewById(rootView, id);
            if (simple1 == null) {
                break missingId;
            }
            id = AppResources.id.simple2;
            TextView simple2 = ViewBindings.findChildViewById(rootView, id);
            if (simple2 == null) {
                break missingId;
            }
            id = AppResources.id.simple3;
            TextView simple3 = ViewBindings.findChildViewById(rootView, id);
            if (simple3 == null) {
                break missingId;
            }
            id = AppResources.id.stopView;
            LinearLayout stopView = ViewBindings.findChildViewById(rootView, id);
            if (stopView == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a LinearLayout, so bind accepts only a
            // root of the fragment_chat root's type.
            return new FragmentChatBinding((LinearLayout) rootView, clearView, inputBackground,
                    inputSend, inputView, recyclerview, scrollView, simple1, simple2, simple3,
                    stopView);
        }
        // getResourceName returns the package:type/entry form, giving a message such as Missing
        // required view with ID: <package>:id/inputSend. The local may reuse the label's name
        // because Java keeps labels in a separate namespace.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
