/*
 * Lists discovered TVs, connects to the one tapped and then opens the remote dashboard. A tap
 * stores the row's device in selectedDevice, and connectSelected registers deviceListener on it.
 * If the device is already connected, or once the listener reports it ready, verifyAccess shows an
 * interstitial, and the interstitial's result leads to openDashboard. That method saves the device
 * on a background task, starts RemoteDashboard and hands the device to ActiveDevice. When the
 * device asks for pairing, a dialog collects a key and sends it.
 */
package app.remote.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.beldenix.universal.tv.remote.control.roku.activities.RemoteDashboard;

import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import connection.ActiveDevice;
import app.ui.ConnectionManager;
import db.DeviceDatabase;
import db.SavedDevice;
import q2.InterstitialAdManager;
import res.LayoutIds;
import res.ViewIds;

public class DeviceAdapter
  extends RecyclerView.Adapter
{
  /**
   * Raw list of ConnectableDevice. It may be null, which getItemCount treats as an empty list.
   */
  public List devices;
  public final AppCompatActivity activity;
  /**
   * The device of the row last tapped; binds leave it as it is.
   */
  public ConnectableDevice selectedDevice;
  /**
   * Each createPairingDialog call replaces this. The listener dismisses it only while it is
   * showing.
   */
  public Dialog pairingDialog;
  /**
   * One listener serves every device. Each callback acts on selectedDevice rather than on the
   * device passed in.
   */
  public ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {
	  
    public void onCapabilityUpdated(ConnectableDevice connectableDevice, List<String> list, List<String> list2) {}
    
    public void onConnectionFailed(ConnectableDevice connectableDevice, ServiceCommandError serviceCommandError){
    	// After a failure the listener is detached and the device disconnected. selectedDevice is
    	// then cleared, so the pairing buttons skip sending a key.
    	if (DeviceAdapter.this.selectedDevice != null){
    	DeviceAdapter.this.selectedDevice.removeListener(deviceListener);
    	DeviceAdapter.this.selectedDevice.disconnect();
        DeviceAdapter.this.selectedDevice = null;
        }
      }
    
    public void onDeviceDisconnected(ConnectableDevice connectableDevice){
    	if ((DeviceAdapter.this.pairingDialog != null) && (DeviceAdapter.this.pairingDialog.isShowing())){
    	DeviceAdapter.this.pairingDialog.dismiss();
        }
        // Detaches from the current selectedDevice, whatever device the callback names.
        DeviceAdapter.this.selectedDevice.removeListener(deviceListener);
      }
    
    public void onDeviceReady(ConnectableDevice connectableDevice){
      // A ready device closes any open pairing dialog and moves on to the
      // interstitial-and-dashboard step.
      if ((DeviceAdapter.this.pairingDialog != null) && (DeviceAdapter.this.pairingDialog.isShowing()))DeviceAdapter.this.pairingDialog.dismiss();
      DeviceAdapter.this.verifyAccess();
      }
    
    public void onPairingRequired(ConnectableDevice connectableDevice, DeviceService deviceService, DeviceService.PairingType pairingType) {
      DeviceAdapter.this.createPairingDialog();
      }
  };
  
  public DeviceAdapter(AppCompatActivity activity, List devices)
  {
    this.devices = devices;
    this.activity = activity;
  }
  
  public final void connectSelected(View view)
  {
    // Removing before adding means repeated taps on the same device leave at most one registration
    // of the listener.
    this.selectedDevice.removeListener(this.deviceListener);
    this.selectedDevice.addListener(this.deviceListener);
    this.selectedDevice.setPairingType(DeviceService.PairingType.NONE);
    // An already connected device skips connect() and goes straight to verifyAccess.
    if (this.selectedDevice.isConnected()) {
      verifyAccess();
    } else {
      this.selectedDevice.connect();
    }
  }

  public class SaveDeviceTask extends AsyncTask<Void, Void, Void>
  {
    public Void doInBackground(Void... params) {
      // Runs on a background thread. If no saved row has this friendly name, every row is deleted
      // and this device inserted, so the table keeps just this one. If the name is found, nothing
      // changes. Example: with "Bedroom" saved, connecting "Living Room" replaces it; connecting
      // "Bedroom" again leaves it untouched.
      DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(activity);
      // Reads selectedDevice on the background thread, so a tap that happens meanwhile can change
      // which device gets saved.
      SavedDevice savedDevice = deviceDatabase.getDatabase().taskDao().findByName(selectedDevice.getFriendlyName());//looking for current device fname in the database
      

      if (savedDevice == null)
      {
        SavedDevice newDevice = new SavedDevice();
        newDevice.setName(selectedDevice.getFriendlyName());
        newDevice.setIpAddress(selectedDevice.getIpAddress());
        newDevice.setModelName(selectedDevice.getModelName());
        newDevice.setModelNumber(selectedDevice.getModelNumber());
        newDevice.setLastKnownIpAddress(selectedDevice.getLastKnownIPAddress());
        newDevice.setLastSeenOnWifi(selectedDevice.getLastSeenOnWifi());
        newDevice.setLastConnected(selectedDevice.getLastConnected());
        newDevice.setLastDetection(selectedDevice.getLastDetection());
        DeviceDatabase.getInstance(activity).getDatabase().taskDao().deleteAll();
        DeviceDatabase.getInstance(activity).getDatabase().taskDao().insert(newDevice);
      }
      return null;
    }
    
    public void onPostExecute(Void result)
    {
      super.onPostExecute(result);
    }
  }
  
  public void verifyAccess() {
    // The interstitial manager calls back with a boolean, and openDashboard receives it unchanged.
    InterstitialAdManager.getInstance().showOnAction(this.activity, result -> openDashboard(result));
  }
  
  public final void openDashboard(boolean result)
  {
    // Only a true result resets the ConnectionManager state to 0. The save, the dashboard launch
    // and the ActiveDevice update happen in both cases.
    if (result) {
      ConnectionManager.getInstance(this.activity).setState(0);
    }
    new SaveDeviceTask().execute(new Void[0]);
    Intent intent = new Intent(this.activity, RemoteDashboard.class);
    intent.putExtra("remote_connected", true);
    this.activity.startActivity(intent);
    // startActivity only queues the launch, so this line runs before the dashboard activity is
    // created on the main thread.
    ActiveDevice.instance.setDevice(this.selectedDevice);
  }
  
  public final void createPairingDialog()
  {
    // Captured so that either button can hide the soft keyboard after the dialog closes.
    final InputMethodManager imm = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    this.pairingDialog = new Dialog(this.activity);
    this.pairingDialog.setContentView(LayoutIds.dialog_pairing);
    // The dialog cannot be cancelled, so only the two buttons close it.
    this.pairingDialog.setCancelable(false);
    this.pairingDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    try
    {
      // If setting the transparent background throws, the error is ignored and the dialog is still
      // built and shown.
      this.pairingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    catch (Exception ex) {}
    final EditText pairingKeyInput = (EditText)this.pairingDialog.findViewById(ViewIds.pairing_key_input);
    ImageView closeButton = (ImageView)this.pairingDialog.findViewById(ViewIds.pairing_close_button);
    
    ((Button)this.pairingDialog.findViewById(ViewIds.pairing_confirm_button)).setOnClickListener(new View.OnClickListener()
    {

    public void onClick(View view)
      {
    	
        // The typed key is trimmed and sent only while a device is selected. The dialog is
        // dismissed either way.
        if (DeviceAdapter.this.selectedDevice != null)
        {
        String pairingKey = pairingKeyInput.getText().toString().trim();
        DeviceAdapter.this.selectedDevice.sendPairingKey(pairingKey);
        imm.hideSoftInputFromWindow(pairingKeyInput.getWindowToken(), 0);
        }
        DeviceAdapter.this.pairingDialog.dismiss();
      }
    });
    
    closeButton.setOnClickListener(new View.OnClickListener()
    {
    public void onClick(View view)
      {
    	DeviceAdapter.this.pairingDialog.dismiss();
        // The close button sends the fixed key "123456" in place of typed input, and only if a
        // device is still selected.
        if (DeviceAdapter.this.selectedDevice != null) {
          DeviceAdapter.this.selectedDevice.sendPairingKey("123456");
        }
        imm.hideSoftInputFromWindow(pairingKeyInput.getWindowToken(), 0);
      }
    });
    
    this.pairingDialog.show();
  }
  
  public class DeviceViewHolder
    extends RecyclerView.ViewHolder
  {
    public final TextView nameView;
    
    public DeviceViewHolder(View view)
    {
      super(view);
      this.nameView = ((TextView)view.findViewById(ViewIds.device_name));
    }
  }
  
  public int getItemCount()
  {
    // A null list counts as zero rows, so the RecyclerView never binds from it.
    if (this.devices == null) {
      return 0;
    }
    return this.devices.size();
  }
  
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
    DeviceViewHolder deviceViewHolder = (DeviceViewHolder)holder;
    // remember the device shown in this row so a tap connects to it; a bind leaves the device
    // being connected as it is
    final ConnectableDevice boundDevice = (ConnectableDevice)this.devices.get(position);
    deviceViewHolder.nameView.setText(boundDevice.getFriendlyName());
    
    holder.itemView.setOnClickListener(new View.OnClickListener()
    {
    public void onClick(View view){
    	DeviceAdapter.this.selectedDevice = boundDevice;
    	DeviceAdapter.this.connectSelected(view);
      }
    });
  }
  

  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // The row is inflated with the parent's context and not attached, because RecyclerView adds it
    // itself.
    return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_device, parent, false));
  }
}
