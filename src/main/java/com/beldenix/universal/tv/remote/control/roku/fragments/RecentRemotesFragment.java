package com.beldenix.universal.tv.remote.control.roku.fragments;

import checks.KotlinChecks;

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

/**
 * Fragment listing saved remotes newest first; shows the empty view when none are stored.
 */
public final class RecentRemotesFragment extends Fragment implements SavedDeviceAdapter.EmptyListener, DeviceStore {

    public RecentRemotesBinding binding;
    public List remotes;

    /**
     * Static accessors let the nested load task reach the binding and the cached list.
     */
    public static final RecentRemotesBinding access$getBinding(RecentRemotesFragment fragment) {
        return fragment.getBinding();
    }

    public static final List access$getRemotes$p(RecentRemotesFragment fragment) {
        return fragment.remotes;
    }

    public static final void access$setRemotes$p(RecentRemotesFragment fragment, List remotes) {
        fragment.remotes = remotes;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Cleared so the view hierarchy is not held past the view's life; getBinding fails after
        // this point.
        binding = null;
    }

    /**
     * Only valid between onCreateView and onDestroyView; a null binding fails the check rather
     * than returning null.
     */
    public final RecentRemotesBinding getBinding() {
        RecentRemotesBinding current = binding;
        KotlinChecks.checkNotNull(current);
        return current;
    }

    public final void loadRecentRemotes() {

        // Reads the saved remotes off the main thread and shows them newest first.
        final class RemoteLoadTask extends AsyncTask<Void, Void, List> {

            RemoteLoadTask() {
                KotlinChecks.checkParameter(RecentRemotesFragment.this, "this$0");
            }

            @Override
            public List doInBackground(Void... voids) {
                KotlinChecks.checkParameter(voids, "voids");
                RecentRemotesFragment recentRemotesFragment = RecentRemotesFragment.this;
                // The query result is cached in the field as well as returned, so onPostExecute
                // can read the count from it.
                recentRemotesFragment.access$setRemotes$p(recentRemotesFragment, DeviceDatabase.getInstance(recentRemotesFragment.requireActivity()).getDatabase().deviceDao().getAll());
                List access$getRemotes$p = RecentRemotesFragment.this.access$getRemotes$p(RecentRemotesFragment.this);
                KotlinChecks.checkNotNull(access$getRemotes$p);
                return access$getRemotes$p;
            }

            @Override
            public void onPostExecute(List tasks) {
                KotlinChecks.checkParameter(tasks, "tasks");
                super.onPostExecute(tasks);
                // The view is gone when the screen was left before the read completed.
                if (RecentRemotesFragment.this.binding == null) {
                    return;
                }

                // Reverses in place, so the cached field list is reordered too; the count is
                // unaffected.
                Collections.reverse(tasks);
                List list = RecentRemotesFragment.this.access$getRemotes$p(RecentRemotesFragment.this);
                Integer count;
                if (list != null) {
                    count = Integer.valueOf(list.size());
                } else {
                    count = null;
                }
                KotlinChecks.checkNotNull(count);
                // Visibility 8 is GONE and 0 is VISIBLE, so the empty view shows only when the
                // count is zero.
                if (count.intValue() > 0) {
                    RecentRemotesFragment.this.access$getBinding(RecentRemotesFragment.this).emptyView.setVisibility(8);
                } else {
                    RecentRemotesFragment.this.access$getBinding(RecentRemotesFragment.this).emptyView.setVisibility(0);
                }
                RecentRemotesFragment.this.access$getBinding(RecentRemotesFragment.this).remotesList.setLayoutManager(new LinearLayoutManager(RecentRemotesFragment.this.requireActivity()));
                // The fragment is passed twice, once as adapter listener and once as DeviceStore,
                // so onEmpty can fire later.
                SavedDeviceAdapter adapter = new SavedDeviceAdapter(RecentRemotesFragment.this.requireActivity(), RecentRemotesFragment.this, tasks, RecentRemotesFragment.this);
                RecentRemotesFragment.this.access$getBinding(RecentRemotesFragment.this).remotesList.setAdapter(adapter);
            }
        }

        new RemoteLoadTask().execute(new Void[0]);
    }

    @Override
    public void onComplete() {

        // The cast throws if the host activity is not a RemoteDashboard; null is skipped.
        RemoteDashboard parentActivity = (RemoteDashboard) getActivity();
        if (parentActivity != null) {
            parentActivity.showRemoteControl();
        }
    }

    @Override
    public void onEmpty() {
        getBinding().emptyView.setVisibility(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KotlinChecks.checkParameter(inflater, "inflater");

        binding = RecentRemotesBinding.inflate(inflater, container, false);
        ConstraintLayout root = getBinding().getRoot();
        KotlinChecks.checkExpression(root, "getRoot(...)");
        // Runs after the binding is set, because onPostExecute reads it through getBinding.
        loadRecentRemotes();
        return root;
    }

}
