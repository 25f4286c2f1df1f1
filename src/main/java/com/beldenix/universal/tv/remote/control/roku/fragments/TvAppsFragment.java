/*
 * Shows the apps on the connected TV in a two-column grid, and opens MainActivity in a fresh task
 * when the connect button is pressed with no live connection. onCreateView inflates the binding,
 * wires the button, builds the grid and adapter over the shared apps list, then requests the
 * launcher's app list. The launcher callback refills apps in place and notifies the adapter, so
 * setupGrid must run before loadInstalledApps for the grid to show the result. Every view access
 * checks binding, because callbacks can arrive after onDestroyView.
 */
package com.beldenix.universal.tv.remote.control.roku.fragments;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.connectsdk.core.AppInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.command.ServiceCommandError;
import com.beldenix.universal.tv.remote.control.roku.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.remote.ui.AppListAdapter;

import databinding.TvAppsBinding;

import app.fragment.DeviceControlFragment;

public final class TvAppsFragment extends DeviceControlFragment {
    /**
     * Created in setupGrid, and null until then, so the load callback checks it before notifying.
     */
    public AppListAdapter adapter;
    public TvAppsBinding binding;

    /**
     * Shared with the adapter and refilled rather than replaced, so the adapter always sees the
     * current contents.
     */
    public final ArrayList<AppInfo> apps = new ArrayList<>();

    private final void setupGrid() {
        // Two columns per row, so five apps fill three rows with the last one half full.
        GridLayoutManager columnSelector = new GridLayoutManager(getContext(), 2);
        if (binding != null && binding.appsList != null) {
            binding.appsList.setLayoutManager(columnSelector);
        }
        // The adapter is built even when binding is null; getLauncher comes from
        // DeviceControlFragment.
        adapter = new AppListAdapter(apps, getLauncher(), requireActivity());
        if (binding != null && binding.appsList != null) {
            binding.appsList.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        binding = TvAppsBinding.inflate(inflater, container, false);
        if (binding != null) {
            setupListeners();
            setupGrid();
            // This must follow setupGrid, because the async result is shown only through the
            // adapter created there.
            loadInstalledApps();
        }
        if (binding != null) {
            return binding.getRoot();
        }
        return null;
    }

    public final void loadInstalledApps() {
        ConnectableDevice device = getConnectedDevice();
        // With no connected device, or one lacking the Launcher.App.List capability, nothing is
        // requested and neither the grid nor the empty view is changed.
        if (device != null) {
            if (device.hasCapability("Launcher.App.List")) {
                getLauncher().getAppList(new Launcher.AppListListener() {
                    @Override
                    public void onSuccess(List<AppInfo> appList) {
                        Intrinsics.checkNotNullParameter(appList, "appList");
                        // Clearing first makes a repeated load replace entries rather than
                        // duplicate them.
                        apps.clear();
                        for (AppInfo appInfo : appList) {
                            if (appInfo != null) {
                                apps.add(appInfo);
                            }
                        }

                        // Uses the apps kept, so a list made only of nulls counts as empty.
                        setEmptyState(apps.isEmpty());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(ServiceCommandError errorCommandError) {
                        Intrinsics.checkNotNullParameter(errorCommandError, "error");

                        // A launcher error is shown the same way as an empty app list.
                        setEmptyState(true);
                    }
                });
            }
        }
    }

    public final void setupListeners() {
        if (binding != null && binding.connectButton != null) {
            // The lambda passes the fragment explicitly to the static handler.
            binding.connectButton.setOnClickListener(view -> onConnectClicked(this, view));
        }
    }

    public final void setEmptyState(boolean isEmpty) {
        // Calls after onDestroyView change nothing, because binding is null then.
        if (isEmpty) {
            if (binding != null && binding.appsList != null) {
                binding.appsList.setVisibility(View.GONE);
            }
            if (binding != null && binding.emptyView != null) {
                binding.emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (binding != null && binding.emptyView != null) {
                binding.emptyView.setVisibility(View.GONE);
            }
            if (binding != null && binding.appsList != null) {
                binding.appsList.setVisibility(View.VISIBLE);
            }
        }
    }

    public static final void onConnectClicked(TvAppsFragment fragment, View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        ConnectableDevice device = fragment.getConnectedDevice();
        // A click while a device is connected does nothing.
        if (device == null || !device.isConnected()) {
            Intent intent = new Intent(fragment.requireActivity(), MainActivity.class);
            // CLEAR_TASK with NEW_TASK clears the current task before MainActivity starts, so Back
            // does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            fragment.startActivity(intent);
        }
    }
}
