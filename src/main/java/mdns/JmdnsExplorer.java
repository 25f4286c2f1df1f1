/*
 * Bridges the discovery framework's agent callbacks onto one lazily created JmdnsManager. connect
 * stores the listener and registrar and starts discovery. Network changes start discovery on Wi-Fi
 * or Ethernet and stop the manager otherwise. Starting and stopping are skipped unless the enabled
 * flag, taken from platform readiness at construction, is set. getManager, startDiscovery, begin
 * and disconnect all synchronize on the explorer, so concurrent callers share a single manager.
 */
package mdns;

import android.content.Context;

import app.discovery.ChangeSet;
import app.discovery.DiscoveryAgent;
import app.discovery.ExplorerEvents;
import app.discovery2.WhisperlinkService;
import app.platform.PlatformManager;
import app.util.WhisperLinkUtil;
import app.util.Log;
import app.util.NetworkState;

public class JmdnsExplorer implements DiscoveryAgent {
   public final Context context;
   /**
    * Written by connect and read by startDiscovery; volatile so a start on another thread sees the
    * latest values.
    */
   public volatile ExplorerEvents listener;
   public volatile WhisperlinkService registrar;
   public JmdnsManager manager;
   /**
    * In the shown code only the constructor writes this flag, so it keeps whatever platform
    * readiness was at construction.
    */
   public volatile boolean enabled;

   public JmdnsExplorer(Context context) {
      this.enabled = true;
      this.context = context;
      this.enabled = PlatformManager.getCurrentInstance().isReady();
   }

   @Override
   public String getTransportCode() {
      return "mdns";
   }

   @Override
   public String getTransportName() {
      return "inet";
   }

   @Override
   public void reset() {
      this.listener.onExplorerStopped(this);
   }

   @Override
   public synchronized void begin() {
      this.getManager().clearDiscoveredCache();
   }

   @Override
   public void onConnectionChanged(NetworkState networkState) {
      Log.debug("JmdnsExplorer", "onNetworkEvent " + networkState.toString());
      // Other network types stop the manager through disconnect, which applies the same enabled
      // check as startDiscovery.
      if (networkState.isWifiEth()) {
         this.startDiscovery();
      } else {
         this.disconnect(false);
      }

   }

   @Override
   public void notifyChanges(ChangeSet changeSet, boolean upgraded) {
      // The search is rebuilt around the current local device before the device manager record is
      // added again; neither the change set nor the upgraded flag is read.
      this.getManager().resetSearch(WhisperLinkUtil.getLocalDevice(true));
      this.getManager().addDiscoveryRecord(WhisperLinkUtil.createDeviceManagerDescription());
   }

   @Override
   public void connect(ExplorerEvents listener, WhisperlinkService registrar, ChangeSet changeSet) {
      this.listener = listener;
      this.registrar = registrar;
      this.startDiscovery();
   }

   @Override
   public synchronized void disconnect(boolean reset) {
      if (this.isEnabled()) {
         this.getManager().stop();
      } else {
         Log.debug("JmdnsExplorer", "JmdnsExplorer is not enabled - stop ignored.");
      }

   }

   @Override
   public void pause() {
      this.getManager().stopSearch();
   }

   @Override
   public void resume() {
      this.getManager().resume();
   }

   @Override
   public void setEnabled(boolean enabled) {
      this.getManager().search();
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   @Override
   public void cancel() {
   }

   /**
    * Creation is lazy and synchronized, so the first concurrent callers cannot build two managers;
    * the manager receives this explorer as its agent.
    */
   public final synchronized JmdnsManager getManager() {
      if (this.manager == null) {
         this.manager = new JmdnsManager(this.context, this);
      }

      return this.manager;
   }

   public final synchronized void startDiscovery() {
      if (this.isEnabled()) {
         // listener and registrar may still be null if called from onConnectionChanged before
         // connect.
         this.getManager().start(this.listener, this.registrar);
      } else {
         Log.debug("JmdnsExplorer", "JmdnsExplorer is not enabled. Skipping start");
      }

   }
}
