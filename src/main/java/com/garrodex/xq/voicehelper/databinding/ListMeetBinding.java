/*
 * Wraps the list_meet layout in typed, final references: the inflate overloads build the tree from
 * AppResources.layout.list_meet and pass the root to bind, which looks up nineteen required child
 * views and stores them with the root. These are a CardView, a description and title and times
 * text, four key and three summary text views each with a LinearLayout container, an image
 * RecyclerView, a state ImageView and four tool LinearLayouts. A missing id stops binding with a
 * NullPointerException naming the first absent resource in lookup order, and the root must be a
 * FrameLayout.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrodex.xq.pusher2.AppResources;

/**
 * 会议记录列表项Binding类
 */
public final class ListMeetBinding implements ViewBinding {
    /**
     * getRoot returns this as FrameLayout, so callers can use the root without casting.
     */
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final TextView description;
    /**
     * Bound from the id item, not itemCard; the view at that id must be a CardView or the
     * assignment in bind throws ClassCastException.
     */
    @NonNull
    public final CardView itemCard;
    /**
     * key1 to key4 are four separate required text views, each bound from its own id, alongside
     * the container keyView.
     */
    @NonNull
    public final TextView key1;
    @NonNull
    public final TextView key2;
    @NonNull
    public final TextView key3;
    @NonNull
    public final TextView key4;
    @NonNull
    public final LinearLayout keyView;
    @NonNull
    public final RecyclerView recyclerviewImage;
    @NonNull
    public final ImageView stateView;
    /**
     * summary1 to summary3 are three separate required text views, each from its own id, alongside
     * the container summaryView.
     */
    @NonNull
    public final TextView summary1;
    @NonNull
    public final TextView summary2;
    @NonNull
    public final TextView summary3;
    @NonNull
    public final LinearLayout summaryView;
    /**
     * Bound from the id times, and titleView below from the id title, so a search for those ids in
     * the XML leads to these fields.
     */
    @NonNull
    public final TextView timesView;
    @NonNull
    public final TextView titleView;
    /**
     * The four tool containers are each required, so a layout variant without one of them cannot
     * be bound here.
     */
    @NonNull
    public final LinearLayout toolContent;
    @NonNull
    public final LinearLayout toolDelete;
    @NonNull
    public final LinearLayout toolKeyword;
    @NonNull
    public final LinearLayout toolShare;

    /**
     * Takes twenty views in the same order bind passes them; several parameters share a type, so
     * reordering them here or in bind would silently swap fields rather than fail to compile.
     */
    public ListMeetBinding(@NonNull FrameLayout rootView, @NonNull TextView description,
                           @NonNull CardView itemCard,
                           @NonNull TextView key1, @NonNull TextView key2,
                           @NonNull TextView key3, @NonNull TextView key4,
                           @NonNull LinearLayout keyView,
                           @NonNull RecyclerView recyclerviewImage, @NonNull ImageView stateView,
                           @NonNull TextView summary1,
                           @NonNull TextView summary2, @NonNull TextView summary3,
                           @NonNull LinearLayout summaryView,
                           @NonNull TextView timesView, @NonNull TextView titleView,
                           @NonNull LinearLayout toolContent,
                           @NonNull LinearLayout toolDelete, @NonNull LinearLayout toolKeyword,
                           @NonNull LinearLayout toolShare) {
        this.rootView = rootView;
        this.description = description;
        this.itemCard = itemCard;
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.key4 = key4;
        this.keyView = keyView;
        this.recyclerviewImage = recyclerviewImage;
        this.stateView = stateView;
        this.summary1 = summary1;
        this.summary2 = summary2;
        this.summary3 = summary3;
        this.summaryView = summaryView;
        this.timesView = timesView;
        this.titleView = titleView;
        this.toolContent = toolContent;
        this.toolDelete = toolDelete;
        this.toolKeyword = toolKeyword;
        this.toolShare = toolShare;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListMeetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListMeetBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached and adds the root only when attachToParent is true, so bind always
        // receives the layout root; passing true with a null parent throws at addView.
        View root = inflater.inflate(AppResources.layout.list_meet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListMeetBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id first, so a break out of this block leaves id on the view that
        // was missing and the throw reports it. Lookups stop at the first miss: if key3 and
        // toolShare are both absent, the message names key3 and toolShare is never checked.
        missingId: {
            id = AppResources.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }
            // The id item is looked up for the field itemCard, so the missing-view message would
            // name item rather than itemCard.
            id = AppResources.id.item;
            CardView itemCard = ViewBindings.findChildViewById(rootView, id);
            if (itemCard == null) {
                break missingId;
            }
            id = AppResources.id.key1;
            TextView key1 = ViewBindings.findChildViewById(rootView, id);
            if (key1 == null) {
                break missingId;
            }
            id = AppResources.id.key2;
            TextView key2 = ViewBindings.findChildViewById(rootView, id);
            if (key2 == null) {
                break missingId;
            }
            id = AppResources.id.key3;
            TextView key3 = ViewBindings.findChildViewById(rootView, id);
            if (key3 == null) {
                break missingId;
            }
            id = AppResources.id.key4;
            TextView key4 = ViewBindings.findChildViewById(rootView, id);
            if (key4 == null) {
                break missingId;
            }
            id = AppResources.id.keyView;
            LinearLayout keyView = ViewBindings.findChildViewById(rootView, id);
            if (keyView == null) {
                break missingId;
            }
            id = AppResources.id.recyclerviewImage;
            RecyclerView recyclerviewImage = ViewBindings.findChildViewById(rootView, id);
            if (recyclerviewImage == null) {
                break missingId;
            }
            id = AppResources.id.stateView;
            ImageView stateView = ViewBindings.findChildViewById(rootView, id);
            if (stateView == null) {
                break missingId;
            }
            id = AppResources.id.summary1;
            TextView summary1 = ViewBindings.findChildViewById(rootView, id);
            if (summary1 == null) {
                break missingId;
            }
            id = AppResources.id.summary2;
            TextView summary2 = ViewBindings.findChildViewById(rootView, id);
            if (summary2 == null) {
                break missingId;
            }
            id = AppResources.id.summary3;
            TextView summary3 = ViewBindings.findChildViewById(rootView, id);
            if (summary3 == null) {
                break missingId;
            }
            id = AppResources.id.summaryView;
            LinearLayout summaryView = ViewBindings.findChildViewById(rootView, id);
            if (summaryView == null) {
                break missingId;
            }
            // Field and id names differ here and for title below, so the message names times or
            // title for a missing timesView or titleView.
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
            id = AppResources.id.toolContent;
            LinearLayout toolContent = ViewBindings.findChildViewById(rootView, id);
            if (toolContent == null) {
                break missingId;
            }
            id = AppResources.id.toolDelete;
            LinearLayout toolDelete = ViewBindings.findChildViewById(rootView, id);
            if (toolDelete == null) {
                break missingId;
            }
            id = AppResources.id.toolKeyword;
            LinearLayout toolKeyword = ViewBindings.findChildViewById(rootView, id);
            if (toolKeyword == null) {
                break missingId;
            }
            id = AppResources.id.toolShare;
            LinearLayout toolShare = ViewBindings.findChildViewById(rootView, id);
            if (toolShare == null) {
                break missingId;
            }

            // Arguments follow the constructor's parameter order; the root cast throws
            // ClassCastException unless the root is a FrameLayout.
            return new ListMeetBinding((FrameLayout) rootView, description, itemCard,
                    key1, key2, key3, key4, keyView, recyclerviewImage, stateView,
                    summary1, summary2, summary3, summaryView, timesView, titleView,
                    toolContent, toolDelete, toolKeyword, toolShare);
        }
        // getResourceName gives package:type/entry, so a missing CardView reads Missing required
        // view with ID: <package>:id/item.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
