/*
 * Inflates the remote-control fragment's layout and looks up each of its buttons once, so callers
 * reach every view through a final field instead of repeated lookups. The constructor runs the
 * lookups against an existing root. The inflate overloads first create that root from
 * fragment_remote and then wrap it.
 */
package com.beldenix.universal.tv.remote.control.roku.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;
import com.beldenix.universal.tv.remote.control.roku.R;

/**
 * The views of layout/fragment_remote.xml.
 */
public final class FragmentRemoteBinding {
    /**
     * The inflated layout itself, returned by getRoot; the cast in inflate requires the layout's
     * top element to be a LinearLayout.
     */
    public final LinearLayout root;
    public final View powerButton;
    public final View backButton;
    public final View homeButton;
    public final View upButton;
    public final View downButton;
    public final View leftButton;
    public final View rightButton;
    public final View okButton;
    public final View rewindButton;
    public final View playButton;
    public final View fastForwardButton;
    public final View volumeDownButton;
    public final View volumeUpButton;
    public final ToggleButton muteButton;

    /**
     * Any id that is absent from the layout leaves its field null, because findViewById returns
     * null when nothing matches; the constructor does not check for this.
     */
    public FragmentRemoteBinding(LinearLayout root) {
        this.root = root;
        this.powerButton = root.findViewById(R.id.powerButton);
        this.backButton = root.findViewById(R.id.backButton);
        this.homeButton = root.findViewById(R.id.homeButton);
        this.upButton = root.findViewById(R.id.upButton);
        this.downButton = root.findViewById(R.id.downButton);
        this.leftButton = root.findViewById(R.id.leftButton);
        this.rightButton = root.findViewById(R.id.rightButton);
        this.okButton = root.findViewById(R.id.okButton);
        this.rewindButton = root.findViewById(R.id.rewindButton);
        this.playButton = root.findViewById(R.id.playButton);
        this.fastForwardButton = root.findViewById(R.id.fastForwardButton);
        this.volumeDownButton = root.findViewById(R.id.volumeDownButton);
        this.volumeUpButton = root.findViewById(R.id.volumeUpButton);
        // findViewById's generic result is cast to ToggleButton on this assignment, so a view of
        // another type under muteButton throws ClassCastException here.
        this.muteButton = root.findViewById(R.id.muteButton);
    }

    public static FragmentRemoteBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and unattached, so the caller must add the root to a view
        // hierarchy itself.
        return inflate(inflater, null, false);
    }

    public static FragmentRemoteBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // If the top element of fragment_remote is not a LinearLayout, this cast throws
        // ClassCastException before any lookup runs.
        return new FragmentRemoteBinding((LinearLayout) inflater.inflate(R.layout.fragment_remote, parent, attachToParent));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
