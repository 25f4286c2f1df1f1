/*
 * Runs a remote-control screen whose buttons each send one command to the connected device through
 * control objects inherited from DeviceControlFragment. Every click handler passes through the
 * same three-way gate. With no connected device, it restarts MainActivity in a fresh task and
 * shows a toast. With a device but neither the isBusy nor the isLocked flag of prefs true, it
 * opens the paywall dialog. Otherwise it checks the device's capability string, issues the command
 * and often records a RemoteEvent in lastEvent. onCreateView must run first, since it creates the
 * binding, prefs and promptHelper that the handlers dereference, and onDestroyView clears the
 * binding again.
 */
package com.beldenix.universal.tv.remote.control.roku.fragments

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.ui.ConnectionManager
import connection.RemoteEvent
import app.fragment.DeviceControlFragment
import res.DrawableIds
import app.paywall.PaywallDialog
import com.connectsdk.discovery.DiscoveryManager
import com.beldenix.universal.tv.remote.control.roku.activities.MainActivity
import com.beldenix.universal.tv.remote.control.roku.databinding.FragmentRemoteBinding

/**
 * Reads connectedDevice, keyControl, mediaControl, volumeControl, powerControl and host from its
 * base class, and writes lastEvent after some commands.
 */
class RemoteFragment : DeviceControlFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; getBinding and the binding!! uses in
     * onMuteClick throw if reached outside that window.
     */
    private var binding: FragmentRemoteBinding? = null
    /**
     * Its isBusy and isLocked flags decide whether a command is sent or the paywall is shown. If
     * it were still null, both ?. comparisons would yield false and every connected click would
     * open the paywall.
     */
    private var prefs: ConnectionManager? = null
    /**
     * Each handler's paywall branch dereferences this with !!, so it has to be assigned before any
     * listener can fire.
     */
    private var promptHelper: PaywallDialog? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to container
        // itself.
        binding = FragmentRemoteBinding.inflate(inflater, container, false)
        val view = binding!!.root

        // Both helpers are built from the hosting activity, so requireActivity throws if the
        // fragment is not attached at this point.
        prefs = ConnectionManager.getInstance(requireActivity())
        promptHelper = PaywallDialog(requireActivity())

        // Must come after the assignments above, because it reads the binding and wires handlers
        // that rely on prefs and promptHelper.
        setupButtonListeners()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the view hierarchy can be released while the fragment instance
        // lives on; any later getBinding call throws.
        binding = null
    }

    /**
     * Non-null accessor used while the view exists; it throws once onDestroyView has cleared the
     * binding.
     */
    private fun getBinding(): FragmentRemoteBinding {
        return binding!!
    }

    /**
     * Gives a 100 ms haptic pulse after a press, but only when ConnectionManager reports
     * isVibrationEnabled as true.
     */
    private fun vibrate() {
        // Fetched again through host rather than taken from prefs, so this step does not depend on
        // prefs having been set.
        val sh = ConnectionManager.getInstance(host)
        if (sh.isVibrationEnabled) {
            val v = host.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // VibrationEffect exists from API 26 (O); older releases use the deprecated
            // vibrate(long). Both branches run for 100 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                v.vibrate(100)
            }
        }
    }

    /**
     * Called once from onCreateView: it sets the mute button's look and binds each button to its
     * handler.
     */
    private fun setupButtonListeners() {
        // The capability is read only here, so the mute background does not change if the device
        // connects or disconnects later. A null connectedDevice yields null, which is not true, so
        // the disabled background is chosen.
        if (connectedDevice?.hasCapability("VolumeControl.Any") == true) {
            getBinding().muteButton.setBackgroundResource(DrawableIds.enabledBackground)
        } else {
            getBinding().muteButton.setBackgroundResource(DrawableIds.disabledBackground)
        }

        // Each lambda forwards to a handler that ignores its View argument.
        getBinding()
                .powerButton.setOnClickListener(
                        View.OnClickListener { v: View -> this.onPowerClick(v) }
                )
        getBinding().backButton.setOnClickListener(View.OnClickListener { v: View -> this.onBackClick(v) })
        getBinding()
                .homeButton.setOnClickListener(View.OnClickListener { v: View -> this.onHomeClick(v) })
        getBinding().upButton.setOnClickListener(View.OnClickListener { v: View -> this.onUpClick(v) })
        getBinding().downButton.setOnClickListener(View.OnClickListener { v: View -> this.onDownClick(v) })
        getBinding().leftButton.setOnClickListener(View.OnClickListener { v: View -> this.onLeftClick(v) })
        getBinding()
                .rightButton.setOnClickListener(View.OnClickListener { v: View -> this.onRightClick(v) })
        getBinding().okButton.setOnClickListener(View.OnClickListener { v: View -> this.onOkClick(v) })

        getBinding()
                .rewindButton.setOnClickListener(View.OnClickListener { v: View -> this.onRewindClick(v) })
        getBinding().playButton.setOnClickListener(View.OnClickListener { v: View -> this.onPlayClick(v) })
        getBinding()
                .fastForwardButton.setOnClickListener(
                        View.OnClickListener { v: View -> this.onFastForwardClick(v) }
                )
        getBinding()
                .muteButton.setOnClickListener(View.OnClickListener { v: View -> this.onMuteClick(v) })
        getBinding()
                .volumeDownButton.setOnClickListener(
                        View.OnClickListener { v: View -> this.onVolumeDownClick(v) }
                )
        getBinding()
                .volumeUpButton.setOnClickListener(
                        View.OnClickListener { v: View -> this.onVolumeUpClick(v) }
                )
    }

    /**
     * Sends power-off. Beyond the shared gate, it first stops discovery and destroys the
     * DiscoveryManager singleton. When PowerControl.Off is missing, it sends nothing and shows no
     * message, but the click still vibrates.
     */
    private fun onPowerClick(view: View) {
        // "Not connected" covers both a null device and one whose isConnected is false; both lead
        // to the restart branch below.
        if (connectedDevice != null && connectedDevice!!.isConnected) {
            // Worked case: isBusy false and isLocked true gives true, so the command path runs.
            // Both false, or prefs null, gives false and the paywall opens.
            if (prefs?.isBusy == true || prefs?.isLocked == true) {
                if (connectedDevice != null &&
                                connectedDevice!!.hasCapability("PowerControl.Off")
                ) {
                    // Discovery is stopped before its singleton is destroyed, and both happen
                    // before the power-off command is sent.
                    DiscoveryManager.getInstance().stop()
                    DiscoveryManager.destroy()
                    // lastEvent is assigned before powerOff here, whereas the key handlers assign
                    // it after their command. In every handler it is set only when the capability
                    // check passes.
                    lastEvent = RemoteEvent(true, 200, "PowerOFF")
                    // powerControl is dereferenced with !!, so it must be non-null whenever the
                    // device reports PowerControl.Off; passing null attaches no response listener.
                    powerControl!!.powerOff(null)
                }
            } else {
                // Shows the paywall dialog on the hosting activity instead of sending any command.
                promptHelper!!.showPaywallDialog(requireActivity(), false)
                vibrate()
                // Returns early so the trailing vibrate call is skipped; this path therefore
                // vibrates exactly once.
                return
            }
        } else {
            // FLAG_ACTIVITY_NEW_TASK together with FLAG_ACTIVITY_CLEAR_TASK finishes every
            // activity in the current task, including the one hosting this fragment, before
            // MainActivity starts.
            val intent = Intent(requireActivity(), MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            Toast.makeText(
                            requireActivity(),
                            "NNo device connected. Please discover your Roku device.",
                            Toast.LENGTH_SHORT
                    )
                    .show()
        }
        // Reached on the command path whether or not the capability was present, and on the
        // not-connected path.
        vibrate()
    }

    /**
     * Sends the back key. No lastEvent is recorded here, so lastEvent keeps whatever an earlier
     * handler stored.
     */
    private fun onBackClick(view: View) {
        if (connectedDevice != null && connectedDevice!!.isConnected) {
            if (prefs?.isBusy == true || prefs?.isLocked == true) {
                // keyControl is null-checked together with the capability, so a missing controller
                // skips the command instead of throwing.
                if (connectedDevice != null &&
                                connectedDevice!!.hasCapability("KeyControl.Back") &&
                                keyControl != null
                ) {
                    keyControl!!.back(null)
                }
            } else {
                promptHelper!!.showPaywallDialog(requireActivity(), false)
                vibrate()
                return
            }
        } else {
            val intent = Intent(requireActivity(), MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            Toast.makeText(
                            requireActivity(),
                            "No device connected. Please discover your Roku device.",
                            Toast.LENGTH_SHORT
                    )
                    .show()
        }
        vibrate()
    }

    /**
     * Home key, with the same gate as onBackClick, but it also records HomeClicked after the
     * command is issued.
     */
    private fun onHomeClick(view: View) {
        if (connectedDevice != null && connectedDevice!!.isConnected) {
            if (prefs?.isBusy == true || prefs?.isLocked == true) {
                if (connectedDevice != null &&
                                connectedDevice!!.hasCapability("KeyControl.Home") &&
                                keyControl != null
                ) {
                    keyControl!!.home(null)
                    // Set right after home() is called with no listener, so the true flag and 200
                    // are constants and not a reply from the device.
                    lastEvent = RemoteEvent(true, 200, "HomeClicked")
                }
            } else {
                promptHelper!!.showPaywallDialog(requireActivity(), false)
                vibrate()
                return
            }
        } else {
            val intent = Intent(requireActivity(), MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            Toast.makeText(
                            requireActivity(),
                            "No device connected. Please discover your Roku device.",
                            Toast.LENGTH_SHORT
                    )
                    .show()
        }
        vibrate()
    }

    /**
     * D-pad up; UpClicked is recorded only when both the KeyControl.Up capability and keyControl
     * are present.
     */
    private fun onUpClick(view: View) {
        if (connectedDevice != null && connectedDevice!!.isConnected) {
            if (prefs?.isBusy == true || prefs?.isLocked == true) {
                if (connectedDevice != null &&
                                connectedDevice!!.hasCapability("KeyControl.Up") &&
                                keyControl != null
                ) {
                    keyControl!!.up(null)
                    lastEvent = RemoteEvent(true, 200, "UpClicked")
                }
            } else {
                promptHelper!!.showPaywallDialog(requireActivity(), false)
                vibrate()
                return
            }
        } else {
            val intent = Intent(requireActivity(), MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            Toast.makeText(
                            requireActivity(),
                            "No device connected. Please discover your Roku device.",
                            Toast.LENGTH_SHORT
                    )
                    .show()
        }
        vibrate()
    }

    /**
     * D-pad down, mirroring onUpClick with KeyControl.Down and the DownClicked event.
     */
    private fun onDownClick(view: View) {
        if (connectedDevice != null && connectedDevice!!.isConnected) {
            if (prefs?.isBusy == true || prefs?.isLocked == true) {
                if (connectedDevice != null &&
                                connectedDevice!!.hasCapability("KeyControl.Down") &&
                                keyControl != null
                ) {
                    keyControl!!.down(null)
                    lastEvent = RemoteEvent(true, 200, "DownClicked")
                }
            } else {
                promptHelper!!.showPaywallDialog(requireActivity(), false)
                vibrate()
                return
            }
        } else {
            val intent = Intent(requireActivity(), MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            Toast.makeText(
                            requireActivity(),
                            "No device connected. Please discover your Roku device.",
                            Toast.LENGTH_SHORT
                    )
                    .show()
        }
        vibrate()
    }

    /**
     * D-pad left, mirroring onUpClick with KeyControl.Left and LeftClicked.
     */
    private fun onLeftClick(view: View) {
        if (connectedDevice != null && connectedDevice!!.isConnected) {
            if (prefs?.isBusy == true || prefs?.isLocked == true) {
                if (connectedDevice != null &&
                                connectedDevice!!.hasCapability("KeyControl.Left") &&
                                keyControl != null
                ) {
                    keyControl!!.left(null)
                    lastEvent = RemoteEvent(true, 200, "LeftClicked")
                }
            } else {
                promptHelper!!.showPaywallDialog(requireActivity(), false)
                vibrate()
                return
            }
        } else {
            val intent = Intent(requireActivity(), MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            Toast.makeText(
                            requireActivity(),
                            "No device connected. Please discover your Roku device.",
                            Toast.LENGTH_SHORT
                    )
                    .show()
        }
        vibrate()
    }

    /**
     * D-pad right, mirroring onUpClick with KeyControl.Right and RightClicked.
     */
    private fun onRightClick(view: View) {
        if (connectedDevice != null && connectedDevice!!.isConnected) {
            if (prefs?.isBusy == true || prefs?.isLocked == true) {
                if (connectedDevice != null &&
                                connectedDevice!!.hasCapability("KeyControl.Right") &&
                                keyControl != null
                ) {
                    keyControl!!.right(null)
                    lastEvent = RemoteEvent(true, 200, "RightClicked")
                }
            } else {
                promptHelper!!.showPaywallDialog(requireActivity(), false)
                vibrate()
                return
            }
        } else {
            val intent = Intent(requireActivity(), MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            Toast.makeText(
                            requireActivity(),
                            "No device connected. Please discover your Roku device.",
                            Toast.LENGTH_SHORT
                    )
                    .show()
        }
        vibrate()
    }

    /**
     * Select key, gated on KeyControl.OK and a non-null keyControl.
     */
    private fun onOkClick(view: View) {
        if (connectedDevice != null && connectedDevice!!.isConnected) {
            if (prefs?.isBusy == true || prefs?.isLocked == true) {
                if (connectedDevice != null &&
                                connectedDevice!!.hasCapability("KeyControl.OK") &&
                                keyControl != null
                ) {
                    keyControl!!.ok(null)
                    // The event text for this key is Clicked as written, so any code matching
                    // lastEvent text must use that exact string.
                    lastEvent = RemoteEvent(true, 200, "Clicked")
                }
            } else {
                promptHelper!!.showPaywallDialog(requireActivity(), false)
                vibrate()
                return
            }
        } else {
            val intent = Intent(requireActivity(), MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            Toast.makeText(
                            requireActivity(),
                            "No device connected. Please discover your Roku device.",
                            Toast.LENGTH_SHORT
                    )
                    .show()
        }
        vibrate()
    }

    /**
     * Media rewind. Like play and fast-forward, it records no lastEvent and checks only the
     * capability. mediaControl is dereferenced with !!, so it must be non-null whenever
     * MediaControl.Rewind is reported.
     */
    private fun onRewindClick(view: View) {
        if (connectedDevice != null && connectedDevice!!.isConnected) {
            if (prefs?.isBusy == true || prefs?.isLocked == true) {
                if (connectedDevice != null &&
                                connectedDevice!!.hasCapability("MediaControl.Rewind")
                ) {
                    // A null listener means no result or error callback reaches this fragment.
                    mediaControl!!.rewind(null)
                }
            } else {
                promptHelper!!.showPaywallDialog(requireActivity(), false)
                vibrate()
                return
            }
        } else {
            val intent = Intent(requireActivity(), MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            Toast.makeText(
                            requireActivity(),
                            "No device connected. Please discover your Roku device.",
                            Toast.LENGTH_SHORT
                    )
                    .show()
        }
        vibrate()
    }

    /**
     * Media play, following the same pattern as onRewindClick with MediaControl.Play.
     */
    private fun onPlayClick(view: View) {
        if (connectedDevice != null && connectedDevice!!.isConnected) {
            if (prefs?.isBusy == true || prefs?.isLocked == true) {
                if (connectedDevice != null &&
                                connectedDevice!!.hasCapability("MediaControl.Play")
                ) {
                    mediaControl!!.play(null)
                }
            } else {
                promptHelper!!.showPaywallDialog(requireActivity(), false)
                vibrate()
                return
            }
        } else {
            val intent = Intent(requireActivity(), MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            Toast.makeText(
                            requireActivity(),
                            "No device connected. Please discover your Roku device.",
                            Toast.LENGTH_SHORT
                    )
                    .show()
        }
        vibrate()
    }

    /**
     * Fast-forward, following the same pattern as onRewindClick with MediaControl.FastForward.
     */
    private fun onFastForwardClick(view: View) {
        if (connectedDevice != null && connectedDevice!!.isConnected) {
            if (prefs?.isBusy == true || prefs?.isLocked == true) {
                if (connectedDevice != null &&
                                connectedDevice!!.hasCapability("MediaControl.FastForward")
                ) {
                    mediaControl!!.fastForward(null)
                }
            } else {
                promptHelper!!.showPaywallDialog(requireActivity(), false)
                vibrate()
                return
            }
        } else {
            val intent = Intent(requireActivity(), MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            Toast.makeText(
                            requireActivity(),
                            "No device connected. Please discover your Roku device.",
                            Toast.LENGTH_SHORT
                    )
                    .show()
        }
        vibrate()
    }

    /**
     * Sets mute from the button's checked state. Unlike the key handlers, it shows a toast when
     * VolumeControl.Any is missing, and it still vibrates afterwards.
     */
    private fun onMuteClick(view: View) {
        if (connectedDevice != null && connectedDevice!!.isConnected) {

            if (prefs?.isBusy == true || prefs?.isLocked == true) {

                if (connectedDevice != null &&
                                connectedDevice!!.hasCapability("VolumeControl.Any")
                ) {
                    // The checked state is both sent as the mute flag and used to pick the event.
                    // Checked gives setMute(true) and MuteMedia; unchecked gives setMute(false)
                    // and UnMuteMedia. volumeControl is dereferenced with !!, so it must be set
                    // whenever VolumeControl.Any is reported.
                    volumeControl!!.setMute(binding!!.muteButton.isChecked, null)
                    if (binding!!.muteButton.isChecked) {
                        lastEvent = RemoteEvent(true, 200, "MuteMedia")
                    } else if (!binding!!.muteButton.isChecked) {
                        lastEvent = RemoteEvent(true, 200, "UnMuteMedia")
                    }
                } else {
                    Toast.makeText(requireActivity(), "Not supported for this tv", Toast.LENGTH_SHORT)
                        .show()
                }
            } else {
                promptHelper!!.showPaywallDialog(requireActivity(), false)
                vibrate()
                return
            }
        } else {
            val intent = Intent(requireActivity(), MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            Toast.makeText(
                            requireActivity(),
                            "No device connected. Please discover your Roku device.",
                            Toast.LENGTH_SHORT
                    )
                    .show()
        }
        vibrate()
    }

    /**
     * Volume step down. It requires VolumeControl.UpDown, a different capability string from the
     * one mute checks, so a device can allow mute yet get the toast here.
     */
    private fun onVolumeDownClick(view: View) {
        if (connectedDevice != null && connectedDevice!!.isConnected) {
            if (prefs?.isBusy == true || prefs?.isLocked == true) {

                if (connectedDevice != null &&
                                connectedDevice!!.hasCapability("VolumeControl.UpDown")
                ) {

                    // If the capability is present but volumeControl is null, nothing is sent and
                    // no toast appears; the click still vibrates.
                    if (volumeControl != null) {
                        volumeControl!!.volumeDown(null)
                        lastEvent = RemoteEvent(true, 200, "VolumeDecreased")
                    }
                } else {
                    Toast.makeText(requireActivity(), "Not supported for this tv", Toast.LENGTH_SHORT)
                        .show()
                }
            } else {
                promptHelper!!.showPaywallDialog(requireActivity(), false)
                vibrate()
                return
            }
        } else {
            val intent = Intent(requireActivity(), MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            Toast.makeText(
                            requireActivity(),
                            "No device connected. Please discover your Roku device.",
                            Toast.LENGTH_SHORT
                    )
                    .show()
        }
        vibrate()
    }

    /**
     * Volume step up, mirroring onVolumeDownClick and recording VolumeIncreased.
     */
    private fun onVolumeUpClick(view: View) {
        if (connectedDevice != null && connectedDevice!!.isConnected) {
            if (prefs?.isBusy == true || prefs?.isLocked == true) {

                if (connectedDevice != null &&
                                connectedDevice!!.hasCapability("VolumeControl.UpDown")
                ) {

                    if (volumeControl != null) {
                        volumeControl!!.volumeUp(null)
                        lastEvent = RemoteEvent(true, 200, "VolumeIncreased")
                    }
                } else {
                    Toast.makeText(requireActivity(), "Not supported this", Toast.LENGTH_SHORT)
                        .show()
                }
            } else {
                promptHelper!!.showPaywallDialog(requireActivity(), false)
                vibrate()
                return
            }
        } else {
            val intent = Intent(requireActivity(), MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            Toast.makeText(
                            requireActivity(),
                            "No device connected. Please discover your Roku device.",
                            Toast.LENGTH_SHORT
                    )
                    .show()
        }
        // Trailing feedback for every path that did not return from the paywall branch.
        vibrate()
    }
}
