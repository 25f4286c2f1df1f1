/*
 * Filters discovery events for remote services and forwards matching devices to PlayerManager,
 * adding on serviceAdded and removing on serviceRemoved. Events from the local device, or whose
 * description sid differs from serviceType, are dropped; createProcessor wraps this object in a
 * DiscoveryMessages.CallbackProcessor to receive them.
 */
package app.player;

import app.discovery2.Description;
import app.discovery2.Device;
import app.discovery2.DiscoveryMessages;

import app.util.WhisperLinkUtil;

import android.util.Log;

import calbedor.server.ServerCallbackBase;

import org.apache.thrift.TProcessor;

public class  RegistrarListener extends ServerCallbackBase implements DiscoveryMessages.CallbackListener {
	
	/**
	 * Static, so all instances share it and each constructor call overwrites it; the type given to
	 * the most recently built listener governs filtering for every instance.
	 */
	public static String serviceType;
	
	public RegistrarListener(String serviceType) {
		this.serviceType = serviceType;
	}


	@Override
	public void serviceAdded(Device device, Description description, String channel) {
		if (WhisperLinkUtil.isLocalDevice(device))
			return;
		// Check if processing the registered service, if not skip
		if (!description.getSid().equals(serviceType))
			return;
		// ignore tcomm channel
		if (channel.equals("tcomm"))
			return;
		Log.d("RegistrarListener", "RegistrarCb: service added - " + device.getUuid() + " [" + channel + "]");
		PlayerManager.addDevice(device);
	}

	@Override
	public void serviceRemoved(Device device, Description description, String channel) {
		if (WhisperLinkUtil.isLocalDevice(device))
			return;
		// Check if processing the registered service, if not skip
		if (!description.getSid().equals(serviceType))
			return;
		Log.d("RegistrarListener", "RegistrarCb: route removed - " + device.getUuid() + " [" + channel + "] remain routes" + device.getRoutes().toString());
		PlayerManager.removeDevice(device);
	}
	
	@Override
	public void discoveryComplete(String name) {
		Log.d("RegistrarListener","RegistrarCb: discovery complete");
	}
	
	@Override
	public void searchComplete(String name) {
		Log.d("RegistrarListener","RegistrarCb: search complete entered");
	}
	
	@Override
	public Object asBinder() {
		return this;
	}

	@Override
	public TProcessor createProcessor() {
		Log.d("RegistrarListener","RegistrarCb: create processor");
		return new DiscoveryMessages.CallbackProcessor(this);
	}
}
