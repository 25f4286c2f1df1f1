/*
 * Shows the app's settings screen. Each row of the inflated layout is tied to an action: a stored
 * on/off preference, external links, a rating dialog, sharing, feedback and an exit dialog.
 * onCreateView builds the binding and fetches the ConnectionManager and PaywallDialog before any
 * listener is attached, and onDestroyView drops the binding. Store links try the market: scheme
 * first and fall back to a web address when no app handles it.
 */
package com.beldenix.universal.tv.remote.control.roku.fragments

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import res.LayoutIds
import res.StringIds
import res.ViewIds
import q2.BannerAdLoader
import databinding.AppSettingBinding
import app.paywall.PaywallDialog
import app.ui.ConnectionManager
import app.ui.FeedbackDialog

class AppSettingFragment : Fragment() {
    /**
     * Holds the view binding only between onCreateView and onDestroyView.
     */
    var _binding: AppSettingBinding? = null
    /**
     * Throws a NullPointerException if read after onDestroyView, for example from a dialog
     * callback that outlives the view.
     */
    val binding: AppSettingBinding
        get() = _binding!!
    /**
     * Assigned in onCreateView; later uses go through safe calls, so a null value leaves the
     * switch unchecked and skips saving.
     */
    var preferences: ConnectionManager? = null
    lateinit var premiumHelper: PaywallDialog


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = AppSettingBinding.inflate(inflater, container, false)
        preferences = ConnectionManager.getInstance(requireActivity())
        // Both are assigned before the listener setup below, because setupSwitch reads preferences
        // for the first switch state and its premium button listener calls premiumHelper.
        premiumHelper = PaywallDialog(requireActivity())

        // Set click listeners for each row
        bindClickListeners()

        // Set up switch
        setupSwitch()

        // For premium or trial users the title and button labels are replaced; other users keep
        // the layout's own text.
        if (
            ConnectionManager.getInstance(requireActivity()).isPremium() ||
            ConnectionManager.getInstance(requireActivity()).isTrial()
        ) {
            binding.proTitle?.text = "You are"
            binding.proTitle?.text = "Pro User!"
            binding.premiumButton?.text = "Upgrade Plan"

        }

        return binding.root
    }

    /**
     * Tapping the toggle row only flips the switch, which fires the change listener set in
     * setupSwitch, so the row and the switch save the value the same way.
     */
    fun bindClickListeners() {
        // Toggle row
        binding.toggleRow.setOnClickListener { binding.toggleSwitch.isChecked = !binding.toggleSwitch.isChecked }


        // Privacy Policy
        binding.privacyPolicyRow.setOnClickListener { openPrivacyPolicy() }


        binding.rateRow.setOnClickListener { showRateDialog() }


        binding.moreAppsRow.setOnClickListener { openDeveloperPage() }


        binding.shareRow.setOnClickListener { shareApp() }

        binding.feedbackRow.setOnClickListener { FeedbackDialog.showFeedbackDialog(requireActivity()) }

        binding.exitRow.setOnClickListener { showExitPopup() }
    }

    private fun openPrivacyPolicy() {
        try {

            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "https://publisher.example/privacy_policy.html"
                    )
                )
            )
        } catch (e: ActivityNotFoundException) {
            // Ignore when no app can open the link
        }
    }

    /**
     * Searches the store by the publisher name from the string resource; the web fallback runs
     * only when the market: intent throws ActivityNotFoundException.
     */
    fun openDeveloperPage() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "market://search?q=pub:" + resources.getString(
                            StringIds.developerName
                        )
                    )
                )
            )
        } catch (ex: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/developer?id=" + resources.getString(
                            StringIds.developerName
                        )
                    )
                )
            )
        }
    }

    /**
     * Builds the store link from the running app's package name, so it matches whatever id the app
     * is installed under.
     */
    fun openAppPage() {
        val packageName = requireActivity().packageName
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    private fun showRateDialog() {
        val rateDialog = Dialog(requireActivity())
        rateDialog.setContentView(LayoutIds.rateDialog)
        // Wrap-content sizing lets the rate layout decide its own width and height, not the
        // default dialog frame.
        rateDialog.window!!.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        try {
            rateDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } catch (e: Exception) {
            // Keep the default background
        }
        val closeBtn = rateDialog.findViewById<ImageView>(ViewIds.rateClose)
        val submitBtn = rateDialog.findViewById<MaterialButton>(ViewIds.rateSubmit)
        val ratingBar = rateDialog.findViewById<RatingBar>(ViewIds.ratingBar)
        ratingBar.numStars = 5
        // A rating of 3.5 is below 4.0 and opens the feedback dialog; a rating of 4.0 or more
        // opens the store page, and either way the rate dialog is dismissed.
        submitBtn.setOnClickListener {
            // Low ratings go to feedback, the rest to the store page
            if (ratingBar.rating < 4.0f) {
                FeedbackDialog.showFeedbackDialog(requireActivity())
                rateDialog.dismiss()
            } else {
                openAppPage()
                rateDialog.dismiss()
            }
        }
        closeBtn.setOnClickListener { rateDialog.dismiss() }
        rateDialog.show()
    }

    fun setupSwitch() {
        // Sets the first state before the listener is attached, so this assignment does not write
        // the value back to preferences.
        binding.toggleSwitch.isChecked = preferences?.isEnabled == true
        binding.toggleSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                // Setting the same value again does not call the listener a second time, because
                // CompoundButton only notifies on a real change.
                binding.toggleSwitch.isChecked = true
                preferences?.setEnabled(true)
            } else {
                binding.toggleSwitch.isChecked = false
                preferences?.setEnabled(false)
            }
        }
        binding.premiumButton.setOnClickListener {
            // The paywall is shown over the host activity each time the premium button is pressed.
            premiumHelper.showPaywallDialog(
                requireActivity(), false
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the fragment does not keep the destroyed view hierarchy alive.
        _binding = null
    }

    fun showExitPopup() {
        try {
            // Declared before the click lambdas so they capture this variable; it is assigned
            // before show(), so a click always finds the created dialog.
            var exitPopupDialog: AlertDialog? = null
            val builder = AlertDialog.Builder(requireActivity())
            // Inflate custom dialog layout
            val dialogView =
                LayoutInflater.from(requireActivity()).inflate(LayoutIds.exitDialog, null)

            // The view is inflated with a null root; this only clears children if some parent is
            // already attached.
            if (dialogView != null && dialogView.parent != null) {
                (dialogView.parent as ViewGroup).removeAllViews()
            }

            val frame = dialogView?.findViewById<FrameLayout>(ViewIds.exitAdFrame)
            // Starts loading the banner into the dialog's frame before the dialog is shown.
            BannerAdLoader().load(requireActivity(), frame, false)

            val closeBtn = dialogView?.findViewById<ImageView>(ViewIds.exitClose)
            val exitBtn = dialogView?.findViewById<MaterialButton>(ViewIds.exitButton)
            val cancelBtn = dialogView?.findViewById<MaterialButton>(ViewIds.exitCancel)

            // Setup clicks
            closeBtn?.setOnClickListener { exitPopupDialog?.dismiss() }
            exitBtn?.setOnClickListener {
                exitPopupDialog?.dismiss()
                // Dismisses first, then finishes this activity and every activity below it in the
                // task that shares its affinity, closing the app.
                requireActivity().finishAffinity()
            }
            cancelBtn?.setOnClickListener { exitPopupDialog?.dismiss() }

            // Show dialog
            builder.setView(dialogView)
            exitPopupDialog = builder.create()
            exitPopupDialog.setCancelable(true)
            // Back can cancel the dialog, but a tap outside it cannot.
            exitPopupDialog.setCanceledOnTouchOutside(false)

            if (exitPopupDialog.window != null) {
                exitPopupDialog.window?.setBackgroundDrawable(
                        ColorDrawable(Color.TRANSPARENT))
            }
            exitPopupDialog.show()
        } catch (e: Exception) {
        }
    }

    // Share the app
    fun shareApp() {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(
                Intent.EXTRA_SUBJECT, getResources().getString(
                    StringIds.appName
                ) + " App"
            )
            var shareMessage = "\nPlease try this awesome Roku TV Remote"
            // The text is a leading newline, the invitation, a fixed store link, then two
            // newlines.
            shareMessage =
                "${shareMessage}https://play.google.com/store/apps/details?id=com.example.tv.remote.control.roku\n\n"
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            // The chooser lets the user pick the target app each time instead of using a saved
            // default.
            startActivity(
                Intent.createChooser(
                    shareIntent,
                    "choose one"
                )
            )
        } catch (e: Exception) {
            e.toString()
        }
    }
}
