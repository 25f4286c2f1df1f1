/*
 * Keeps one set of Connect SDK capability references for whichever device is currently active, so
 * callers can reach launcher, media, volume, key and power controls without looking them up.
 * onCreate registers deviceListener with ActiveDevice.currentDevice and onDestroy removes it. Each
 * update runs onChanged, then onDevice, then onDeviceChanged, which stores the device and re-reads
 * every capability field from it. A null device clears all those fields. getContext returns the
 * activity captured in onCreate.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.ExternalInputControl;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.MouseControl;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.capability.TextInputControl;
import com.connectsdk.service.capability.ToastControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.WebAppLauncher;

import androidx.appcompat.app.AppCompatActivity;

import connection.ActiveDevice;
import connection.RemoteEvent;

public class DeviceControlFragment extends Fragment {
  /**
   * Host activity captured in onCreate; getContext returns it instead of the framework context.
   */
  public AppCompatActivity host;
  public ConnectableDevice connectedDevice;
  public Launcher launcher;
  public MediaPlayer mediaPlayer;
  public MediaControl mediaControl;
  public TVControl tvControl;
  public VolumeControl volumeControl;
  public ToastControl toastControl;
  public TextInputControl textInputControl;
  public MouseControl mouseControl;
  public ExternalInputControl externalInputControl;
  public PowerControl powerControl;
  public KeyControl keyControl;
  public WebAppLauncher webAppLauncher;
  /**
   * Replaced with a fresh RemoteEvent on each onCreate.
   */
  public RemoteEvent lastEvent;


  /**
   * Getters exist for only five of the capabilities; mediaPlayer, tvControl and the others are
   * reached through the public fields.
   */
  public KeyControl getKeyControl() {
    return this.keyControl;
  }

  public Launcher getLauncher() {
    return this.launcher;
  }

  public MediaControl getMediaControl() {
    return this.mediaControl;
  }

  public PowerControl getPowerControl() {
    return this.powerControl;
  }

  public ConnectableDevice getConnectedDevice() {
    return this.connectedDevice;
  }

  public VolumeControl getVolumeControl() {
    return this.volumeControl;
  }

  /** Device Listener */
  public Observer
      deviceListener = new Observer() {
        public void onDevice(ConnectableDevice d) {
          onDeviceChanged(d);
        }

        @Override
        public void onChanged(Object o) {
          // The update arrives as Object and is cast here; a null value passes the cast and clears
          // every capability, while a non-device value throws ClassCastException.
          onDevice((ConnectableDevice) o);
        }
      };

  /**
   * Assigns a value to the {@code connectedDevice} and extracts all relevant control objects.
   */
  public void onDeviceChanged(ConnectableDevice d) {

    // Stored before the capability lookups, so the getters and the fields below describe the same
    // device.
    this.connectedDevice = d;

    // Clearing every field on null keeps a capability of the previous device from being used after
    // it is gone.
    if (this.connectedDevice == null) {
      this.launcher = null;
      this.mediaPlayer = null;
      this.mediaControl = null;
      this.tvControl = null;
      this.volumeControl = null;
      this.toastControl = null;
      this.textInputControl = null;
      this.mouseControl = null;
      this.externalInputControl = null;
      this.powerControl = null;
      this.keyControl = null;
      this.webAppLauncher = null;
    } else {
      // assign all necessary capability objects ...
      this.launcher = this.connectedDevice.getCapability(Launcher.class);
      // Each lookup is keyed by the capability interface and overwrites the value from the
      // previous device, so no field keeps an old device's object.
      this.mediaPlayer = this.connectedDevice.getCapability(MediaPlayer.class);
      this.mediaControl = this.connectedDevice.getCapability(MediaControl.class);
      this.tvControl = this.connectedDevice.getCapability(TVControl.class);
      this.volumeControl = this.connectedDevice.getCapability(VolumeControl.class);
      this.toastControl = this.connectedDevice.getCapability(ToastControl.class);
      this.textInputControl = this.connectedDevice.getCapability(TextInputControl.class);
      this.mouseControl = this.connectedDevice.getCapability(MouseControl.class);
      this.externalInputControl = this.connectedDevice.getCapability(ExternalInputControl.class);
      this.powerControl = this.connectedDevice.getCapability(PowerControl.class);
      this.keyControl = this.connectedDevice.getCapability(KeyControl.class);
      this.webAppLauncher = this.connectedDevice.getCapability(WebAppLauncher.class);
    }

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The cast requires an AppCompatActivity host; any other activity throws ClassCastException
    // here.
    host = (AppCompatActivity) getActivity();

    // The listener is registered here and removed in onDestroy; the two calls must stay paired or the
    // fragment keeps getting updates after it is gone.
    ActiveDevice.currentDevice.observeForever(deviceListener);

    this.lastEvent = new RemoteEvent();

    // Re-derives the capability fields from whatever connectedDevice already holds; on a first
    // creation with no device set, this clears them all.
    onDeviceChanged(this.connectedDevice);

    return;
  }

  @Override
  public void onDestroy() {
    ActiveDevice.currentDevice.removeObserver(deviceListener);
    super.onDestroy();
  }

  @Override
  public Context getContext() {
    // Returns the host activity stored in onCreate, so this is null before onCreate runs.
    return host;
  }
} // end class
