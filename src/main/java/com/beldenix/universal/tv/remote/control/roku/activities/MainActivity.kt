/*
 * Shows the TV devices found on the local network and keeps four panels (searching, device list,
 * no devices, no internet) in step with discovery and connectivity. onCreate configures the shared
 * DiscoveryManager, adds this activity as its listener and starts it. Discovery callbacks hop to
 * the UI thread and edit devices through companion helpers, each followed by notifyDataSetChanged.
 * Connectivity changes arrive through both a NetworkCallback and a legacy broadcast receiver. Ten
 * seconds after startup, after a network returns, or after a manual scan, a delayed check picks
 * the panel. A successful purchase hides the banner and premium button.
 */
package com.beldenix.universal.tv.remote.control.roku.activities

import q2.BannerAdLoader
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.paywall.AnalyticsEvent
import app.paywall.BillingStateHolder
import app.paywall.PaywallDialog
import app.remote.ui.DeviceAdapter
import androidx.appcompat.app.AppCompatActivity
import com.connectsdk.core.Util
import com.connectsdk.device.ConnectableDevice
import com.connectsdk.discovery.CapabilityFilter
import com.connectsdk.discovery.DiscoveryManager
import com.connectsdk.discovery.DiscoveryManagerListener
import com.connectsdk.service.command.ServiceCommandError
import databinding.MainLayoutBinding
import res.ViewIds
import app.ui.ConnectionManager
import util.NetworkUtils

/**
 * Acts as the DiscoveryManagerListener for its own session. The listener is added in onCreate and
 * again on each manual scan, and removed in onDestroy.
 */
class MainActivity : AppCompatActivity(), DiscoveryManagerListener {

    /**
     * Guards the broadcast receiver so that onResume registers it only once per instance.
     * onDestroy clears the flag before unregistering.
     */
    private var receiverRegistered = false
    /**
     * Assigned in onCreate before registerNetwork runs. registerNetwork skips registration while
     * this or connectivityManager is still null.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var connectivityManager: ConnectivityManager? = null
    /**
     * Handles the legacy CONNECTIVITY_ACTION broadcast and reacts only to Wi-Fi or mobile networks
     * that report connected. Other network types, and intents without NetworkInfo, are ignored.
     */
    private val connectivityReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent.getAction()) {
                val networkType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1)
                if (networkType == ConnectivityManager.TYPE_WIFI || networkType == ConnectivityManager.TYPE_MOBILE) {
                    val networkInfo =
                        intent.getParcelableExtra<NetworkInfo?>(ConnectivityManager.EXTRA_NETWORK_INFO)
                    if (networkInfo != null && networkInfo.isConnected) {
                        // deviceAdapter is assigned in onCreate before onResume registers this
                        // receiver, so the non-null assertion holds when broadcasts arrive.
                        deviceAdapter!!.getItemCount()
                    }
                }
            }
        }
    }
    private var settingsStore: ConnectionManager?=null
    /**
     * Shared list handed to DeviceAdapter in setupRecyclerView. It is changed only on the UI
     * thread, and each change is followed by notifyDataSetChanged.
     */
    var devices: ArrayList<ConnectableDevice> = ArrayList<ConnectableDevice>()
    private var premiumHelper: PaywallDialog? = null
    var binding: MainLayoutBinding? = null
    /**
     * Set from the coming_splash intent extra; when true, the close button is hidden.
     */
    private var comingFromSplash = false

    var discoveryManager: DiscoveryManager? = null
    var deviceAdapter: DeviceAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MainLayoutBinding.inflate(getLayoutInflater())
        setContentView(binding?.getRoot())
        settingsStore = ConnectionManager.getInstance(this)
        premiumHelper = PaywallDialog(this)


        discoveryManager = DiscoveryManager.getInstance()
        discoveryManager?.registerDefaultDeviceTypes()

        discoveryManager?.setPairingLevel(DiscoveryManager.PairingLevel.OFF)
        // Only devices whose services support the Launcher.App.List capability pass this filter,
        // so devices that cannot list apps are left out.
        val tvFilter = CapabilityFilter(
            "Launcher.App.List"
        )

        discoveryManager?.setCapabilityFilters(tvFilter)

        // The listener is added before start so the earliest onDeviceAdded calls reach this
        // activity.
        discoveryManager?.addListener(this)
        discoveryManager?.start()
        comingFromSplash = getIntent().getBooleanExtra("coming_splash", false)
        if (comingFromSplash) {
            binding?.closeButton?.setVisibility(View.GONE)

        } else {
            binding?.closeButton?.setVisibility(View.VISIBLE)
        }
        binding?.closeButton?.setOnClickListener { view -> onCloseClick(this, view) }
        setupRecyclerView()
        // Initial panels: with a network, the list and searching indicator show; without one, only
        // the no-internet panel shows.
        if (NetworkUtils.isNetworkAvailable(this)) {
            binding?.noInternetLayout?.setVisibility(View.GONE)
            binding?.deviceListLayout?.setVisibility(View.VISIBLE)
            binding?.searchingLayout?.setVisibility(View.VISIBLE)
            binding?.noDevicesLayout?.setVisibility(View.GONE)
        } else {
            binding?.noInternetLayout?.setVisibility(View.VISIBLE)
            binding?.deviceListLayout?.setVisibility(View.GONE)
            binding?.noDevicesLayout?.setVisibility(View.GONE)
        }

        connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // NetworkCallback methods run off the main thread, so both callbacks hop to the UI thread
        // before touching views.
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                runOnUiThread(Runnable { showConnected(this@MainActivity) })
            }

            override fun onLost(network: Network) {
                runOnUiThread(Runnable { showDisconnected(this@MainActivity) })
            }
        }


        // Must follow the callback assignment above, or the null check in registerNetwork skips
        // registration. registerNetworkCallback also reports a network that is already up, so with
        // connectivity at startup showConnected typically runs at once and schedules its own
        // 10-second check.
        registerNetwork()
        bindClickListeners()


        val bannerAdLoader = BannerAdLoader()
        // The container is found by id rather than through the binding, and the same id is hidden
        // again after a purchase.
        bannerAdLoader.load(this, findViewById<FrameLayout?>(ViewIds.bannerContainer), false)
        observePurchases()
        // The no-argument Handler posts to the main looper because onCreate runs on the main
        // thread. 10000 ms later the empty-state check runs: with no devices and the network up it
        // shows noDevicesLayout, while any found device only hides the searching indicator.
        Handler().postDelayed({ refreshEmptyState(this@MainActivity) }, 10000)
    }

    /**
     * Resets to the searching state when a network becomes available, then rechecks after 10
     * seconds through updateEmpty.
     */
    private fun showConnected(activity: MainActivity) {
        activity.binding?.noInternetLayout?.setVisibility(View.GONE)
        activity.binding?.deviceListLayout?.setVisibility(View.VISIBLE)
        activity.binding?.searchingLayout?.setVisibility(View.VISIBLE)
        activity.binding?.noDevicesLayout?.setVisibility(View.GONE)
        Handler().postDelayed({ this@MainActivity.updateEmpty(activity) }, 10000)
    }

    /**
     * Makes the same decision as updateEmptyState in the companion. With zero devices, the network
     * check chooses no-internet or no-devices and the list is hidden. With one or more devices,
     * only the searching indicator is hidden.
     */
    private fun updateEmpty(activity: MainActivity) {
        if (activity.devices.size == 0) {
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                activity.binding?.noInternetLayout?.setVisibility(View.VISIBLE)
                activity.binding?.noDevicesLayout?.setVisibility(View.GONE)
                activity.binding?.deviceListLayout?.setVisibility(View.GONE)
            } else {
                activity.binding?.noInternetLayout?.setVisibility(View.GONE)
                activity.binding?.noDevicesLayout?.setVisibility(View.VISIBLE)
                activity.binding?.deviceListLayout?.setVisibility(View.GONE)
            }
        } else {
            activity.binding?.searchingLayout?.setVisibility(View.GONE)
        }
    }

    /**
     * searchingLayout is left as it was; hiding deviceListLayout removes the list from view
     * instead.
     */
    private fun showDisconnected(activity: MainActivity) {
        activity.binding?.noDevicesLayout?.setVisibility(View.GONE)
        activity.binding?.noInternetLayout?.setVisibility(View.VISIBLE)
        activity.binding?.deviceListLayout?.setVisibility(View.GONE)
    }

    /**
     * Asks only for networks with the INTERNET capability, so onAvailable and onLost follow
     * internet-capable networks.
     */
    private fun registerNetwork() {
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        if (networkCallback != null && connectivityManager != null) {
            connectivityManager!!.registerNetworkCallback(request, networkCallback!!)
        }
    }

    /**
     * Uses the same null check as registerNetwork; it is called from onDestroy.
     */
    private fun unregisterNetwork() {
        if (networkCallback != null && connectivityManager != null) {
            connectivityManager!!.unregisterNetworkCallback(networkCallback!!)
        }
    }

    /**
     * The adapter is built over the same devices list that the discovery callbacks edit.
     */
    private fun setupRecyclerView() {

        binding?.deviceList?.setLayoutManager(LinearLayoutManager(this))
        deviceAdapter = DeviceAdapter(this, devices)
        binding?.deviceList?.setAdapter(deviceAdapter)

        deviceAdapter?.notifyDataSetChanged()
    }

    /**
     * Each listener forwards to a companion helper that receives the activity explicitly.
     */
    private fun bindClickListeners() {
        if (binding != null) {
            if (binding!!.settingsButton != null) {
                binding!!.settingsButton.setOnClickListener { view -> onSettingsClick(this, view) }
            }
        }
        if (binding != null) {
            if (binding!!.scanButton != null) {
                binding!!.scanButton.setOnClickListener { view -> startDiscovery(this, view) }
            }
        }
        if (binding != null) {
            if (binding!!.dashboardButton != null) {
                binding!!.dashboardButton.setOnClickListener { view -> openDashboard(this, view) }
            }
        }
        if (binding != null) {
            if (binding!!.premiumButton != null) {
                binding!!.premiumButton.setOnClickListener { view -> onPremiumClick(this, view) }
            }
        }
    }

    /**
     * Discovery callbacks can arrive off the UI thread. Util.runOnUI moves every edit of devices
     * and the views onto the main thread.
     */
    override fun onDeviceAdded(manager: DiscoveryManager?, device: ConnectableDevice?) {
        Util.runOnUI(Runnable {
            addDevice(
                this,
                device
            )
        })
    }

    override fun onDeviceRemoved(manager: DiscoveryManager?, device: ConnectableDevice?) {
        Util.runOnUI(Runnable {
            removeDevice(
                this,
                device
            )
        })
    }

    /**
     * An update does not change which devices are in the list, so refreshDevices only rebinds rows
     * and adjusts panels.
     */
    override fun onDeviceUpdated(manager: DiscoveryManager?, device: ConnectableDevice?) {
        Util.runOnUI(Runnable { refreshDevices(this) })
    }

    /**
     * Failure reuses the empty-state choice: no network shows no-internet, otherwise no-devices.
     */
    override fun onDiscoveryFailed(manager: DiscoveryManager?, error: ServiceCommandError?) {
        Util.runOnUI(Runnable { showDiscoveryFailure(this) })
    }


    /**
     * The receiver is registered here, not in onCreate, and stays registered across pauses. The
     * flag stops a second registration on later resumes.
     */
    public override fun onResume() {
        super.onResume()

        if (!receiverRegistered) {
            receiverRegistered = true
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            registerReceiver(connectivityReceiver, filter)
        }
    }

    /**
     * Teardown order: the receiver first (errors are only printed), then the network callback,
     * then the discovery listener, and finally the list.
     */
    override fun onDestroy() {
        try {
            if (receiverRegistered) {
                receiverRegistered = false
                unregisterReceiver(connectivityReceiver)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        unregisterNetwork()
        discoveryManager?.removeListener(this)
        devices.clear()
        super.onDestroy()
    }

    /**
     * Observing with this activity as lifecycle owner removes the observer when the activity is
     * destroyed.
     */
    private fun observePurchases() {
        BillingStateHolder.getStateLiveData().observe(this, object : Observer<AnalyticsEvent?> {
            override fun onChanged(analyticsEvent: AnalyticsEvent?) {
                handlePurchase(analyticsEvent)
            }

            private fun handlePurchase(analyticsEvent: AnalyticsEvent?) {
                if (analyticsEvent != null) {
                    val eventName = analyticsEvent.eventName()
                    // The purchased event name is used as a regular expression that must match the
                    // whole received name.
                    if (eventName != null && Regex(AnalyticsEvent.PURCHASED_SUCCESSFULLY.eventName()).matches(eventName)) {
                        // The only reaction is to hide the banner container and premium button and
                        // rebind rows; other events are ignored.
                        findViewById<View>(ViewIds.bannerContainer).setVisibility(View.GONE)

                        if (binding != null) {
                            if (binding!!.premiumButton != null) {
                                binding!!.premiumButton.setVisibility(View.GONE)
                            }
                        }
                        (findViewById<FrameLayout>(ViewIds.bannerContainer)).setVisibility(View.GONE)

                        if (deviceAdapter != null) {
                            deviceAdapter!!.notifyDataSetChanged()
                        }
                    }
                }
            }
        })
    }

    /**
     * The helpers take the activity as a parameter and use its fields directly. They rely on
     * deviceAdapter, discoveryManager and premiumHelper having been set in onCreate.
     */
    companion object {
        fun onSettingsClick(
            activity: MainActivity,
            view: View?
        ) {
            NetworkUtils.openSettings(activity)

        }

        /**
         * Restarts a scan: clears the list, adds the activity as listener again, starts discovery,
         * shows the searching state, and rechecks after 10 seconds.
         */
        fun startDiscovery(activity: MainActivity, view: View?) {
            activity.devices.clear()
            activity.deviceAdapter!!.notifyDataSetChanged()

            activity.discoveryManager!!.addListener(activity)
            activity.discoveryManager!!.start()
            if (activity.binding != null) {
                if (activity.binding!!.deviceListLayout != null) {
                    activity.binding!!.deviceListLayout.setVisibility(View.VISIBLE)
                }
            }
            if (activity.binding != null) {
                if (activity.binding!!.searchingLayout != null) {
                    activity.binding!!.searchingLayout.setVisibility(View.VISIBLE)
                }
            }
            if (activity.binding != null) {
                if (activity.binding!!.noDevicesLayout != null) {
                    activity.binding!!.noDevicesLayout.setVisibility(View.GONE)
                }
            }

            // The delayed check runs on the main looper because click handlers run on the main
            // thread.
            Handler().postDelayed(Runnable { updateEmptyState(activity) }, 10000)
        }

        /**
         * Example: 10 seconds after a scan with 0 devices and the network up, noDevicesLayout
         * shows and deviceListLayout hides. With 3 devices, only searchingLayout hides.
         */
        private fun updateEmptyState(activity: MainActivity) {
            if (activity.devices.size == 0) {
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    if (activity.binding != null) {
                        if (activity.binding!!.noInternetLayout != null) {
                            activity.binding!!.noInternetLayout.setVisibility(View.VISIBLE)
                        }
                    }

                    if (activity.binding != null) {
                        if (activity.binding!!.noDevicesLayout != null) {
                            activity.binding!!.noDevicesLayout.setVisibility(View.GONE)
                        }
                    }
                    if (activity.binding != null) {
                        if (activity.binding!!.deviceListLayout != null) {
                            activity.binding!!.deviceListLayout.setVisibility(View.GONE)
                        }
                    }
                } else {
                    if (activity.binding != null) {
                        if (activity.binding!!.noInternetLayout != null) {
                            activity.binding!!.noInternetLayout.setVisibility(View.GONE)
                        }
                    }
                    if (activity.binding != null) {
                        if (activity.binding!!.noDevicesLayout != null) {
                            activity.binding!!.noDevicesLayout.setVisibility(View.VISIBLE)
                        }
                    }
                    if (activity.binding != null) {
                        if (activity.binding!!.deviceListLayout != null) {
                            activity.binding!!.deviceListLayout.setVisibility(View.GONE)
                        }
                    }
                }
            } else {
                if (activity.binding != null) {
                    if (activity.binding!!.searchingLayout != null) {
                        activity.binding!!.searchingLayout.setVisibility(View.GONE)
                    }
                }
            }
        }

        /**
         * NO_ANIMATION suppresses the transition, and finish removes this screen so Back does not
         * return to it.
         */
        fun openDashboard(activity: MainActivity, view: View?) {

            val intent = Intent(
                activity,
                RemoteDashboard::class.java
            )
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            activity.startActivity(intent)
            activity.finish()

        }

        fun onPremiumClick(activity: MainActivity, view: View?) {
            // premiumHelper is created in onCreate, so it is set before any click arrives.
            activity.premiumHelper!!.showPaywallDialog(activity, false)

        }

        fun onCloseClick(activity: MainActivity, view: View?) {

         activity.finish()
        }

        /**
         * Target of the delayed post scheduled in onCreate.
         */
        private fun refreshEmptyState(activity: MainActivity) {
            updateEmptyState(activity)
        }

        /**
         * Duplicates, compared with equals, are dropped, and the device must be non-null. Adding a
         * device hides the searching indicator.
         */
        private fun addDevice(
            activity: MainActivity,
            device: ConnectableDevice?
        ) {
            if (activity.devices.contains(device)) {
                return
            }
            activity.devices.add(device!!)
            activity.deviceAdapter!!.notifyDataSetChanged()
            if (activity.binding != null) {
                if (activity.binding!!.searchingLayout != null) {
                    activity.binding!!.searchingLayout.setVisibility(View.GONE)
                }
            }
        }

        /**
         * Removing a device that is not in the list changes nothing. Panels are not updated here,
         * so an emptied list shows up only at a later delayed check or failure.
         */
        private fun removeDevice(
            activity: MainActivity,
            device: ConnectableDevice?
        ) {
            activity.devices.remove(device)
            activity.deviceAdapter!!.notifyDataSetChanged()
        }

        /**
         * Acts only when the adapter has at least one row; with zero rows, the panels stay as they
         * are.
         */
        private fun refreshDevices(activity: MainActivity) {

            activity.deviceAdapter!!.notifyDataSetChanged()
            if (activity.deviceAdapter!!.getItemCount() > 0) {
                if (activity.binding != null) {
                    if (activity.binding!!.deviceListLayout != null) {
                        activity.binding!!.deviceListLayout.setVisibility(View.VISIBLE)
                    }
                }

                if (activity.binding != null) {
                    if (activity.binding!!.noDevicesLayout != null) {
                        activity.binding!!.noDevicesLayout.setVisibility(View.GONE)
                    }
                }
                if (activity.binding != null) {
                    if (activity.binding!!.noInternetLayout != null) {
                        activity.binding!!.noInternetLayout.setVisibility(View.GONE)
                    }
                }
            }
        }

        /**
         * Unlike updateEmptyState, this ignores the current device count and chooses only by
         * network availability.
         */
        private fun showDiscoveryFailure(activity: MainActivity) {

            if (!NetworkUtils.isNetworkAvailable(activity)) {
                if (activity.binding != null) {
                    if (activity.binding!!.noInternetLayout != null) {
                        activity.binding!!.noInternetLayout.setVisibility(View.VISIBLE)
                    }
                }

                if (activity.binding != null) {
                    if (activity.binding!!.noDevicesLayout != null) {
                        activity.binding!!.noDevicesLayout.setVisibility(View.GONE)
                    }
                }
                if (activity.binding != null) {
                    if (activity.binding!!.deviceListLayout != null) {
                        activity.binding!!.deviceListLayout.setVisibility(View.GONE)
                    }
                }
            } else {
                if (activity.binding != null) {
                    if (activity.binding!!.noInternetLayout != null) {
                        activity.binding!!.noInternetLayout.setVisibility(View.GONE)
                    }
                }
                if (activity.binding != null) {
                    if (activity.binding!!.noDevicesLayout != null) {
                        activity.binding!!.noDevicesLayout.setVisibility(View.VISIBLE)
                    }
                }
                if (activity.binding != null) {
                    if (activity.binding!!.deviceListLayout != null) {
                        activity.binding!!.deviceListLayout.setVisibility(View.GONE)
                    }
                }
            }
        }
    }
}
