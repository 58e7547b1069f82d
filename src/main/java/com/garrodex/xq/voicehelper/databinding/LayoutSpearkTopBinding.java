/*
 * Wraps the layout_speark_top layout in typed, final references: the inflate overloads build the
 * tree from AppResources.layout.layout_speark_top and pass the root to bind, which looks up nine
 * required child views and stores them with the root. The children are text views, LinearLayout
 * containers, an image RecyclerView and a FlowLayout from the ironbear775 flow layout library. The
 * first missing id aborts binding with a NullPointerException naming that resource, and the root
 * must be a ConstraintLayout.
 */
package com.garrodex.xq.voicehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironbear775.android.flowlayoutlibrary.FlowLayout;
import com.garrodex.xq.pusher2.AppResources;

/**
 * layout_speark_top布局Binding类
 */
public final class LayoutSpearkTopBinding implements ViewBinding {
    /**
     * getRoot returns this as ConstraintLayout, so callers can use the root without casting.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView description;

    /**
     * findChildViewById is generic, so the view at id flowLayout must really be this library
     * FlowLayout; a view of another class fails with ClassCastException at the assignment in bind.
     */
    @NonNull
    public final FlowLayout flowLayout;

    @NonNull
    public final LinearLayout imageContent;

    @NonNull
    public final LinearLayout itemMarks;

    @NonNull
    public final LinearLayout keywordView;

    @NonNull
    public final TextView marks;

    @NonNull
    public final RecyclerView recyclerviewImage;

    /**
     * Bound from the id times, not timesView, and titleView below from the id title, so a search
     * for those ids in the layout leads here.
     */
    @NonNull
    public final TextView timesView;

    @NonNull
    public final TextView titleView;

    public LayoutSpearkTopBinding(@NonNull ConstraintLayout rootView,
                                  @NonNull TextView description, @NonNull FlowLayout flowLayout,
                                  @NonNull LinearLayout imageContent, @NonNull LinearLayout itemMarks,
                                  @NonNull LinearLayout keywordView, @NonNull TextView marks,
                                  @NonNull RecyclerView recyclerviewImage,
                                  @NonNull TextView timesView, @NonNull TextView titleView) {
        this.rootView = rootView;
        this.description = description;
        this.flowLayout = flowLayout;
        this.imageContent = imageContent;
        this.itemMarks = itemMarks;
        this.keywordView = keywordView;
        this.marks = marks;
        this.recyclerviewImage = recyclerviewImage;
        this.timesView = timesView;
        this.titleView = titleView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutSpearkTopBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutSpearkTopBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and adds the root only when attachToParent is true, so bind
        // sees the layout root; true with a null parent throws at addView.
        View root = inflater.inflate(AppResources.layout.layout_speark_top, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutSpearkTopBinding bind(@NonNull View rootView) {
        int id;
        // id is set before every lookup, so a break leaves it on the first view that was not found
        // and the throw reports that one. With description and marks both absent, description is
        // named.
        missingId: {
            id = AppResources.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }
            id = AppResources.id.flowLayout;
            FlowLayout flowLayout = ViewBindings.findChildViewById(rootView, id);
            if (flowLayout == null) {
                break missingId;
            }
            id = AppResources.id.imageContent;
            LinearLayout imageContent = ViewBindings.findChildViewById(rootView, id);
            if (imageContent == null) {
                break missingId;
            }
            id = AppResources.id.itemMarks;
            LinearLayout itemMarks = ViewBindings.findChildViewById(rootView, id);
            if (itemMarks == null) {
                break missingId;
            }
            id = AppResources.id.keywordView;
            LinearLayout keywordView = ViewBindings.findChildViewById(rootView, id);
            if (keywordView == null) {
                break missingId;
            }
            id = AppResources.id.marks;
            TextView marks = ViewBindings.findChildViewById(rootView, id);
            if (marks == null) {
                break missingId;
            }
            id = AppResources.id.recyclerviewImage;
            RecyclerView recyclerviewImage = ViewBindings.findChildViewById(rootView, id);
            if (recyclerviewImage == null) {
                break missingId;
            }
            // The field is timesView but the resource id is times; a rename in the XML must update
            // this line, or the lookup misses and bind throws.
            id = AppResources.id.times;
            TextView timesView = ViewBindings.findChildViewById(rootView, id);
            if (timesView == null) {
                break missingId;
            }
            id = AppResources.id.title;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            // Throws ClassCastException unless the root is a ConstraintLayout.
            return new LayoutSpearkTopBinding((ConstraintLayout) rootView, description, flowLayout,
                    imageContent, itemMarks, keywordView, marks, recyclerviewImage, timesView,
                    titleView);
        }
        // The name comes back as package:type/entry, for example <package>:id/flowLayout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
