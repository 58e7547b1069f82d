/*
 * Wraps the list_image_small layout, a FrameLayout root holding one required ImageView. Both
 * inflate overloads end in bind, which throws a NullPointerException naming the imageView resource
 * when it is absent.
 */
package com.garrodex.xq.voicehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrodex.xq.pusher2.AppResources;

/**
 * 小图列表项Binding类
 */
public final class ListImageSmallBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final ImageView imageView;

    public ListImageSmallBinding(@NonNull FrameLayout rootView, @NonNull ImageView imageView) {
        this.rootView = rootView;
        this.imageView = imageView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListImageSmallBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListImageSmallBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // Adds the root to parent by hand only when asked; true with a null parent throws at
        // addView.
        View root = inflater.inflate(AppResources.layout.list_image_small, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListImageSmallBinding bind(@NonNull View rootView) {
        // With one required view, no labelled block is needed: the miss throws at once, naming
        // this id.
        int id = AppResources.id.imageView;
        ImageView imageView = ViewBindings.findChildViewById(rootView, id);
        if (imageView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // Throws ClassCastException unless the root is a FrameLayout.
        return new ListImageSmallBinding((FrameLayout) rootView, imageView);
    }
}
