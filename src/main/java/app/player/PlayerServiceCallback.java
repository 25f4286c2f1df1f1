/*
 * Receives status pushes from remote players: createProcessor wraps this object in a
 * PlayerCallbackStub, and each onStatusChange is forwarded with its uuid to
 * PlayerManager.dispatchStatus.
 */
package app.player;

import app.media.rpc.PlayerCallback;
import app.media.rpc.PlayerCallbackStub;
import app.media.rpc.PlayerStatus;

import calbedor.server.ServerCallbackBase;

import org.apache.thrift.TProcessor;

public class PlayerServiceCallback extends ServerCallbackBase implements PlayerCallback {

	@Override
	public Object asBinder() {
		return this;
	}

	@Override
	public TProcessor createProcessor() {
		return new PlayerCallbackStub(this);
	}

	@Override
	public void onStatusChange(String uuid, PlayerStatus status, long position) {
		PlayerManager.dispatchStatus(uuid, status, position);
	}
}
