package com.beldenix.universal.tv.remote.control.roku.fragments;

import checks.KotlinChecks;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

/**
 * Grid of apps installed on the connected TV, launched through the shared launcher.
 */
public final class TvAppsFragment extends DeviceControlFragment {
    public AppListAdapter adapter;
    public TvAppsBinding binding;

    public final ArrayList<AppInfo> apps = new ArrayList<>();

    private final void setupGrid() {
        // Two columns per row.
        GridLayoutManager columnSelector = new GridLayoutManager(getContext(), 2);
        TvAppsBinding gridBinding = binding;
        RecyclerView recyclerView = null;
        if (gridBinding != null) {
            recyclerView = gridBinding.appsList;
        }
        if (recyclerView != null) {
            recyclerView.setLayoutManager(columnSelector);
        }
        // The adapter holds the same apps list, so clearing and refilling it changes what is shown
        // after a notify.
        AppListAdapter appListAdapter = new AppListAdapter(apps, getLauncher(), requireActivity());
        adapter = appListAdapter;
        TvAppsBinding adapterBinding = binding;
        RecyclerView recyclerView2 = null;
        if (adapterBinding != null) {
            recyclerView2 = adapterBinding.appsList;
        }
        if (recyclerView2 != null) {
            recyclerView2.setAdapter(appListAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KotlinChecks.checkParameter(inflater, "inflater");
        binding = TvAppsBinding.inflate(inflater, container, false);
        TvAppsFragment fragment = this;
        // Binding was just inflated, so this holds; setup order puts the adapter in place before
        // apps load.
        if (fragment.binding != null) {
            fragment.setupListeners();
            fragment.setupGrid();
            fragment.loadInstalledApps();
        }
        TvAppsBinding tvAppsBinding = fragment.binding;
        if (tvAppsBinding != null) {
            return tvAppsBinding.getRoot();
        }
        return null;
    }

    public final void loadInstalledApps() {
        ConnectableDevice device = getConnectedDevice();
        if (device != null) {
            // Without the app-list capability nothing is requested and the empty state is never
            // set.
            if (device.hasCapability("Launcher.App.List")) {
                getLauncher().getAppList(new Launcher.AppListListener() {
                    @Override
                    public void onSuccess(List<AppInfo> appList) {
                        KotlinChecks.checkParameter(appList, "appList");
                        TvAppsFragment.this.apps.clear();
                        // Null entries are dropped, so the list shown may be shorter than the one
                        // received.
                        for (AppInfo appInfo : appList) {
                            if (appInfo != null) {
                                TvAppsFragment.this.apps.add(appInfo);
                            }
                        }

                        TvAppsFragment tvAppsFragment = TvAppsFragment.this;
                        // Uses the apps kept, so a list made only of nulls counts as empty.
                        tvAppsFragment.setEmptyState(tvAppsFragment.apps.isEmpty());
                        RecyclerView.Adapter<?> adapter = TvAppsFragment.access$getAdapter$p(TvAppsFragment.this);
                        if (adapter != null) {
                            // Refreshes the grid after apps was replaced.
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(ServiceCommandError errorCommandError) {
                        KotlinChecks.checkParameter(errorCommandError, "error");

                        // Any error shows the empty view instead of the list.
                        TvAppsFragment.this.setEmptyState(true);
                    }
                });
            }
        }
    }

    public final void setupListeners() {
        View connectBtn;
        TvAppsBinding tvAppsBinding = binding;
        if (tvAppsBinding != null && (connectBtn = tvAppsBinding.connectButton) != null) {
            connectBtn.setOnClickListener(view -> {
                onProductScanDone$lambda$1(TvAppsFragment.this, view);
            });
        }
    }

    /**
     * Toggles between the list and the empty view; each null binding or view is skipped quietly.
     */
    public final void setEmptyState(boolean isEmpty) {
        View view = null;
        if (isEmpty) {
            TvAppsBinding tvAppsBinding = binding;
            View view2 = null;
            if (tvAppsBinding != null) {
                view2 = tvAppsBinding.appsList;
            }
            if (view2 != null) {
                view2.setVisibility(8);
            }
            TvAppsBinding tvAppsBinding2 = binding;
            if (tvAppsBinding2 != null) {
                view = tvAppsBinding2.emptyView;
            }
            if (view != null) {
                view.setVisibility(0);
            }
        } else {
            TvAppsBinding tvAppsBinding3 = binding;
            View view3 = null;
            if (tvAppsBinding3 != null) {
                view3 = tvAppsBinding3.emptyView;
            }
            if (view3 != null) {
                view3.setVisibility(8);
            }
            TvAppsBinding tvAppsBinding4 = binding;
            if (tvAppsBinding4 != null) {
                view = tvAppsBinding4.appsList;
            }
            if (view != null) {
                view.setVisibility(0);
            }
        }
    }

    public static final void onProductScanDone$lambda$1(TvAppsFragment fragment, View it) {
        KotlinChecks.checkParameter(fragment, "this$0");
        ConnectableDevice device = fragment.getConnectedDevice();
        // Only acts when no device is connected; otherwise the tap does nothing.
        if (device == null || !device.isConnected()) {
            Intent intent = new Intent(fragment.requireActivity(), MainActivity.class);
            // Clears the task so the back stack does not lead back to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            fragment.startActivity(intent);
        }
    }

    public static final AppListAdapter access$getAdapter$p(TvAppsFragment fragment) {
        return fragment.adapter;
    }

    public static final ArrayList access$getApps$p(TvAppsFragment fragment) {
        return fragment.apps;
    }

    public static final void access$setEmptyState(TvAppsFragment fragment, boolean z) {
        fragment.setEmptyState(z);
    }
}
