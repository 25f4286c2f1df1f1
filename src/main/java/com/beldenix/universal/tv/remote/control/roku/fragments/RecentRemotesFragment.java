/*
 * Shows the saved remotes in a list, newest first, with an empty view when there are none.
 * onCreateView inflates the binding and calls loadRecentRemotes. Its task reads every saved device
 * on a worker thread. Back on the main thread it reverses the list, sets the empty view and hands
 * the list to a SavedDeviceAdapter. The fragment is that adapter's listener: onEmpty shows the
 * empty view, and onComplete asks the hosting RemoteDashboard to show the remote control.
 */
package com.beldenix.universal.tv.remote.control.roku.fragments;

import kotlin.jvm.internal.Intrinsics;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beldenix.universal.tv.remote.control.roku.activities.RemoteDashboard;

import java.util.Collections;
import java.util.List;

import app.remote.ui.SavedDeviceAdapter;

import db.DeviceDatabase;

import databinding.RecentRemotesBinding;

import app.ui.DeviceStore;

public final class RecentRemotesFragment extends Fragment implements SavedDeviceAdapter.EmptyListener, DeviceStore {

    /**
     * Holds the inflated views; it is null before onCreateView and after onDestroyView.
     */
    public RecentRemotesBinding binding;
    /**
     * Set by the load task; it is the same list object that is later reversed and handed to the
     * adapter.
     */
    public List remotes;

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Dropping the binding releases the view tree, and the load task checks for this null.
        binding = null;
    }

    /**
     * Throws when no view exists, so call it only between onCreateView and onDestroyView.
     */
    public final RecentRemotesBinding getBinding() {
        RecentRemotesBinding current = binding;
        Intrinsics.checkNotNull(current);
        return current;
    }

    public final void loadRecentRemotes() {

        // Reads the saved remotes off the main thread and shows them newest first.
        final class RemoteLoadTask extends AsyncTask<Void, Void, List> {

            RemoteLoadTask() {
                Intrinsics.checkNotNullParameter(RecentRemotesFragment.this, "this$0");
            }

            @Override
            public List doInBackground(Void... voids) {
                Intrinsics.checkNotNullParameter(voids, "voids");
                // requireActivity throws if the fragment is detached by the time this runs.
                remotes = DeviceDatabase.getInstance(requireActivity()).getDatabase().taskDao().getAll();
                Intrinsics.checkNotNull(remotes);
                return remotes;
            }

            @Override
            public void onPostExecute(List tasks) {
                Intrinsics.checkNotNullParameter(tasks, "tasks");
                super.onPostExecute(tasks);
                // The view is gone when the screen was left before the read completed.
                if (binding == null) {
                    return;
                }

                // Reverses in place, and since tasks and remotes are the same list, both now hold
                // the reversed order.
                Collections.reverse(tasks);
                Integer count;
                if (remotes != null) {
                    count = Integer.valueOf(remotes.size());
                } else {
                    count = null;
                }
                // count is null only when remotes is null, and then this check throws rather than
                // continuing.
                Intrinsics.checkNotNull(count);
                // The empty view shows only when the count is zero.
                if (count.intValue() > 0) {
                    getBinding().emptyView.setVisibility(View.GONE);
                } else {
                    getBinding().emptyView.setVisibility(View.VISIBLE);
                }
                // A fresh layout manager and adapter are set on every load, so three saved remotes
                // give an adapter over those three in reversed order.
                getBinding().remotesList.setLayoutManager(new LinearLayoutManager(requireActivity()));
                // The fragment is passed twice because it implements both
                // SavedDeviceAdapter.EmptyListener and DeviceStore.
                SavedDeviceAdapter adapter = new SavedDeviceAdapter(requireActivity(), RecentRemotesFragment.this, tasks, RecentRemotesFragment.this);
                getBinding().remotesList.setAdapter(adapter);
            }
        }

        // Each call starts a new task, and nothing here cancels an earlier one.
        new RemoteLoadTask().execute(new Void[0]);
    }

    @Override
    public void onComplete() {

        // getActivity is null once the fragment is detached, and the cast throws if the host is
        // not a RemoteDashboard.
        RemoteDashboard parentActivity = (RemoteDashboard) getActivity();
        if (parentActivity != null) {
            parentActivity.showRemoteControl();
        }
    }

    @Override
    public void onEmpty() {
        // Only the empty view changes; the list's visibility is left as is.
        getBinding().emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        binding = RecentRemotesBinding.inflate(inflater, container, false);
        ConstraintLayout root = getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        // Loading starts after the binding is set, so the task's result has views to fill.
        loadRecentRemotes();
        return root;
    }

}
