/*
 * Wraps the list_mark layout, a LinearLayout root with two required text views, content and time.
 * Both inflate overloads pass the inflated root to bind, which accepts any root of that shape and
 * fails with a NullPointerException naming the first missing id.
 */
package com.garrodex.xq.voicehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrodex.xq.pusher2.AppResources;

/**
 * 标记列表项Binding类
 */
public final class ListMarkBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView content;

    @NonNull
    public final TextView time;

    public ListMarkBinding(@NonNull LinearLayout rootView, @NonNull TextView content,
                           @NonNull TextView time) {
        this.rootView = rootView;
        this.content = content;
        this.time = time;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListMarkBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListMarkBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached and adds the root only when attachToParent is true, so bind receives
        // the layout root; true with a null parent throws at addView.
        View root = inflater.inflate(AppResources.layout.list_mark, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListMarkBinding bind(@NonNull View rootView) {
        int id;
        // Setting id before each lookup lets the throw below name the view that broke out; content
        // is checked first, so it is reported when both are absent.
        missingId: {
            id = AppResources.id.content;
            TextView content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }
            id = AppResources.id.time;
            TextView time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            // Throws ClassCastException unless the root is a LinearLayout.
            return new ListMarkBinding((LinearLayout) rootView, content, time);
        }
        // The message carries the name as package:type/entry, for example <package>:id/time.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
