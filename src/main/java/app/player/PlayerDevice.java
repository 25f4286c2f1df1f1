/*
 * Adapts a discovered Device into a Player by wrapping each command as a ServiceCall and passing
 * it to submitCall, which runs it on this device's own single-thread executor. Each task opens a
 * fresh connection, calls the remote MediaPlayer, turns failures into exceptions and closes the
 * connection. Callers get a PlayerFuture, a FutureTask that is also a Result, so they can block on
 * it or attach a callback with whenDone. Adding a status listener registers this object in
 * PlayerManager's device map under its uuid; removing the last one unregisters it and drops the
 * remote status callback. Status pushes reach listeners through notifyListeners, which converts
 * each PlayerStatus with toStatus.
 */
package app.player;

import app.discovery2.Device;
import app.discovery2.DeviceCallback;

import app.media.rpc.MediaInfo;
import app.media.rpc.MediaPlayer;
import app.media.rpc.MediaPlayerException;
import app.media.rpc.PlayerIssue;
import app.media.rpc.PlayerStatus;
import app.media.rpc.PlayerSeekMode;
import app.media.rpc.PlayerState;
import app.media.rpc.MediaPlayerErrorCode;

import app.util.Connection;
import app.util.WhisperLinkUtil;

import controller.Player;

import playback.SeekMode;
import playback.Status;
import playback.StatusListener;
import playback.TrackInfo;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerDevice implements Player {
	
	/**
	 * Supplies the name and uuid; the uuid alone is this player's identity in equals, hashCode and
	 * the PlayerManager device map.
	 */
	public Device device;
	// Copied on write, so a status push iterates a snapshot while listeners come and go.
	public List statusListeners = new CopyOnWriteArrayList();

	/**
	 * Holds a SerialExecutor, so remote commands from one device run one at a time in the order
	 * they were submitted.
	 */
	public ExecutorService executor;
	
	public PlayerDevice(Device device) {
		this.device = device;
		executor = new SerialExecutor();
	}

	@Override
	public String getName() {
		return device.getFriendlyName();
	}

	@Override
	public String getId() {
		return device.getUuid();
	}
	
	@Override
	public boolean equals(Object device) {
		if (device instanceof Player)
			return getId().equals(((Player)device).getId());
		return false;
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}
	
	@Override
	public String toString() {
		return device.getFriendlyName() + " (" + device.getUuid() + ")";
	}
	
	/* Player commands */

	@Override
	public Result seek(final SeekMode mode, final long position) {
		// Only SeekMode.Absolute maps to ABSOLUTE; every other mode value is sent as RELATIVE.
		return submitCall(new ServiceCall<Void>() {
			@Override public Void invoke(MediaPlayer client) {
				client.seek(
						mode == SeekMode.Absolute ? PlayerSeekMode.ABSOLUTE : PlayerSeekMode.RELATIVE,
						position);
				return null;
			}
		}, "Cannot seek on media device");
	}
	
	@Override
	public Result getStatus() {
		return submitCall(new ServiceCall<Status>() {
			@Override public Status invoke(MediaPlayer client) {
				PlayerStatus status = client.getStatus();
				return toStatus(status);
			}
		}, "Cannot get Status from media device");
	}

	@Override
	public Result getPosition() {
		return submitCall(new ServiceCall<Long>() {
			@Override public Long invoke(MediaPlayer client) {
				return client.getPosition();
			}
		}, "Cannot get Position from media device");
	}
	
	@Override
	public Result getMediaInfo() {
		return submitCall(new ServiceCall<TrackInfo>() {
			@Override public TrackInfo invoke(MediaPlayer client) {
				MediaInfo info = client.getMediaInfo();
				// Only title, artist and album are carried over from the remote MediaInfo.
				return new TrackInfo(info.getTitle(),
						info.getArtist(),
						info.getAlbum()); 
			}
		}, "Cannot get Media info from media device");
	}

	@Override
	public Result getDuration() {
		return submitCall(new ServiceCall<Long>() {
			@Override public Long invoke(MediaPlayer client) {
				return client.getDuration();
			}
		}, "Cannot get Duration from media device");
	}
	
	@Override
	public Result pause() {
		return submitCall(new ServiceCall<Void>() {
			@Override public Void invoke(MediaPlayer client) {
				client.pause();
				return null;
			}
		}, "Cannot pause media device");
	}

	@Override
	public Result play() {
		return submitCall(new ServiceCall<Void>() {
			@Override public Void invoke(MediaPlayer client) {
				client.play();
				return null;
			}
		}, "Cannot play media device");
	}

	@Override
	public Result stop() {
		return submitCall(new ServiceCall<Void>() {
			@Override public Void invoke(MediaPlayer client) {
				client.stop();
				return null;
			}
		}, "Cannot stop media device");
	}

	@Override
	public Result setMediaSource(final String mediaLoc,
			final String mediaType, 
			final boolean autoPlay, 
			final boolean doLoop) {
		// Checked on the caller's thread, so a null location fails at once instead of surfacing
		// later through the future.
		if (mediaLoc == null)
			throw new NullPointerException("mediaLoc is null");
		return submitCall(new ServiceCall<Void>() {
			@Override public Void invoke(MediaPlayer client) {
				final JSONObject source = new JSONObject();
				// A JSONException here is only logged, and whatever fields were already put are
				// still sent as the source string.
				try {
					source.put("Manufacturer", android.os.Build.MANUFACTURER);
					source.put("DeviceModel", android.os.Build.MODEL);
					source.put("OSVersion", "Android" + "-" + android.os.Build.VERSION.RELEASE);
					source.put("PackageName", "Android" + "-" + PlayerManager.getPackageName());
					source.put("FlingSDKVersion", "Android-1.4.0");
					source.put("Uuid", WhisperLinkUtil.getLocalUuid());
				} catch (JSONException e) {
					Log.e("PlayerDeviceImpl", "setMediaSource info error");
				}
				client.setMediaSource(mediaLoc, mediaType, autoPlay, doLoop, source.toString());
				return null;
			}
		}, "Cannot set Url on media device");
	}
	
	/* Status listener commands */
	
	@Override
	public Player.Result addStatusListener(final StatusListener listener) {
		// Without a status callback, the method returns an already completed future and the
		// listener is never stored.
		final DeviceCallback callback = PlayerManager.getStatusCallback();
		Log.d("PlayerDeviceImpl", "addStatusListener - cb:" + callback);
		if (callback != null)
			return submitCall(new ServiceCall<Void>() {
				@Override public Void invoke(MediaPlayer client) {
					Log.d("PlayerDeviceImpl", "addStatusListener - connected, calling client" + client);
					// The device map entry and the listener are added only after the remote
					// registration returns; if it throws, neither is added.
					client.addStatusCallback(callback);
					// Now put PlayerDevice in the list
					PlayerManager.getPlayerDevices().put(device.getUuid(), PlayerDevice.this);
					statusListeners.add(listener);
					Log.d("PlayerDeviceImpl", "addStatusListener - returning");
					return null;
				}
			}, "Cannot add StatusListener");
		else {
			Log.d("PlayerDeviceImpl", "addStatusListener - skipping call");
			PlayerFuture task = new PlayerFuture(new Runnable() {
				@Override public void run() {
				}
			}, null);	// return void
			// Running the no-op task at once marks it done, so get returns immediately and
			// whenDone calls back straight away.
			task.run();
			return task;
		}
	}

	@Override
	public Player.Result removeStatusListener(final StatusListener listener) {
		// Remove listener from local list
		statusListeners.remove(listener);
		// The listener leaves the local list in every case; the remote callback is removed only
		// when the list is then empty and a status callback exists.
		final DeviceCallback callback = PlayerManager.getStatusCallback();
		if (statusListeners.isEmpty()) {
			if (callback != null) {
				// Unregistering happens on the caller's thread, before the remote removal is
				// queued, so the device leaves PlayerManager even if that later call fails.
				PlayerManager.unregisterDevice(device);
				return submitCall(new ServiceCall<Void>() {
					@Override public Void invoke(MediaPlayer client) {
						Log.d("PlayerDeviceImpl", "removeStatusListener - connected, calling client" + client);
						client.removeStatusCallback(callback);
						Log.d("PlayerDeviceImpl", "removeStatusListener - returning");
						return null;
					}
				}, "Cannot remove StatusListener");
			} else {
				Log.d("PlayerDeviceImpl", "removeStatusListener - skipping call");
				PlayerFuture task = new PlayerFuture(new Runnable() {
					@Override public void run() {
					}
				}, null);	// return void
				task.run();
				return task;
			}
		} else {
			PlayerFuture task = new PlayerFuture(new Runnable() {
				@Override public void run() {
				}
			}, null);	// return void
			task.run();
			return task;
		}
	}

	/**
	 * One remote operation against a connected client; a TException it throws is turned into an
	 * IOException by submitCall.
	 */
	public interface ServiceCall<T> {
		T invoke(MediaPlayer client) throws TException;
	}

	public final <T> Result submitCall(final ServiceCall<T> call, final String errorMsg) {
		// The cast holds because SerialExecutor's newTaskFor returns PlayerFuture. Any exception
		// thrown by call() reaches the caller as an ExecutionException from get().
		return (Result) executor.submit(new Callable<T>() {
			@Override
			public T call() throws IOException {
				// This sits outside the try, so an IOException from opening the session propagates
				// unchanged and close is not attempted.
				Connection connection = PlayerManager.openInetSession(device);
				Log.d("PlayerDeviceImpl", "callService.run() - connection=" + connection);
				try {
					MediaPlayer client = (MediaPlayer) connection.connect();
					Log.d("PlayerDeviceImpl", "callService.run() - client=" + client);
					return call.invoke(client);
				} catch (MediaPlayerException e) {
					Log.e("PlayerDeviceImpl", "SimplePlayerException: ", e);
					// Code ILLEGAL_ARGUMENT becomes IllegalArgumentException and code ILLEGAL_STATE
					// IllegalStateException; any other code, and any other exception, becomes
					// IOException carrying errorMsg.
					if (e.getCode() == MediaPlayerErrorCode.ILLEGAL_ARGUMENT)
						throw new IllegalArgumentException(e.getMessage());
					else if (e.getCode() == MediaPlayerErrorCode.ILLEGAL_STATE)
						throw new IllegalStateException(e.getMessage());
					else
						throw new IOException(errorMsg, e);
				} catch (Exception e) {
					// The runtime exceptions thrown by the catch above are not caught here, since
					// sibling catch clauses don't catch each other's throws.
					Log.e("PlayerDeviceImpl", "Exception: ", e);
					throw new IOException(errorMsg, e);
				}
				finally {
					// Closed on success and failure alike, so each command holds a connection only
					// while it runs.
					connection.close();
				}
			}

		});
	}
	
	/**
	 * Overrides both newTaskFor forms so every submit and execute yields a PlayerFuture.
	 */
	public class SerialExecutor extends ThreadPoolExecutor {

		public SerialExecutor() {
			// Core and max pool size are both 1, so tasks never overlap. The worker ends once idle
			// for a minute, so a discarded device holds no thread and its executor can be collected.
			super(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
			allowCoreThreadTimeOut(true);
		}
		
		@Override
		public void finalize() {
			// Shuts the pool down when the executor is garbage-collected; tasks already queued
			// still run.
			shutdown();
		}

		@Override
		public RunnableFuture newTaskFor(Runnable task, Object result) {
			return new PlayerFuture(task, result);
		}

		@Override
		public RunnableFuture newTaskFor(Callable task) {
			return new PlayerFuture(task);
		}
	}
	
	/**
	 * FutureTask calls done once the task completes, fails or is cancelled, and that fires any
	 * callback stored by whenDone.
	 */
	public class PlayerFuture extends FutureTask implements Result {
		
		/**
		 * Only one callback is kept; a later whenDone before completion replaces an earlier one.
		 */
		public ResultCallback listener;
		
		public PlayerFuture(Callable callable) {
			super(callable);
		}

		public PlayerFuture(Runnable runnable, Object result) {
			super(runnable, result);
		}
		
		@Override
		public synchronized void done() {
			if (listener != null)
				listener.futureIsNow(this);
		}

		@Override
		public synchronized void whenDone(ResultCallback listener) {
			// Both methods are synchronized, so a callback registered while the task is finishing
			// is run either here or by done, never lost.
			if (isDone())
				listener.futureIsNow(this);
			else
				this.listener = listener;
		}
	}

	/* Internal methods */

	
	public final Status toStatus(PlayerStatus status) {
		PlayerState state = status.getState();
		// Any state outside NO_SOURCE to FINISHED maps to Error.
		Status.State s =  state == PlayerState.NO_SOURCE ? Status.State.NoSource :
			state == PlayerState.PREPARING_MEDIA ? Status.State.PreparingMedia :
			state == PlayerState.READY_TO_PLAY ? Status.State.ReadyToPlay :
			state == PlayerState.PLAYING ? Status.State.Playing :
			state == PlayerState.PAUSED ? Status.State.Paused :
			state == PlayerState.SEEKING ? Status.State.Seeking :
			state == PlayerState.FINISHED ? Status.State.Finished :
			Status.State.Error;
		PlayerIssue plState = status.getError();
		// Any error value outside WARNING_BANDWIDTH to ERROR_UNKNOWN, including none, maps to Good.
		Status.Issue er = plState == PlayerIssue.ERROR_CHANNEL ? Status.Issue.ErrorChannel :
			plState == PlayerIssue.ERROR_CONTENT ? Status.Issue.ErrorContent :
			plState == PlayerIssue.WARNING_CONTENT ? Status.Issue.WarningContent :
			plState == PlayerIssue.WARNING_BANDWIDTH ? Status.Issue.WarningBandwidth :
			plState == PlayerIssue.ERROR_UNKNOWN ? Status.Issue.ErrorUnknown :
			Status.Issue.Good;
		Status st = new Status(s, er);
		// Rate and position are copied only when the remote status carries them.
		if (status.hasRate())
			st.setRate(status.getRate());
		if (status.hasPosition())
			st.setPosition(status.getPosition());
		return st;
	}
	
	/*
	 * Dispatches a PlayerStatus received from the remote device to all
	 * registered status listeners
	 */
	public final void notifyListeners(PlayerStatus status, long position) {
		// toStatus runs per listener, so each gets its own Status object; a listener that throws
		// is logged and the rest are still notified.
		for (Iterator it = statusListeners.iterator(); it.hasNext();)
			try {
				((StatusListener)it.next()).onStatusChange(toStatus(status), position);
			} catch (Exception e) {
				Log.e("PlayerDeviceImpl", "Error calling status listener", e);
			}
	}
}
