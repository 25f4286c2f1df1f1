/*
 * Builds the main remote screen: a drawer layout wrapped around a navigation host, with a bottom
 * bar of mode buttons and a header of drawer items. onCreate inflates the binding, reads the
 * launch extra, creates the paywall, looks up the NavController, wires the listeners, loads a
 * banner and starts watching purchase state. Each mode button first goes through
 * InterstitialAdManager. Its callback may connect through ConnectionManager, then shows one
 * content view, swaps the four bar icons and navigates by action id. Drawer items close the drawer
 * before they navigate, open a dialog or launch an external intent. The back key always opens the
 * exit dialog.
 */
package com.beldenix.universal.tv.remote.control.roku.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.google.android.material.button.MaterialButton
import com.beldenix.universal.tv.remote.control.roku.R
import q2.BannerAdLoader
import q2.BannerAds
import q2.InterstitialAdManager
import s2.DashboardBinding
import app.paywall.AnalyticsEvent
import app.paywall.BillingStateHolder
import app.paywall.PaywallDialog
import app.ui.ConnectionManager
import app.ui.FeedbackDialog
import v2.SelectedDevice

class RemoteDashboard : AppCompatActivity() {

    /**
     * Nullable and assigned only in onCreate. Every view access uses safe calls, so any call made
     * before onCreate does nothing instead of throwing.
     */
    var binding: DashboardBinding? = null

    /**
     * Taken from the navigation host in onCreate. The mode buttons compare its current destination
     * to skip redundant switches, and every screen change goes through it.
     */
    private var nav: NavController? = null
    /**
     * Created once per activity and shared by both upgrade entry points, the drawer text and the
     * content badge.
     */
    private var paywallDialog: PaywallDialog? = null
    /**
     * Read once from the launch intent and defaults to false when the extra is absent. Its only
     * effect is whether the connected dialog appears at startup.
     */
    private var remoteConnected = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must be inflated and set as content before any findViewById or
        // findNavController call, because both search the view hierarchy that this installs.
        binding = DashboardBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        remoteConnected =
            intent.getBooleanExtra("remote_connected", false)

        paywallDialog = PaywallDialog(this)

        // Must run after setContentView, since the NavController is found through the host view
        // with this id inside the activity's layout.
        nav = findNavController(R.id.navigation_host_slot)

        // Runs after nav and paywallDialog are assigned, so the listeners capture live objects.
        // Had they been null, the safe calls would turn the taps into no-ops.
        setupClickListeners()
        setupHeaderListeners()

        // Sets the initial badge and header text from connection state. observePurchase can later
        // override this when a purchase event arrives.
        setupProStatus()

        val adContainer =
            findViewById<LinearLayout>(R.id.adContainerView)

        // Loads into the same container that observePurchase hides after a successful purchase.
        BannerAds(this).load(adContainer)

        observePurchase()

        // Reached only when the launching intent carried remote_connected = true.
        if (remoteConnected) {
            showConnectedDialog()
        }
    }

    // ---------------- CLICK LISTENERS ----------------

    private fun setupClickListeners() {

        // Opens the drawer from the start edge, which is left in left-to-right layouts and right
        // in right-to-left layouts.
        binding?.content?.menuButton?.setOnClickListener {
            binding?.drawerLayout?.openDrawer(GravityCompat.START)

        }

        binding?.closeDrawerButton?.setOnClickListener {
            binding?.drawerLayout?.closeDrawer(GravityCompat.START)

        }

        binding?.upgradeText?.setOnClickListener {
            binding?.drawerLayout?.closeDrawer(GravityCompat.START)
            paywallDialog?.showPaywallDialog(this, false)
        }

        binding?.content?.upgradeBadge?.setOnClickListener {
            paywallDialog?.showPaywallDialog(this, false)
        }

        // numpad button
        binding?.content?.buttonE?.setOnClickListener {

            // If the numpad screen is already showing, the tap returns early, so no ad is shown
            // and no duplicate navigation happens. The other three mode buttons use the same guard
            // with their own destination ids.
            if (nav?.currentDestination?.id == R.id.numpadMode) return@setOnClickListener

            // The switch runs only inside the callback given to showOnAction. The boolean the
            // callback receives decides whether the mode switcher calls connect(0) first.
            InterstitialAdManager.getInstance().showOnAction(this) { connected ->
                showNumpadLayout(connected)
            }
        }

        // media button
        binding?.content?.buttonC?.setOnClickListener {

            if (nav?.currentDestination?.id == R.id.mediaMode) return@setOnClickListener

            InterstitialAdManager.getInstance().showOnAction(this) { connected ->
                showMediaLayout(connected)
            }
        }

        // dpad button
        binding?.content?.buttonF?.setOnClickListener {

            if (nav?.currentDestination?.id == R.id.dpadMode) return@setOnClickListener

            InterstitialAdManager.getInstance().showOnAction(this) { connected ->
                showDpadLayout(connected)
            }
        }

        // apps button
        binding?.content?.buttonG?.setOnClickListener {

            if (nav?.currentDestination?.id == R.id.appsMode) return@setOnClickListener

            InterstitialAdManager.getInstance().showOnAction(this) { connected ->
                showAppsLayout(connected)
            }
        }
    }

    // ---------------- HEADER LISTENERS ----------------

    private fun setupHeaderListeners() {

        // The saved TVs and the settings open in the dashboard's own host.
        binding?.recentRemotesButton?.setOnClickListener {
            binding?.drawerLayout?.closeDrawer(GravityCompat.START)
            // Saved TVs and settings open inside this activity's own navigation host. The drawer
            // is closed first so the new screen isn't hidden behind it.
            nav?.navigate(R.id.recentRemotes)
        }

        binding?.settingsButton?.setOnClickListener {
            binding?.drawerLayout?.closeDrawer(GravityCompat.START)
            nav?.navigate(R.id.appSetting)
        }

        binding?.privacyButton?.setOnClickListener {
            // If no app can handle the ACTION_VIEW link, the exception is swallowed and the tap
            // silently does nothing.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://apps-policy.example/privacy_policy.html")
                    )
                )
            } catch (ignored: ActivityNotFoundException) {
            }
        }

        binding?.rateButton?.setOnClickListener {
            binding?.drawerLayout?.closeDrawer(GravityCompat.START)
            showRatingDialog()
        }

        binding?.moreAppsButton?.setOnClickListener {
            binding?.drawerLayout?.closeDrawer(GravityCompat.START)
            openDeveloperPage()
        }

        binding?.shareButton?.setOnClickListener {
            binding?.drawerLayout?.closeDrawer(GravityCompat.START)
            shareApp()
        }

        binding?.feedbackButton?.setOnClickListener {
            binding?.drawerLayout?.closeDrawer(GravityCompat.START)
            FeedbackDialog.showFeedbackDialog(this)
        }

        binding?.exitButton?.setOnClickListener {
            binding?.drawerLayout?.closeDrawer(GravityCompat.START)
            showExitDialog()
        }

        // device name
        binding?.deviceName?.text = SelectedDevice.getDeviceName(this)

        // drawer color listener
        binding?.drawerLayout?.addDrawerListener(object : DrawerLayout.DrawerListener {

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            // Only the opened and closed callbacks act; slide and state changes are ignored. The
            // status bar therefore switches between the two header colors only when the drawer
            // settles.
            override fun onDrawerOpened(drawerView: View) {
                setStatusBar(resources.getColor(R.color.header_bg_drawer_opened))
            }

            override fun onDrawerClosed(drawerView: View) {
                setStatusBar(resources.getColor(R.color.header_bg_drawer_closed))
            }

            override fun onDrawerStateChanged(newState: Int) {}
        })
    }

    // ---------------- MODE SWITCHERS ----------------

    private fun showDpadLayout(connected: Boolean) {

        // Connects with argument 0 only when the interstitial callback reported true; the layout
        // change happens either way.
        if (connected) {
            ConnectionManager.get(this).connect(0)
        }

        //views
        binding?.content?.primaryIcon?.visibility = View.GONE
        // Each switcher leaves exactly one of primaryIcon, secondaryIcon, tertiaryIcon and panel
        // visible: dpad shows tertiary, media shows secondary, apps shows panel, and the default
        // layout shows primary.
        binding?.content?.secondaryIcon?.visibility = View.GONE
        binding?.content?.tertiaryIcon?.visibility = View.VISIBLE
        binding?.content?.panel?.visibility = View.GONE

        //actions
        binding?.content?.topIcon?.setImageResource(R.drawable.nav_ic_remote_inactive)
        // In the dpad, media and apps layouts the top icon is the inactive remote drawable; only
        // showDefaultLayout sets the active one.
        binding?.content?.middleIcon?.setImageResource(R.drawable.ic_default)
        binding?.content?.bottomIcon?.setImageResource(R.drawable.nav_ic_dpad)
        binding?.content?.fourthIcon?.setImageResource(R.drawable.nav_ic_exit)

        // Navigation resolves the action id from the current destination or the graph's global
        // actions, and throws IllegalArgumentException when it cannot resolve it.
        nav?.navigate(R.id.action_dpad)

    }

    private fun showNumpadLayout(connected: Boolean) {

        if (connected) {
            ConnectionManager.get(this).connect(0)
        }

        // Numpad mode has no visuals of its own; it reuses the default layout, which also
        // navigates with action_numpad.
        showDefaultLayout()

    }

    private fun showMediaLayout(connected: Boolean) {

        if (connected) {
            ConnectionManager.get(this).connect(0)
        }

        //views
        binding?.content?.primaryIcon?.visibility = View.GONE
        binding?.content?.secondaryIcon?.visibility = View.VISIBLE
        binding?.content?.tertiaryIcon?.visibility = View.GONE
        binding?.content?.panel?.visibility = View.GONE

        //actions
        binding?.content?.topIcon?.setImageResource(R.drawable.nav_ic_remote_inactive)
        binding?.content?.middleIcon?.setImageResource(R.drawable.nav_ic_media)
        binding?.content?.bottomIcon?.setImageResource(R.drawable.nav_ic_exit_inactive)
        binding?.content?.fourthIcon?.setImageResource(R.drawable.nav_ic_exit)

        nav?.navigate(R.id.action_media)

    }

    private fun showAppsLayout(connected: Boolean) {

        if (connected) {
            ConnectionManager.get(this).connect(0)
        }

        //views
        binding?.content?.primaryIcon?.visibility = View.GONE
        binding?.content?.secondaryIcon?.visibility = View.GONE
        binding?.content?.tertiaryIcon?.visibility = View.GONE
        binding?.content?.panel?.visibility = View.VISIBLE

        //actions
        binding?.content?.topIcon?.setImageResource(R.drawable.nav_ic_remote_inactive)
        binding?.content?.middleIcon?.setImageResource(R.drawable.ic_default)
        binding?.content?.bottomIcon?.setImageResource(R.drawable.nav_ic_exit_inactive)
        binding?.content?.fourthIcon?.setImageResource(R.drawable.nav_ic_apps)

        nav?.navigate(R.id.action_apps)

    }

    /**
     * Public so other code can return the screen to the remote keys. Unlike the private switchers,
     * it never calls ConnectionManager.
     */
    fun showDefaultLayout(){
        //views
        binding?.content?.primaryIcon?.visibility = View.VISIBLE
        binding?.content?.secondaryIcon?.visibility = View.GONE
        binding?.content?.tertiaryIcon?.visibility = View.GONE
        binding?.content?.panel?.visibility = View.GONE

        //actions
        binding?.content?.topIcon?.setImageResource(R.drawable.nav_ic_remote)
        binding?.content?.middleIcon?.setImageResource(R.drawable.ic_default)
        binding?.content?.bottomIcon?.setImageResource(R.drawable.nav_ic_exit_inactive)
        binding?.content?.fourthIcon?.setImageResource(R.drawable.nav_ic_exit)

        nav?.navigate(R.id.action_numpad)
    }

    // Opens the remote keys, as from a saved TV in the recent remotes.
    fun showRemoteControl() {
        // Goes straight to the default layout without the interstitial step or the numpad
        // destination guard.
        showDefaultLayout()
    }

    // ---------------- BACK PRESS ----------------
    override fun onBackPressed() {
        // super is not called, so the back key never pops the navigation stack or finishes the
        // activity directly. Leaving happens only through the exit dialog's quit button.
        showExitDialog()
    }

    // ---------------- RATE DIALOG ----------------

    private fun showRatingDialog() {

        val dialog = Dialog(this)
        dialog.setContentView(R.layout.rate_dialog_layout)

        dialog.window!!.setLayout(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        try {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } catch (ignored: Exception) {}

        val close = dialog.findViewById<ImageView>(R.id.ratingCloseButton)
        val submit = dialog.findViewById<MaterialButton>(R.id.rateSubmitButton)
        val bar = dialog.findViewById<RatingBar>(R.id.ratingBar)

        // The star count is set in code, so the 4-star threshold below is measured against five
        // stars whatever the layout declares.
        bar.numStars = 5

        submit.setOnClickListener {
            // Ratings up to 3.5 open the feedback dialog, while 4.0 and above open the store page.
            // The rating dialog is dismissed in both branches.
            if (bar.rating < 4) {
                FeedbackDialog.showFeedbackDialog(this)
                dialog.dismiss()
            } else {
                rateApp()
                dialog.dismiss()
            }
        }

        close.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    // ---------------- CONNECTED DIALOG ----------------

    private fun showConnectedDialog() {

        // Uses a full-screen style and is not cancelable, so the continue button is the only way
        // to close it.
        val dialog = Dialog(this, R.style.FullScreenDialog)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.connected_dialog_layout)

        try {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } catch (ignored: Exception) {}

        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )

        val continueBtn =
            dialog.findViewById<MaterialButton>(R.id.continueButton)

        continueBtn.setOnClickListener {
            // Both dismiss and show check isDestroyed first. Showing a dialog on a destroyed
            // activity fails with a bad window token.
            if (!isDestroyed) {
                dialog.dismiss()
            }
        }

        if (!isDestroyed) {
            dialog.show()
        }
    }

    // ---------------- STATUS BAR COLOR ----------------

    private fun setStatusBar(color: Int) {

        // On API 30 and higher, the light-status-bar appearance flag asks for dark status bar
        // icons. The color is set inside let, so it stays unchanged if insetsController is null.
        // Older versions set only the color and leave the icon appearance alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            window.insetsController?.let {
                it.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )

                window.statusBarColor = color
            }

        } else {

            window.statusBarColor = color
        }
    }

    // ---------------- SHARE / RATE / MORE APPS ----------------

    private fun shareApp() {
        // Sends a plain-text share through a system chooser. Any exception while building or
        // launching it is caught and discarded, so a failure shows nothing.
        try {

            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"

            intent.putExtra(
                Intent.EXTRA_SUBJECT,
                resources.getString(R.string.app_name) + " App"
            )

            intent.putExtra(
                Intent.EXTRA_TEXT,
                "\nPlease try this awesome Roku TV Remote" +
                        "https://play.google.com/store/apps/details?id=com.beldenix.universal.tv.remote.control.roku\n\n"
            )

            startActivity(Intent.createChooser(intent, "choose one"))

        } catch (e: Exception) {
            e.toString()
        }
    }

    private fun rateApp() {
        val packageName = packageName
        try {
            // Tries the store app's market scheme first and falls back to the web page on
            // ActivityNotFoundException. The fallback launch sits outside the try, so an exception
            // there propagates.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    /**
     * Uses the same market-first, web-fallback pattern, with the publisher taken from the
     * developer_name string resource.
     */
    private fun openDeveloperPage() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:" + resources.getString(R.string.developer_name))
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/developer?id=" + resources.getString(
                            R.string.developer_name
                        )
                    )
                )
            )
        }
    }


    private fun showExitDialog() {

        try {

            // Declared before the listeners so their closures can refer to it. It is assigned by
            // builder.create() and can only be clicked after show, so the dismiss calls then reach
            // the real dialog.
            var exitPopupDialog: AlertDialog? = null

            val builder = AlertDialog.Builder(this)
            val inflater = LayoutInflater.from(this)
            @SuppressLint("InflateParams") val dialogView =
                inflater.inflate(R.layout.exit_dialog_layout, null)

            // Inflated with a null root, so a parent is not expected. If one exists, clearing it
            // detaches the view so setView can attach it.
            if (dialogView?.parent != null) {
                (dialogView.parent as ViewGroup).removeAllViews()
            }

            val bannerAdLoader = BannerAdLoader()

            val topNativeContainer = dialogView?.findViewById<FrameLayout>(R.id.adContainer)
            val exit = dialogView?.findViewById<ImageView>(R.id.ic_close)
            val quit = dialogView?.findViewById<MaterialButton>(R.id.quitButton)
            val back = dialogView?.findViewById<MaterialButton>(R.id.stayButton)

            // Loads a banner into the dialog's adContainer frame, passing false as the third
            // argument.
            bannerAdLoader.load(this, topNativeContainer, false)

            exit?.setOnClickListener {
                exitPopupDialog?.dismiss()
            }

            quit?.setOnClickListener {
                exitPopupDialog?.dismiss()
                // finishAffinity closes this activity and every activity below it in the task that
                // shares its affinity.
                finishAffinity()
            }

            back?.setOnClickListener {
                exitPopupDialog?.dismiss()
            }

            builder.setView(dialogView)

            exitPopupDialog = builder.create()

            // The back key can close the dialog, but a tap outside it cannot.
            exitPopupDialog?.setCancelable(true)
            exitPopupDialog?.setCanceledOnTouchOutside(false)

            if (exitPopupDialog?.window != null) {
                exitPopupDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            exitPopupDialog?.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupProStatus() {

        // Counts as pro when ConnectionManager reports either connected or paired.
        val isPro =
            ConnectionManager.get(this).isConnected() ||
                    ConnectionManager.get(this).isPaired()

        if (isPro) {

            binding?.titleText?.text = "You are"
            binding?.titleText?.text ="Pro User!"
            binding?.upgradeText?.text = "Upgrade Plan"

            // Pro users lose the upgrade badge; everyone else sees it in the content area.
            binding?.content?.upgradeBadge?.visibility = View.GONE

        } else {
            binding?.content?.upgradeBadge?.visibility = View.VISIBLE
        }
    }
    private fun observePurchase() {

        // Observing with the activity as lifecycle owner delivers changes only while the activity
        // is started and removes the observer on destroy. A value already set is delivered when
        // observation begins.
        BillingStateHolder.stateLiveData.observe(this) { event ->

            val value = event?.value

            // the event value is matched as a regular expression
            if (value != null && value.matches(Regex(AnalyticsEvent.PURCHASED_SUCCESSFULLY.value))) {

                // Remove PRO badge
                binding?.content?.upgradeBadge?.visibility = View.GONE

                // Hide ads
                findViewById<LinearLayout>(R.id.adContainerView)
                    .visibility = View.GONE

                // Writes the same header texts as the pro branch of setupProStatus, so a purchase
                // made during this session gives the same header as starting the screen as pro.
                binding?.titleText?.text = "You are"

                binding?.titleText?.text ="Pro User!"

                binding?.upgradeText?.text = "Upgrade Plan"
            }
        }
    }



}
