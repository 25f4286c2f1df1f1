/*
 * Keeps one outgoing connection per locally hosted callback service, keyed by the callback's
 * service id, and runs each call to that callback as a task on that entry's executor. The map and
 * the CallbackDispatcher, which indexes callbacks by type, are changed together under the write
 * lock and read under the read lock. invokeCallback and invokeEventCallback look up the entry and
 * queue an InvokeCallbackTask or a DiscoveryCallbackTask. Each task connects while holding the
 * entry's monitor, does nothing once the entry is deactivated, and on certain failure codes
 * removes its own registration. shutdownConnection removes the entry first, then deactivates it,
 * closes the connection and shuts the executor down.
 */
package app.discovery;

import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.transport.TTransportException;

import app.discovery2.DeviceCallback;
import app.discovery2.ServicesUpdateListener.Client;
import app.discovery2.ServicesUpdateListener.Iface;
import app.util.Connection;
import app.util.Connection.ConnectionCallback;
import app.util.Connection.ResponseHandler;
import app.util.WhisperLinkUtil;
import app.util.Log;
import app.util.StringUtil;
import app.util.ThreadUtils;
import app.exception.ConnectionException;
import calbedor.server.CallbackDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CallbackConnectionCache {
    /**
     * Guards connections and dispatcher; in this class it is not held while a connection is opened
     * or closed or while a task runs.
     */
    public final ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Keyed by the sid from getCallbackServiceId; removeConnectionEntry is the only place entries
     * leave the map.
     */
    public final HashMap<String, ConnectionData> connections = new HashMap<>();
    public final CallbackDispatcher dispatcher;

    public CallbackConnectionCache(Class<?>[] callbackTypes) {
        dispatcher = new CallbackDispatcher(callbackTypes);
    }

    /**
     * Per-callback state: the current connection, the executor that runs this callback's tasks,
     * and an active flag that tasks read under this object's monitor before they connect.
     */
    public class ConnectionData {
        /**
         * Not final: DiscoveryCallbackTask replaces it after a failed connect or call, building
         * the new Connection with the ServicesUpdateListener Client.Factory rather than the
         * factory passed here.
         */
        public Connection client;
        public final ExecutorService executor;
        public boolean active;

        public ConnectionData(DeviceCallback callback, TServiceClientFactory handler) {
            client = new Connection(callback, handler);
            executor = ThreadUtils.createSinglePool("CallbackConnectionCache_Data");
            active = true;
        }

        public synchronized boolean isActive() {
            return active;
        }

        /**
         * Synchronized, so it waits for a task that is connecting while it holds this monitor;
         * tasks still queued after that find the entry inactive and return without connecting.
         */
        public synchronized void deactivate() {
            active = false;
        }
    }

    /**
     * This sid is the map key for every lookup; a null callback, a missing callback service or a
     * blank sid throws IllegalArgumentException, which getConnectionData and hasCallbackConnection
     * pass on to their callers.
     */
    public static String getCallbackServiceId(DeviceCallback callback) {
        if (callback != null && callback.getCallbackService() != null && !StringUtil.isBlank(callback
                .getCallbackService().getSid())) {
            return callback.getCallbackService().getSid();
        }
        throw new IllegalArgumentException("Invalid DeviceCallback -- must contain a callback " +
                "service with a valid service ID");
    }

    /**
     * Only callbacks hosted on this device are accepted. The existence check runs under the read
     * lock, so two threads can both pass it, and addCallbackConnectionLocked checks again under
     * the write lock. What gets stored is the result of callback.copy().
     */
    public void addCallbackConnection(DeviceCallback callback, TServiceClientFactory handler, Class<?>
            callbackClass) {
        if (!isCallbackLocal(callback)) {
            throw new IllegalArgumentException("Invalid DeviceCallback -- callback must be hosted" +
                    " on local device");
        }
        if (!hasCallbackConnection(callback)) {
            addCallbackConnectionLocked(callback.copy(), handler, callbackClass);
        }
    }

    public final void addCallbackConnectionLocked(DeviceCallback callback, TServiceClientFactory handler,
                                                  Class<?> callbackClass) {
        this.lock.writeLock().lock();
        try {
            // The second check, under the write lock, settles a race: the later caller is only
            // logged, and the first entry and its dispatcher registration stay as they are.
            if (this.connections.containsKey(getCallbackServiceId(callback))) {
                Log.warning("CallbackConnectionCache", "Redundant call for addCallbackConnection"
                        + " for callback: " + WhisperLinkUtil.describeDeviceCallback(callback));
            } else {
                this.connections.put(getCallbackServiceId(callback), new ConnectionData(callback,
                        handler));
                // Registered in the same write-locked section as the map entry, and
                // removeConnectionEntry removes both together, so readers see the map and the
                // dispatcher in step.
                this.dispatcher.addCallback(callbackClass, callback);
            }
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    /**
     * Iterates a snapshot of the keys because shutdownConnection removes entries from the map
     * while looping. The lock is released before the shutdowns: a task that fails to connect
     * holds its entry's monitor and takes the write lock to remove the entry, while
     * shutdownConnection waits for that monitor.
     */
    public void clearCallbackConnections() {
        Iterator iterator = snapshotServiceIds().iterator();

        while (iterator.hasNext()) {
            String sid = (String) iterator.next();
            shutdownConnection(sid);
        }
    }

    /** The service ids held now, copied under the read lock. */
    public final ArrayList<String> snapshotServiceIds() {
        this.lock.readLock().lock();
        try {
            return new ArrayList<>(this.connections.keySet());
        } finally {
            this.lock.readLock().unlock();
        }
    }

    /**
     * Returns null when there is no entry. The lock is released before the caller uses the entry,
     * so the entry may already be removed and deactivated by then, which is why tasks check
     * isActive.
     */
    public final ConnectionData getConnectionData(DeviceCallback callback) {
        this.lock.readLock().lock();
        ConnectionData data;
        try {
            data = this.connections.get(getCallbackServiceId(callback));
        } finally {
            this.lock.readLock().unlock();
        }
        return data;
    }

    public Set<DeviceCallback> getCallbacksByType(Class<?> callbackType) {
        this.lock.readLock().lock();
        try {
            return this.dispatcher.getCallbacks(callbackType);
        } finally {
            this.lock.readLock().unlock();
        }
    }

    public final boolean hasCallbackConnection(DeviceCallback callback) {
        return getConnectionData(callback) != null;
    }

    /**
     * SUCCESS means only that the task was queued; the outcome reaches responseHandler later, on
     * the executor's thread.
     */
    public CallbackResult invokeCallback(DeviceCallback callback, final ConnectionCallback
            responseHandler) {
        final ConnectionData dataEntry = getConnectionData(callback);

        if (dataEntry != null) {
            try {
                dataEntry.executor.execute(new InvokeCallbackTask(callback, responseHandler,
                        dataEntry));

                return CallbackResult.SUCCESS;
            } catch (RejectedExecutionException e) {
                Log.info("CallbackConnectionCache", "couldn't invoke callback on executor. " +
                        "reason: " + e.getMessage());
                return CallbackResult.REJECTED_EXCEPTION;
            }
        }
        Log.info("CallbackConnectionCache", "No callback data found when trying to invoke " +
                "callback: " + WhisperLinkUtil.describeDeviceCallback(callback));
        return CallbackResult.NO_CALLBACK_DATA;
    }

    /**
     * Works like invokeCallback but queues a DiscoveryCallbackTask, which retries both the connect
     * and the handler call.
     */
    public CallbackResult invokeEventCallback(DeviceCallback callback, final ResponseHandler
            responseHandler) {
        final ConnectionData dataEntry = getConnectionData(callback);

        if (dataEntry != null) {
            try {
                dataEntry.executor.execute(new DiscoveryCallbackTask(callback, responseHandler,
                        dataEntry));

                return CallbackResult.SUCCESS;
            } catch (RejectedExecutionException e) {
                Log.info("CallbackConnectionCache", "couldn't invoke callback on executor. " +
                        "reason: " + e.getMessage());
                return CallbackResult.REJECTED_EXCEPTION;
            }
        }
        Log.info("CallbackConnectionCache", "No callback data found when trying to invoke " +
                "callback: " + WhisperLinkUtil.describeDeviceCallback(callback));
        return CallbackResult.NO_CALLBACK_DATA;
    }

    /**
     * Callbacks that are not local or are invalid are ignored without an error, unlike in
     * addCallbackConnection.
     */
    public void removeCallbackConnection(DeviceCallback callback) {
        if (isCallbackLocal(callback)) {
            this.shutdownConnection(getCallbackServiceId(callback));
        }
    }

    /**
     * The order matters. Removing the entry first keeps new invocations from finding it.
     * deactivate then waits for any connect in progress on the entry's monitor. shutdown lets
     * queued tasks drain, and they return at once because the entry is inactive. If the entry was
     * already gone, the call does nothing.
     */
    public final void shutdownConnection(String serviceId) {
        ConnectionData data = this.removeConnectionEntry(serviceId);

        if (data != null) {
            // When a task reaches this through handleConnectFailure, it already holds this
            // monitor, and Java monitors are reentrant, so deactivate does not block its own
            // caller.
            data.deactivate();
            data.client.close();
            data.executor.shutdown();
        }
    }

    public final ConnectionData removeConnectionEntry(String serviceId) {
        ConnectionData data;
        this.lock.writeLock().lock();
        try {
            data = this.connections.remove(serviceId);
            Log.info("CallbackConnectionCache", (data == null ? "No callback entry found for: " :
                    "Removing callback connection for: ") + serviceId);
            // Dispatcher registrations for the sid are removed even when the map held no entry for
            // it.
            this.dispatcher.removeCallbacks(serviceId);
        } finally {
            this.lock.writeLock().unlock();
        }
        return data;
    }

    /**
     * deviceUid is matched as a substring of each service id, so every entry whose id contains it
     * is shut down.
     */
    public void removeDeviceCallbacks(String deviceUid) {
        Log.debug("CallbackConnectionCache", "removing device callbacks for: " + deviceUid);

        // Without this guard an empty uid would be found by contains() in every service id, and
        // every entry would be shut down.
        if (!StringUtil.isBlank(deviceUid)) {
            // As in clearCallbackConnections, the shutdowns run outside the lock
            Iterator iterator = snapshotServiceIds().iterator();
            while (iterator.hasNext()) {
                String serviceId = (String) iterator.next();
                if (serviceId.contains(deviceUid)) {
                    this.shutdownConnection(serviceId);
                }
            }

        }
    }

    /**
     * True only for a callback that has a device, a callback service and a non-blank sid, and
     * whose device WhisperLinkUtil reports as the local one.
     */
    public boolean isCallbackLocal(DeviceCallback callback) {
        return callback != null && callback.getDevice() != null && callback.getCallbackService() !=
                null && !StringUtil.isBlank(callback.getCallbackService().getSid()) && WhisperLinkUtil
                .isLocalDevice(callback.getDevice());
    }

    /**
     * The outcome of queuing an invocation, not of the callback call itself.
     */
    public static enum CallbackResult {
        SUCCESS,
        REJECTED_EXCEPTION,
        NO_CALLBACK_DATA;

        private CallbackResult() {
        }
    }

    /**
     * Task queued by invokeEventCallback: it gets a client, retrying the connect, then calls
     * handler.handleResponse up to three times and reconnects after each exception.
     */
    public class DiscoveryCallbackTask implements Runnable {
        public final DeviceCallback service;
        public final ResponseHandler handler;
        public final ConnectionData connection;

        public DiscoveryCallbackTask(DeviceCallback s, ResponseHandler handler, ConnectionData
                connection) {
            this.service = s;
            this.handler = handler;
            this.connection = connection;
        }

        /**
         * Holds the monitor of the Connection passed in for all attempts. Each failure closes that
         * connection and installs a new one both locally and in ConnectionData.client, so the next
         * attempt and later tasks use it. Example: fail, fail, succeed ends with i = 2 and a
         * client; three failures end with i = 3, a null client and one handleConnectFailure call
         * with the last exception.
         */
        public final Iface createClient(Connection connection) {
            Iface client = null;

            ConnectionException exception = null;

            synchronized (connection) {
                Connection con = connection;
                final int RETRY = 3;
                // Only a failed attempt counts towards the retry limit
                for (int i = 0; i < RETRY && client == null; ) {
                    try {
                        Log.debug("CallbackConnectionCache", "Create client for service " +
                                "discovery callback: Retry= " + i);
                        client = (Iface) con.connectWithTimeout(2000);
                    } catch (ConnectionException e) {
                        exception = e;
                        this.logFailure(exception, this.service);
                        i++;
                        con.close();
                        con = new Connection(this.service, new Client.Factory());
                        this.connection.client = con;
                    }
                }

                if (client == null) {
                    this.handleConnectFailure(exception);
                }
            }

            return client;
        }

        /**
         * Runs with the ConnectionData monitor held, which is what makes deactivate wait for a
         * connect in progress; once the entry is inactive it returns null without connecting.
         */
        public final Iface fetchClient() {
            Iface client;
            synchronized (this.connection) {
                if (this.connection.isActive()) {
                    client = this.createClient(this.connection.client);
                } else {
                    client = null;
                }
            }
            return client;
        }

        /**
         * Code 1006 for ConnectionException, or 1 for TTransportException, also drops the whole callback registration.
         * Any other code is only reported to the handler. Other exception types and null are
         * ignored.
         */
        public final void handleConnectFailure(Exception e) {
            if (e instanceof ConnectionException) {
                if (((ConnectionException) e).getType() == 1006) {
                    CallbackConnectionCache.this.removeCallbackConnection(this.service);
                }
                try {
                    handler.onErrorCode(((ConnectionException) e).getType());
                } catch (ConnectionException ex) {
                    Log.errorWithError("CallbackConnectionCache", "handler.connectFail()" + " throw exception", ex);
                }

            } else if (e instanceof TTransportException) {
                if (((TTransportException) e).getType() == 1) {
                    CallbackConnectionCache.this.removeCallbackConnection(this.service);
                }
                try {
                    handler.onErrorCode(((TTransportException) e).getType());
                } catch (ConnectionException ex) {
                    Log.errorWithError("CallbackConnectionCache", "handler.connectFail()" +
                            " throw exception", ex);
                }
            }
        }

        /**
         * exception goes back to null after each call that returns, so the final
         * handleConnectFailure reports only an exception from the last attempt made; three false
         * results report nothing. Example: the first call throws and the second returns true, so
         * exception is null, the loop ends after attempt 1 and nothing is reported.
         */
        public final void invokeDiscoveryCallback(Iface client) {
            boolean result = false;
            final int RETRY = 3;
            Exception exception = null;
            // Every attempt counts towards the retry limit, a false result as well as a throw
            for (int i = 0; i < RETRY && client != null && !result; i++) {
                try {
                    // Calls through one client object are serialized on that object's monitor.
                    synchronized (client) {
                        result = this.handler.handleResponse(client);
                        exception = null;
                        Log.debug("CallbackConnectionCache", "Service discovery callback " +
                                "invokes successfully");
                    }
                } catch (Exception e) {
                    exception = e;
                    logFailure(exception, this.service);
                    // A failed call discards the connection and reconnects through fetchClient.
                    // That call may itself retry up to three times, and it returns null if the
                    // entry was deactivated or every connect failed, which ends the loop.
                    this.connection.client.close();
                    this.connection.client = new Connection(this.service, new Client
                            .Factory());
                    client = this.fetchClient();
                }
            }

            handleConnectFailure(exception);
        }

        /**
         * Picks the log format by exception type: ConnectionException and TTransportException log
         * their type code and message, and anything else is logged with the exception attached.
         */
        public final void logFailure(Exception e, DeviceCallback callback) {
            if (e instanceof ConnectionException) {
                Log.error("CallbackConnectionCache", "Exception (WPTException), when attempting" +
                        " to connect to callback:" + WhisperLinkUtil.describeDeviceCallback(callback)
                        + ", reason=" + ((ConnectionException) e).getType() + ", " + "" +
                        "" + "message=" + e.getMessage());
            } else if (e instanceof TTransportException) {
                Log.error("CallbackConnectionCache", "Exception (TTransportException), when " +
                        "attempting to connect to callback:" + WhisperLinkUtil.describeDeviceCallback
                        (callback) + ", reason=" + ((TTransportException) e).getType() + ", " +
                        "message=" + e.getMessage());
            } else {
                Log.errorWithError("CallbackConnectionCache", "Failed to connect to callback: " +
                        WhisperLinkUtil.describeDeviceCallback(callback), e);
            }
        }

        @Override
        public void run() {
            Iface client = this.fetchClient();
            if (client != null) {
                this.invokeDiscoveryCallback(client);
            }
        }
    }

    /**
     * Task queued by invokeCallback: it makes one connect attempt with no retry, then hands the
     * client to handler.onSuccess; failures reach handler.onFailure with the exception's type
     * code.
     */
    public class InvokeCallbackTask implements Runnable {
        public final DeviceCallback service;
        public final ConnectionCallback handler;
        public final ConnectionData connection;

        public InvokeCallbackTask(DeviceCallback s, ConnectionCallback handler, ConnectionData
                connection) {
            this.service = s;
            this.handler = handler;
            this.connection = connection;
        }

        /**
         * A single attempt under the Connection's monitor. On ConnectionException the failure is
         * reported, then the connection is closed and null is returned. The Connection is not
         * replaced, so later tasks try again on this same object.
         */
        public final Object invokeWithClient(Connection connection) {
            Object client = null;

            synchronized (connection) {
                try {
                    client = connection.connectWithTimeout(2000);
                } catch (ConnectionException e) {
                    this.logFailure(e, this.service);
                    this.handleConnectFailure(e);
                    connection.close();
                }
            }

            return client;
        }

        public final Object fetchClient() {
            Object client;
            synchronized (this.connection) {
                if (this.connection.isActive()) {
                    client = this.invokeWithClient(this.connection.client);
                } else {
                    client = null;
                }
            }
            return client;
        }

        /**
         * Same rule as in DiscoveryCallbackTask: code 1006 from ConnectionException, or 1 from
         * TTransportException, also removes the registration. Any type code from those two
         * exceptions goes to handler.onFailure, and other exceptions or null do nothing.
         */
        public final void handleConnectFailure(Exception e) {
            if (e instanceof ConnectionException) {
                if (((ConnectionException) e).getType() == 1006) {
                    CallbackConnectionCache.this.removeCallbackConnection(this.service);
                }
                try {
                    this.handler.onFailure(((ConnectionException) e).getType());
                } catch (ConnectionException ex) {
                    Log.errorWithError("CallbackConnectionCache", "handler.connectFail()" +
                            " throw exception", ex);
                }
            } else if (e instanceof TTransportException) {
                if (((TTransportException) e).getType() == 1) {
                    CallbackConnectionCache.this.removeCallbackConnection(this.service);
                }
                try {
                    this.handler.onFailure(((TTransportException) e).getType());
                } catch (ConnectionException ex) {
                    Log.errorWithError("CallbackConnectionCache", "handler.connectFail()" +
                            " throw exception", ex);
                }
            }
        }

        /**
         * Exceptions from onSuccess are logged and passed to handleConnectFailure, so only a
         * ConnectionException or TTransportException thrown by the handler becomes an onFailure
         * call.
         */
        public final void deliver(Object client) {
            try {
                synchronized (client) {
                    this.handler.onSuccess(client);
                }
            } catch (Exception e) {
                this.logFailure(e, this.service);
                this.handleConnectFailure(e);
            }
        }

        /**
         * Same log formats as DiscoveryCallbackTask.logFailure.
         */
        public final void logFailure(Exception e, DeviceCallback callback) {
            if (e instanceof ConnectionException) {
                Log.error("CallbackConnectionCache", "Exception (WPTException), when attempting" +
                        " to connect to callback:" + WhisperLinkUtil.describeDeviceCallback(callback)
                        + ", reason=" + ((ConnectionException) e).getType() + ", " + "" +
                        "" + "message=" + e.getMessage());
            } else if (e instanceof TTransportException) {
                Log.error("CallbackConnectionCache", "Exception (TTransportException), when " +
                        "attempting to connect to callback:" + WhisperLinkUtil.describeDeviceCallback
                        (callback) + ", reason=" + ((TTransportException) e).getType() + ", " +
                        "message=" + e.getMessage());
            } else {
                Log.errorWithError("CallbackConnectionCache", "Failed to connect to callback: " +
                        WhisperLinkUtil.describeDeviceCallback(callback), e);
            }
        }

        @Override
        public void run() {
            Object client = this.fetchClient();
            if (client != null) {
                this.deliver(client);
            }
        }
    }
}
