/*
 * Wraps a delegate transport with a text handshake that comes before the Thrift payload. A client
 * sends an HTTP/1.0-style POST request line and headers that describe its device and the target
 * service, then on its first read parses the status line and response headers. A server reads and
 * checks those headers, fills in its device and service records, and writes a status line back
 * before its first payload write or flush. Payload writes are batched in a 1470-byte buffer
 * guarded by writeLock. The opened, firstRead and headersPending flags keep these steps in order:
 * open, then the response read, then the acceptance write.
 */
package app.transport;

import org.apache.thrift.transport.TTransport;

import security.SecurityChecker;

import org.apache.thrift.TException;

import app.discovery2.Description;
import app.discovery2.DescriptionFilter;
import app.discovery2.GetFullDeviceInfoResult;
import app.discovery2.Device;
import app.discovery2.Route;
import app.discovery2.WhisperlinkService;

import app.exception.ConnectionException;


import app.platform.PlatformManager;

import org.apache.thrift.protocol.TProtocol;

import transport.TimeoutTransport;
import app.io.Transport;
import org.apache.thrift.transport.TTransportException;

import app.util.Connection;
import app.util.DeviceUtils;
import app.util.WhisperLinkUtil;
import app.util.Log;
import app.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class WhisperLinkTransport extends DelegatingClientTransport {
    private static final String TAG = "TWhisperLinkTransport";
    public String accountHint;
    public String amznDevType;
    public String appConnInfo;
    public boolean appConnection;
    public String appId;
    /**
     * Result of validateHeaders for a server connection; it is 0 unless the platform has secure
     * support, and copyHeadersFrom carries it across.
     */
    public int authStatus;
    public String channel;
    public int connectionVersion;
    public String connectionMetadata;
    public String connectionId;
    public Device device;
    public Transport associatedTransport;
    public String associatedTransId;
    public Device assembledDevice;
    /**
     * Used two ways. On a server it holds the extra headers that sendAcceptResponse writes into
     * the response. On a client, ensureFirstRead replaces it with the parsed response headers, so
     * anything put into it earlier is lost.
     */
    public Map headers;
    /**
     * True until the server's status line has been written. sendAcceptResponse sets it back to
     * true when that write fails with an unknown or not-open error.
     */
    public boolean headersPending;
    public boolean isClient;
    public String localPubKey;
    public Description service;
    public String protocolName;
    public TProtocol protocol;
    /**
     * A value of -1 means no server read timeout is requested, and buildRequestHeaders then leaves
     * out the timeout header.
     */
    public int readTimeout = -1;
    public Device remoteDevice;
    public String remotePubKey;
    public StringBuilder requestBuilder;
    /**
     * Starts at -1. A server still at -1 when it sends its acceptance replies 200, and each
     * rejection path in readIncomingHeaders sets it before replying.
     */
    public int responseCode;
    public boolean secure;
    public String svcHash;
    public Object token;
    /**
     * Always 1470 bytes long; writeBufferSize counts how many leading bytes are waiting to be
     * sent.
     */
    public byte[] writeBuffer;
    public int writeBufferSize;
    /**
     * Shared by all instances to draw connection ids in the range 0 to 8191.
     */
    public static Random random = new Random();
    /**
     * Guards writeBuffer and writeBufferSize, so that write and flushWriteBuffer never interleave
     * their copies.
     */
    public final Object writeLock = new Object();
    /**
     * Set only after the handshake in openInternal succeeds. isOpen, close and ensureFirstRead all
     * depend on it.
     */
    public AtomicBoolean opened = new AtomicBoolean();

    /**
     * True until the response or request header block has been consumed. After that, reads go
     * straight to the delegate.
     */
    public boolean firstRead;

    /**
     * Logs, then reports false for every transport, so copyHeadersFrom never enters its token
     * lookup.
     */
    public static boolean isAuthenticationTransport(Transport transport) {
        Log.debug(TAG, "isAuthenticationFeatureTransport - transport:" + transport);
        return false;
    }

    /**
     * A protocol name of null or "bp" gives the binary protocol. Any other name is handed to
     * createProtocol, which can return null for a name it does not support (readIncomingHeaders
     * checks for that).
     */
    public final TProtocol protocolFor(TTransport transport) {
        String name = this.protocolName;
        return (name == null || "bp".equals(name)) ? WhisperLinkUtil.createBinaryProtocol(transport) : WhisperLinkUtil.createProtocol(this.protocolName, transport);
    }

    public String getConnectionId() {
        return this.connectionId;
    }

    /**
     * device is never null here, because the constructor puts in an empty Device when none is
     * given.
     */
    public int getDeviceType() {
        return this.device.getDeviceType();
    }

    /**
     * Builds the device once and caches it, so later changes to the header fields are not
     * reflected. Throws IllegalStateException if the device UUID is still null.
     */
    public Device getDevice() {
        if (this.assembledDevice == null) {
            assembleDevice();
        }
        return this.assembledDevice;
    }

    public String getAppConnInfo() {
        return this.appConnInfo;
    }

    /**
     * Returns null when no header map exists yet. On a client after its first read this looks up
     * response headers; on a server it looks up headers queued by putHeader.
     */
    public String getHeader(String name) {
        Map headers = this.headers;
        if (headers == null) {
            return null;
        }
        return (String) headers.get(name);
    }

    public Transport getAssociatedTransport() {
        return this.associatedTransport;
    }

    /**
     * Builds a new protocol on each call, using this transport's protocol name, over the
     * associated transport.
     */
    public TProtocol getAssociatedProtocol() {
        Transport transport = this.associatedTransport;
        if (transport == null) {
            return null;
        }
        return protocolFor(transport);
    }

    public String getChannel() {
        return this.channel;
    }

    /**
     * Forces the first read, so on a client this throws a mapped ConnectionException for any
     * status other than 200, and it throws not-open before the handshake.
     */
    public int getResponseCode() throws TTransportException {
        ensureFirstRead();
        return this.responseCode;
    }

    public String getServiceId() {
        return this.service.getSid();
    }

    public String getServiceHash() {
        return this.svcHash;
    }

    /**
     * Cached after the first call. copyHeadersFrom clears it so that it is rebuilt under the
     * copied protocol name.
     */
    public TProtocol getProtocol() {
        if (this.protocol == null) {
            this.protocol = protocolFor(this);
        }
        return this.protocol;
    }

    public String getDeviceUuid() {
        return this.device.getUuid();
    }

    public boolean hasAssociatedTransport() {
        return this.associatedTransport != null;
    }

    /**
     * The request is the request line, one "name:value" line per header, and an empty line that
     * ends the block; appendHeader skips any header whose value is null. The protocol header is
     * sent only for a non-default protocol, so a name of "bp" or null leaves the server on binary.
     * Both public keys are sent only when both are non-blank.
     */
    public final void buildRequestHeaders() {
        this.requestBuilder = new StringBuilder();
        this.requestBuilder.append("POST /whisperlink ");
        this.requestBuilder.append("HTTP/1.0");
        this.requestBuilder.append("\r\n");
        appendHeader(this.requestBuilder, "x-amzn-dev-uuid", this.device.getUuid());
        appendHeader(this.requestBuilder, "x-amzn-dev-name", this.device.getFriendlyName());
        appendHeader(this.requestBuilder, "x-amzn-dev-type", String.valueOf(this.device.getDeviceType()));
        appendHeader(this.requestBuilder, "x-amzn-dev-version", String.valueOf(this.device.getExtProtocolVersion()));
        appendHeader(this.requestBuilder, "x-amzn-cli-app-id", this.appId);
        appendHeader(this.requestBuilder, "x-amzn-svc-uuid", this.service.getSid());
        appendHeader(this.requestBuilder, "x-amzn-svc-version", Short.toString(this.service.getVersion()));
        String name = this.protocolName;
        if (!(name == null || "bp".equals(name))) {
            appendHeader(this.requestBuilder, "x-amzn-protocol", this.protocolName);
        }
        if (this.token != null && PlatformManager.getCurrentInstance().hasService(SecureSupport.class)) {
            SecurityChecker.verify(PlatformManager.getCurrentInstance().getService(SecureSupport.class));
            throw null;
        }
        if (!StringUtil.isBlank(this.localPubKey) && !StringUtil.isBlank(this.remotePubKey)) {
            appendHeader(this.requestBuilder, "x-amzn-loc-pub-key", this.localPubKey);
            appendHeader(this.requestBuilder, "x-amzn-rem-pub-key", this.remotePubKey);
        }
        String channelName = this.channel;
        if (channelName != null) {
            appendHeader(this.requestBuilder, "x-amzn-channel", channelName);
        }
        String transId = this.associatedTransId;
        if (transId != null) {
            appendHeader(this.requestBuilder, "x-amzn-assoc-trans-id", transId);
        }
        appendHeader(this.requestBuilder, "x-amzn-connection-id", this.connectionId);
        appendHeader(this.requestBuilder, "x-amzn-connection-version", String.valueOf(this.connectionVersion));
        appendHeader(this.requestBuilder, "x-amzn-connection-metadata", this.connectionMetadata);
        appendHeader(this.requestBuilder, "x-amzn-svc-hash", this.svcHash);
        appendHeader(this.requestBuilder, "x-amzn-account-hint", this.accountHint);
        appendHeader(this.requestBuilder, "x-amzn-amzn-dev-type", this.amznDevType);
        // The flag goes out as the string "true"; a false flag sends no header at all.
        if (this.appConnection) {
            appendHeader(this.requestBuilder, "x-amzn-app-conn", new Boolean(true).toString());
        }
        if (this.readTimeout != -1) {
            appendHeader(this.requestBuilder, "x-amzn-ser-read-timeout", Integer.toString(this.readTimeout));
        }
        Log.info(TAG, String.format("Initiating connection to Service: %s Connection Id: %s Channel: %s on Device: %s", this.service.getSid(), this.connectionId, this.channel, this.remoteDevice == null ? "null" : this.remoteDevice.getUuid()));
        // This blank line ends the header block; the server's parser relies on each line ending in
        // CRLF.
        this.requestBuilder.append("\r\n");
    }

    public boolean isDirectAppConn() {
        return this.appConnection;
    }

    /**
     * Repeating the call after a successful open only reopens the delegate if it is closed,
     * because the opened check returns early. A client writes its request and a server reads and
     * answers the incoming headers. opened is set only after that succeeds, so a client can then
     * call ensureFirstRead at once and a non-200 reply fails open itself. The associated transport
     * is opened last because on a client it may only be created from the response headers. Every
     * failure is rethrown unchanged through rethrowUnchecked.
     */
    public void openInternal(boolean dataChannel) throws TTransportException {
        try {
            if (!this.delegate.isOpen()) {
                this.delegate.open();
            }
            if (this.opened.get()) {
                return;
            }
            if (this.isClient) {
                try {
                    // keeps the catch below reachable for the compiler
                    if (false) {
                        throw (UnsupportedEncodingException) null;
                    }
                    sendRequest();
                } catch (UnsupportedEncodingException e) {
                    throw new TTransportException(e);
                } catch (ConnectionException e) {
                    throw e;
                } catch (TException e) {
                    Log.warningWithError(TAG, "Open Failure", e);
                    throw new TTransportException(e);
                }
            } else {
                try {
                    readIncomingHeaders();
                } catch (ConnectionException e) {
                    throw e;
                } catch (TException e) {
                    Log.errorWithError(TAG, "Server open error", e);
                    throw new TTransportException(e);
                }
            }
            // Marks the handshake done before the client's first read, which ensureFirstRead needs
            // because it refuses to run until isOpen is true.
            this.opened.set(true);
            if (this.isClient) {
                ensureFirstRead();
                if (this.associatedTransport != null) {
                    this.associatedTransport.open();
                }
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    // Parses "name: value" lines ending in CRLF, starting at the given offset.
    public void parseHeaders(Map headers, int offset, String text) {
        String key = null;
        char charAt;
        int state = 0;
        int start = 0;
        int pos = offset;
        char previous = 0;
        while (pos < text.length()) {
            charAt = text.charAt(pos);
            switch (state) {
                case 0:
                    if (charAt == ' ') {
                        break;
                    }
                    start = pos;
                    state = 1;
                    break;
                case 1:
                    if (charAt != ':') {
                        break;
                    }
                    key = text.substring(start, pos);
                    start = -1;
                    state = 2;
                    break;
                case 2:
                    if (charAt == ' ') {
                        break;
                    }
                    if (charAt != '\r') {
                        start = pos;
                        state = 3;
                        break;
                    } else {
                        headers.put(key, "");
                        state = 4;
                        break;
                    }
                case 3:
                    if (charAt != '\r') {
                        break;
                    }
                    headers.put(key, text.substring(start, pos));
                    state = 4;
                    break;
                case 4:
                    if (charAt != '\n' || previous != '\r') {
                        break;
                    }
                    state = 0;
                    start = -1;
                    break;
                default:
                    break;
            }
            pos++;
            previous = charAt;
        }
    }

    /**
     * Reads the whole request header block as one string through the connection header protocol on
     * the raw delegate.
     */
    public String readRequestHeaderBlock() throws TException {
        return WhisperLinkUtil.createConnectionHeaderProtocol(this.delegate).readString();
    }

    /**
     * Reads the server's status line and headers as one string through the response header
     * protocol.
     */
    public final String readResponseHeaderBlock() throws TException {
        return WhisperLinkUtil.createResponseHeaderProtocol(this.delegate).readString();
    }

    /**
     * Server side of the handshake. It reads the block, parses the headers after the request line,
     * checks them, and copies them into the service, device and connection fields. Each rejection
     * sets a status code, writes it at once through sendAcceptResponse, and then throws. A
     * successful run leaves responseCode at 200, but the reply itself waits for the first write or
     * flush.
     */
    public void readIncomingHeaders() throws TTransportException {
        HashMap incomingHeaders = new HashMap(10);
        String headerBlock;
        try {
            headerBlock = readRequestHeaderBlock();
            // A server never reads a response status, so clearing this makes later ensureFirstRead
            // calls do nothing.
            this.firstRead = false;
        } catch (TaggedTransport e) {
            // A TaggedTransport failure is answered with 400 before the exception is passed on.
            this.responseCode = 400;
            sendAcceptResponse();
            throw new TTransportException(e);
        } catch (TTransportException e) {
            // A transport failure of type 5 is reported as ConnectionException 699, and other
            // transport failures are wrapped.
            if (e.getType() == 5) {
                throw new ConnectionException(699, "Remote side has terminated connection prematurely");
            }
            throw new TTransportException(e);
        } catch (TException e) {
            throw new TTransportException(e);
        }
        String serviceId = null;
        String deviceVersion = null;
        String deviceType = null;
        String deviceUuid = null;
        String deviceName = null;
        String channelHeader = null;
        String localKey = null;
        String remoteKey = null;
        String appConn = null;
        String protocolHeader = null;
        String assocTransId = null;
        // Without this request line every extracted field stays null, so the request is rejected
        // with 400 by the required-field check further down.
        int start = headerBlock.indexOf("POST /whisperlink ");
        if (start != -1) {
            // skip past the request line prefix
            start += 18;
            if (start != -1) {
                // Headers start two characters after the CRLF that ends the request line.
                int lineEnd = headerBlock.indexOf("\r\n", start);
                if (lineEnd == -1) {
                    throw new ConnectionException(604, "Invalid header format.");
                }
                parseHeaders(incomingHeaders, lineEnd + 2, headerBlock);
                this.connectionId = (String) incomingHeaders.get("x-amzn-connection-id");
                Log.info(TAG, String.format("Incoming connection from Device: %s to Service: %s  Connection Id: %s Channel: %s", incomingHeaders.get("x-amzn-dev-uuid"), incomingHeaders.get("x-amzn-svc-uuid"), this.connectionId, incomingHeaders.get("x-amzn-channel")));
                // A failed check is answered with 401 and then rethrown as it was.
                try {
                    this.authStatus = validateHeaders(incomingHeaders);
                } catch (Exception e) {
                    Log.warningWithError(TAG, "Exception validating headers:", e);
                    this.responseCode = 401;
                    sendAcceptResponse();
                    throw e;
                }
                serviceId = (String) incomingHeaders.get("x-amzn-svc-uuid");
                deviceName = (String) incomingHeaders.get("x-amzn-dev-name");
                deviceUuid = (String) incomingHeaders.get("x-amzn-dev-uuid");
                deviceType = (String) incomingHeaders.get("x-amzn-dev-type");
                deviceVersion = (String) incomingHeaders.get("x-amzn-dev-version");
                this.appId = (String) incomingHeaders.get("x-amzn-cli-app-id");
                channelHeader = (String) incomingHeaders.get("x-amzn-channel");
                localKey = (String) incomingHeaders.get("x-amzn-loc-pub-key");
                remoteKey = (String) incomingHeaders.get("x-amzn-rem-pub-key");
                protocolHeader = (String) incomingHeaders.get("x-amzn-protocol");
                assocTransId = (String) incomingHeaders.get("x-amzn-assoc-trans-id");
                this.svcHash = (String) incomingHeaders.get("x-amzn-svc-hash");
                this.connectionMetadata = (String) incomingHeaders.get("x-amzn-connection-metadata");
                this.accountHint = (String) incomingHeaders.get("x-amzn-account-hint");
                this.amznDevType = (String) incomingHeaders.get("x-amzn-amzn-dev-type");
                appConn = (String) incomingHeaders.get("x-amzn-app-conn");
                String connectionVersionStr = (String) incomingHeaders.get("x-amzn-connection-version");
                String readTimeoutStr = (String) incomingHeaders.get("x-amzn-ser-read-timeout");
                // A version that does not parse throws away the four connection-info values but
                // keeps the connection. connectionVersion then keeps the value the constructor
                // gave it.
                if (connectionVersionStr != null) {
                    try {
                        this.connectionVersion = Integer.valueOf(connectionVersionStr).intValue();
                    } catch (NumberFormatException e) {
                        Log.error(TAG, "Could not parse Connection Info Version. Info from this connection will not be used :" + e.getMessage());
                        this.svcHash = null;
                        this.connectionMetadata = null;
                        this.accountHint = null;
                        this.amznDevType = null;
                    }
                }
                // The requested timeout is applied only on a server whose delegate is a
                // TimeoutTransport, and only when the value is not -1. A non-numeric value is
                // logged and ignored.
                if (readTimeoutStr != null) {
                    try {
                        int intValue = Integer.valueOf(readTimeoutStr).intValue();
                        if (!this.isClient && intValue != -1 && (this.delegate instanceof TimeoutTransport)) {
                            Log.info(TAG, "Setting the read timeout on server: " + intValue);
                            ((TimeoutTransport) this.delegate).setTimeout(intValue);
                        }
                    } catch (NumberFormatException e) {
                        Log.warning(TAG, "Ignoring invalid serverReadTimeoutStr=" + readTimeoutStr);
                    }
                }
            }
        }
        // The service id, device name, device UUID and device type headers are all required;
        // missing any of them gives 400 and ConnectionException 650.
        if (serviceId == null || deviceName == null || deviceUuid == null || deviceType == null) {
            this.responseCode = 400;
            sendAcceptResponse();
            throw new ConnectionException(650, String.format("Bad request for Connection Id: %s", this.connectionId));
        }
        Log.info(TAG, "Connection accepted for: sid: " + serviceId + " UUID: " + deviceUuid + " APPID: " + this.appId + " Device Type: " + deviceType + " Connection Id: " + this.connectionId + " Channel: " + channelHeader);
        // Access is checked against the local registrar, and a refusal is answered with 401.
        try {
            verifyServiceAccess(serviceId, deviceUuid);
        } catch (Exception e) {
            this.responseCode = 401;
            sendAcceptResponse();
            throw e;
        }
        // The device type must be numeric, while the version is optional and defaults to 0. For
        // example, a type of "abc" gives 400 and error 650.
        int deviceTypeValue;
        int deviceVersionValue = 0;
        try {
            deviceTypeValue = Integer.parseInt(deviceType);
            if (deviceVersion != null) {
                deviceVersionValue = Integer.parseInt(deviceVersion);
            }
        } catch (NumberFormatException e) {
            this.responseCode = 400;
            sendAcceptResponse();
            throw new ConnectionException(650, String.format("Bad request for Connection Id: %s", this.connectionId));
        }
        // Only recorded here; the status line is written later by sendAcceptResponse, so a later
        // protocol failure can still replace it with 501.
        this.responseCode = 200;
        this.service.setSid(serviceId);
        this.device.setUuid(deviceUuid);
        this.device.setFriendlyName(deviceName);
        this.device.setDeviceType(deviceTypeValue);
        if (deviceVersion != null) {
            this.device.setExtProtocolVersion(deviceVersionValue);
        }
        this.associatedTransId = assocTransId;
        // The server creates the associated transport and returns its connection info in a
        // response header, which the client reads in ensureFirstRead.
        if (assocTransId != null) {
            TransportManager.TransportResult createChannelTransport = TransportManager.getInstance().createChannelTransport(assocTransId);
            this.associatedTransport = createChannelTransport.transport;
            Log.info(TAG, "Associated transport requested :" + assocTransId + ". Associated transport :" + this.associatedTransport + ": string :" + createChannelTransport.connectionInfo);
            if (!StringUtil.isBlank(createChannelTransport.connectionInfo)) {
                putHeader("x-amzn-assoc-trans-port", createChannelTransport.connectionInfo);
            }
        }
        // An unsupported protocol name leaves createProtocol returning null, which gives 501 and
        // ConnectionException 605.
        if (protocolHeader != null) {
            this.protocolName = protocolHeader;
            this.protocol = WhisperLinkUtil.createProtocol(protocolHeader, this);
            if (this.protocol == null) {
                this.responseCode = 501;
                sendAcceptResponse();
                throw new ConnectionException(605, "Unsupported TProtocol: " + this.protocolName);
            }
        }
        // Channel and key headers from the peer are adopted only on a secure transport; otherwise
        // the constructor's channel stays.
        if (this.secure) {
            if (!StringUtil.isBlank(channelHeader)) {
                this.channel = channelHeader;
            }
            if (!StringUtil.isBlank(localKey) && !StringUtil.isBlank(remoteKey)) {
                this.localPubKey = localKey;
                this.remotePubKey = remoteKey;
            }
        }
        // Boolean.parseBoolean treats only "true", in any letter case, as true, and any other text
        // turns the flag off.
        if (appConn != null) {
            setAppConn(Boolean.parseBoolean(appConn));
        }
    }

    /**
     * Queued as a response header, so it reaches a client only if it is set before
     * sendAcceptResponse writes the reply.
     */
    public void setAppConnInfo(String info) {
        putHeader("x-amzn-app-conn-info", info);
    }

    public void setAppConn(boolean appConnection) {
        this.appConnection = appConnection;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Creates the map on first use. On a client, this map is replaced when the response is first
     * read.
     */
    public void putHeader(String name, String value) {
        if (this.headers == null) {
            this.headers = new HashMap(1);
        }
        this.headers.put(name, value);
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    @Override
    public String getRemoteName() {
        return this.delegate.getRemoteName();
    }

    /**
     * Requires both the completed handshake and an open delegate, so a transport whose delegate
     * closed reports closed.
     */
    @Override
    public boolean isOpen() {
        return this.opened.get() && this.delegate.isOpen();
    }

    @Override
    public void open() throws TTransportException {
        openInternal(false);
    }

    /**
     * The pending server acceptance goes out first, so the peer sees the status line before any
     * payload. When that write could not be sent, nothing is flushed and the call returns quietly.
     * Buffered bytes are handed to the delegate, and the delegate is flushed only if it is still
     * open.
     */
    @Override
    public void flush() throws TTransportException {
        if (sendAcceptResponse()) {
            flushWriteBuffer();
            if (this.delegate.isOpen()) {
                try {
                    this.delegate.flush();
                } catch (Exception e) {
                    // a failed write reaches the caller, which must not go on with the connection
                    throw e instanceof TTransportException ? (TTransportException) e : new TTransportException(e);
                }
            }
        }
    }

    /**
     * Works only on a secure transport, and otherwise just logs. It copies the peer transport's
     * service id, device details, connection fields, keys, token and app-connection state. The
     * cached protocol is cleared so getProtocol rebuilds it under the copied name. Remote device,
     * headers, response code and client role are not copied.
     */
    public void copyHeadersFrom(WhisperLinkTransport whisperLinkTransport) {
        if (this.secure) {
            this.service.setSid(whisperLinkTransport.service.getSid());
            this.device.setUuid(whisperLinkTransport.device.getUuid());
            this.device.setFriendlyName(whisperLinkTransport.device.getFriendlyName());
            this.device.setDeviceType(whisperLinkTransport.device.getDeviceType());
            this.device.setExtProtocolVersion(whisperLinkTransport.device.getExtProtocolVersion());
            this.appId = whisperLinkTransport.appId;
            this.channel = whisperLinkTransport.channel;
            this.authStatus = whisperLinkTransport.authStatus;
            this.protocolName = whisperLinkTransport.protocolName;
            this.protocol = null;
            this.connectionId = whisperLinkTransport.connectionId;
            this.connectionVersion = whisperLinkTransport.connectionVersion;
            this.connectionMetadata = whisperLinkTransport.connectionMetadata;
            this.svcHash = whisperLinkTransport.svcHash;
            this.accountHint = whisperLinkTransport.accountHint;
            this.amznDevType = whisperLinkTransport.amznDevType;
            this.localPubKey = whisperLinkTransport.localPubKey;
            this.remotePubKey = whisperLinkTransport.remotePubKey;
            this.token = whisperLinkTransport.token;
            this.appConnInfo = whisperLinkTransport.appConnInfo;
            this.appConnection = whisperLinkTransport.appConnection;
            if (isAuthenticationTransport(this.delegate) && this.token == null) {
                try {
                    // keeps the catch below reachable for the compiler
                    if (false) {
                        throw (TTransportException) null;
                    }
                    Description findDescription;
                    try {
                        findDescription = WhisperLinkUtil.findDescription(new DescriptionFilter(this.service.getSid(), WhisperLinkUtil.getLocalDevice(false)));
                    } catch (Exception e) {
                        Log.warningWithError(TAG, "quickDescriptionLookup failed.", e);
                        findDescription = null;
                    }
                    if (findDescription == null) {
                        Log.error(TAG, "Skipping authToken. Failed to create Description during writeConnectionHeaders for service " + this.service.getSid());
                    } else if (!PlatformManager.getCurrentInstance().hasService(SecureSupport.class)) {
                        Log.debug(TAG, "Set up internal route auth token:" + this.token);
                    } else {
                        SecurityChecker.verify(PlatformManager.getCurrentInstance().getService(SecureSupport.class));
                        throw null;
                    }
                } catch (TTransportException e) {
                    Log.warningWithError(TAG, "cannot generate auth token for internal route", e);
                }
            }
        } else {
            Log.error(TAG, "Attempting to change header values incorrectly.");
        }
    }

    /**
     * Does anything only when this transport is a direct app connection. The copied info becomes a
     * response header for this transport's reply.
     */
    public void copyAppConnInfo(WhisperLinkTransport whisperLinkTransport) {
        if (this.appConnection) {
            setAppConnInfo(whisperLinkTransport.getAppConnInfo());
        }
    }

    /**
     * On an open transport this flushes first so that buffered payload and any pending acceptance
     * are sent. It then closes the associated transport before the delegate. Flush errors are
     * logged and not thrown, while any other throwable still closes both before it propagates. A
     * handshaken transport whose delegate already closed returns without closing anything.
     */
    @Override
    public void close() {
        if (!isOpen()) {
            // An open that failed after the delegate opened leaves it and the associated
            // transport to be closed; there is nothing to flush.
            if (!this.opened.get()) {
                if (this.associatedTransport != null) {
                    this.associatedTransport.close();
                }
                this.delegate.close();
            }
            return;
        }
        try {
            try {
                flush();
            } catch (TTransportException e) {
                Log.errorWithError(TAG, "Exception when flushing", e);
            }
        } catch (Throwable th) {
            if (this.associatedTransport != null) {
                this.associatedTransport.close();
            }
            this.delegate.close();
            throw th;
        }
        if (this.associatedTransport != null) {
            this.associatedTransport.close();
        }
        this.delegate.close();
        Log.info(TAG, String.format("Closing connection for Service: %s on Device %s isClient: %s Connection Id: %s Channel: %s", this.service.getSid(), this.remoteDevice == null ? "null" : this.remoteDevice.getUuid(), Boolean.valueOf(this.isClient), this.connectionId, this.channel));
    }

    /**
     * The device argument is not used; only the service's security type is checked. sendRequest
     * calls this after building the headers and before writing them, so a rejected service sends
     * nothing.
     */
    public void validateService(Description description, Device device) throws TTransportException {
        rejectEncryptedService(description);
    }

    /**
     * Lists the local device's services from the registrar and needs one whose id matches. A match
     * is then checked with rejectEncryptedService, and no match throws TTransportException. The
     * registrar session is closed in the finally block on every path.
     */
    public void verifyServiceAccess(String serviceId, String uuid) throws TTransportException {
        Connection registrarSession = WhisperLinkUtil.openRegistrarSession();
        try {
            for (Description description : ((WhisperlinkService) registrarSession.connect()).getServicesByDevice(WhisperLinkUtil.getLocalDevice(false))) {
                if (serviceId.equals(description.getSid())) {
                    rejectEncryptedService(description);
                    return;
                }
            }
            throw new TTransportException("Verification failed. Service not found:" + serviceId);
        } finally {
            if (registrarSession != null) {
                registrarSession.close();
            }
        }
    }

    /**
     * Throws for a description whose security type isWhisperLinkUtil.isPassthroughType accepts, so
     * such a service is refused on this transport.
     */
    public final void rejectEncryptedService(Description description) throws TTransportException {
        if (WhisperLinkUtil.isPassthroughType(description.getSecurity())) {
            throw new TTransportException("Cannot allow service requiring encryption over unsecure port.  Service:" + description.getSid());
        }
    }

    /**
     * Throws not-open until openInternal has marked the handshake done. It runs its work only
     * once. A server just clears the flag. A client reads the status and headers into a fresh map,
     * and any code other than 200 throws through exceptionForResponse. firstRead is already false
     * by then, so later reads do not retry and go straight to the delegate.
     */
    public final void ensureFirstRead() throws TTransportException {
        if (!isOpen()) {
            throw new TTransportException(1);
        } else if (this.firstRead) {
            this.firstRead = false;
            if (this.isClient) {
                this.headers = new HashMap();
                this.responseCode = readResponseStatus(this.headers);
                Log.debug(TAG, "First read of Client. Resp=" + this.responseCode + ", remote?" + (this.delegate instanceof TimeoutTransport));
                if (this.responseCode != 200) {
                    throw exceptionForResponse(this.responseCode);
                }
                // The port comes from the header the server adds in readIncomingHeaders; a blank
                // value leaves no associated transport.
                if (this.associatedTransId != null) {
                    String port = (String) this.headers.get("x-amzn-assoc-trans-port");
                    if (!StringUtil.isBlank(port)) {
                        this.associatedTransport = TransportManager.getInstance().createRoutedTransport(this.associatedTransId, port);
                        Log.info(TAG, "Response associated transport info :" + port + ". Associated transport :" + this.associatedTransport);
                    }
                }
                if (this.appConnection) {
                    String info = (String) this.headers.get("x-amzn-app-conn-info");
                    if (!StringUtil.isBlank(info)) {
                        this.appConnInfo = info;
                        Log.info(TAG, "Response got for the direct application connection: " + this.appConnInfo);
                    }
                }
            }
        }
    }

    /**
     * Synchronized so the status line is written at most once even with concurrent writers. A
     * client only clears the flag and returns true. A server writes the status line, then
     * "name:value" lines, then a blank line, all as one string, and flushes. For example, code 401
     * with no headers gives "HTTP/1.0 401 Fail\r\n\r\n". An unknown or not-open write failure
     * restores the flag so a later call retries, and returns false so the caller drops its data.
     * Other transport errors propagate.
     */
    public synchronized boolean sendAcceptResponse() throws TTransportException {
        if (this.headersPending) {
            this.headersPending = false;
            if (!this.isClient) {
                if (this.responseCode == -1) {
                    this.responseCode = 200;
                }
                StringBuilder stringBuilder = new StringBuilder(256);
                stringBuilder.append("HTTP/").append("1.0").append(' ');
                stringBuilder.append(this.responseCode).append(' ');
                stringBuilder.append(this.responseCode == 200 ? "OK" : "Fail");
                stringBuilder.append('\r').append('\n');
                if (!(this.headers == null || this.headers.size() == 0)) {
                    for (Map.Entry entry : (Set<Map.Entry>) this.headers.entrySet()) {
                        stringBuilder.append((String) entry.getKey());
                        stringBuilder.append(':');
                        stringBuilder.append((String) entry.getValue());
                        stringBuilder.append('\r').append('\n');
                    }
                }
                stringBuilder.append('\r').append('\n');
                try {
                    WhisperLinkUtil.createResponseHeaderProtocol(this.delegate).writeString(stringBuilder.toString());
                    this.delegate.flush();
                } catch (TTransportException e) {
                    if (e.getType() != 0 && e.getType() != 1) {
                        throw e;
                    }
                    Log.debug(TAG, "Unable to write accept message back to client. This is a normal condition if client sent a one-way communication and dropped the connection.");
                    this.headersPending = true;
                    return false;
                } catch (TException e) {
                    throw new TTransportException(e);
                }
            }
        }
        return true;
    }

    /**
     * The order matters: validation can throw before anything reaches the wire, and the flush
     * sends the request before the client waits for the reply.
     */
    public void sendRequest() throws TException {
        buildRequestHeaders();
        validateService(this.service, this.remoteDevice);
        WhisperLinkUtil.createConnectionHeaderProtocol(this.delegate).writeString(this.requestBuilder.toString());
        this.delegate.flush();
        Log.debug(TAG, "headers written");
    }

    /**
     * Returns 400 when the block does not start with "HTTP/" or has no space after the version.
     * For "HTTP/1.0 200 OK\r\nx:y\r\n\r\n", the space is at index 8 and the code runs from 9 to
     * the space at 12, so the status is 200, and headers after the first CRLF give x="y". A
     * non-numeric code returns 400 without parsing the headers. A parsed -1 is logged and 400 is
     * kept. A block with no CRLF after the version raises ConnectionException 604.
     */
    public final int readResponseStatus(Map responseHeaders) {
        try {
            String statusBlock;
            try {
                statusBlock = readResponseHeaderBlock();
            } catch (TaggedTransport e) {
                // The tag carried by the exception is logged as a number before it is wrapped.
                Log.error(TAG, "Failed reading response header in HTTP. First byte: " + (int) e.tag);
                throw new TTransportException(e);
            } catch (ConnectionException e) {
                throw e;
            } catch (TTransportException e) {
                throw e;
            } catch (TException e) {
                throw new TTransportException(e);
            }
            int status = 400;
            if (statusBlock.startsWith("HTTP/")) {
                // 32 is the space character; the search starts just after "HTTP/".
                int indexOf = statusBlock.indexOf(32, 5);
                if (indexOf != -1) {
                    int codeStart = indexOf + 1;
                    int codeEnd = codeStart;
                    while (codeEnd < statusBlock.length()) {
                        char charAt = statusBlock.charAt(codeEnd);
                        if (charAt != ' ' && charAt != '\r' && charAt != '\n') {
                            codeEnd++;
                            continue;
                        }
                        try {
                            int parsed = Integer.parseInt(statusBlock.substring(codeStart, codeEnd));
                            if (parsed == -1) {
                                Log.error(TAG, "Invalid response code in response header.");
                            } else {
                                status = parsed;
                            }
                        } catch (NumberFormatException e) {
                            Log.error(TAG, "Failed to parse int!! :" + statusBlock.substring(codeStart, codeEnd));
                            return 400;
                        }
                        break;
                    }
                    int lineEnd = statusBlock.indexOf("\r\n", indexOf);
                    if (lineEnd == -1) {
                        throw new ConnectionException(604, "Invalid header format.");
                    }
                    parseHeaders(responseHeaders, lineEnd + 2, statusBlock);
                    return status;
                }
            }
            return 400;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Always copies the UUID, account hint, friendly name and version. A blank service hash stops
     * there, so the result has no routes and no device type. Otherwise the channel's factory, if
     * the platform has one, builds a route from the connection metadata and the delegate; a null
     * route leaves an empty route map. The device type and a capability taken from the peer's
     * extra device-type header are set last.
     */
    public final void assembleDevice() {
        if (this.device.getUuid() == null) {
            throw new IllegalStateException("Cannot assemble device with a null UUID");
        }
        this.assembledDevice = new Device();
        this.assembledDevice.setUuid(this.device.getUuid());
        this.assembledDevice.setAccountHint(this.accountHint);
        this.assembledDevice.setFriendlyName(this.device.getFriendlyName());
        this.assembledDevice.setExtProtocolVersion(this.device.getExtProtocolVersion());
        if (StringUtil.isBlank(this.svcHash)) {
            Log.debug(TAG, "Connection from an older device. Cannot assemble device from header");
            return;
        }
        ExternalChannelFactory channelProvider = PlatformManager.getCurrentInstance().getChannel(this.channel);
        if (channelProvider != null) {
            Route buildRoute = channelProvider.buildRoute(this.connectionMetadata, this.delegate);
            Map routes = new HashMap();
            if (buildRoute != null) {
                routes.put(this.channel, buildRoute);
            }
            this.assembledDevice.setRoutes(routes);
        }
        this.assembledDevice.setDeviceType(getDeviceType());
        DeviceUtils.setCapabilityValue(this.assembledDevice, "dev.amazon.device.type", this.amznDevType);
    }

    /**
     * Hands the buffered bytes to the delegate without flushing it, then starts a new buffer
     * array. The lock can be taken again from write because Java monitors are reentrant.
     */
    public final void flushWriteBuffer() throws TTransportException {
        synchronized (this.writeLock) {
            int size = this.writeBufferSize;
            if (size > 0) {
                this.delegate.write(this.writeBuffer, 0, size);
                this.writeBuffer = new byte[1470];
                this.writeBufferSize = 0;
            }
        }
    }

    /**
     * Blocks larger than 1470 bytes skip the buffer: the buffer is flushed first to keep the
     * order, then the block goes to the delegate. Otherwise the buffer is flushed only when the
     * new bytes would overflow it. For example, 1000 buffered plus 600 new is 1600, so the 1000 go
     * out and the 600 are buffered; exactly 1470 still fits. Writing while closed is only logged,
     * and data is dropped when the acceptance could not be sent.
     */
    @Override
    public void write(byte[] buffer, int offset, int length) throws TTransportException {
        if (!isOpen()) {
            Log.info(TAG, "Transport not open, and writing");
        }
        if (sendAcceptResponse()) {
            synchronized (this.writeLock) {
                if (length > 1470) {
                    flushWriteBuffer();
                    this.delegate.write(buffer, offset, length);
                    return;
                }
                if (this.writeBufferSize + length > 1470) {
                    flushWriteBuffer();
                }
                System.arraycopy(buffer, offset, this.writeBuffer, this.writeBufferSize, length);
                this.writeBufferSize += length;
            }
        }
    }

    /**
     * The first read on a client consumes the response header block, so the caller sees only
     * payload.
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws TTransportException {
        ensureFirstRead();
        return this.delegate.read(buffer, offset, length);
    }

    @Override
    public int readAll(byte[] buffer, int offset, int length) throws TTransportException {
        ensureFirstRead();
        return this.delegate.readAll(buffer, offset, length);
    }

    /**
     * Null values are skipped. A value containing a CRLF pair would end the header line early, so
     * such a header is logged and left out.
     */
    public void appendHeader(StringBuilder stringBuilder, String name, String value) {
        if (value != null) {
            if (value.indexOf("\r\n") != -1) {
                Log.error(TAG, "Attempted inserting invalid header (contains CRLF)- " + name + ":" + value);
                return;
            }
            stringBuilder.append(name).append(":").append(value).append("\r\n");
        }
    }

    /**
     * Maps the server's HTTP-style status to a ConnectionException code; for example, 503 becomes
     * 1002 and any unlisted status becomes -1.
     */
    public static ConnectionException exceptionForResponse(int responseCode) {
        int code;
        String message;
        if (responseCode == 400) {
            code = 650;
            message = "Sever unable to parse connection request";
        } else if (responseCode == 501) {
            code = 605;
            message = "Server unable to use specified connection protocols";
        } else if (responseCode == 503) {
            code = 1002;
            message = "Server busy. Doesn't accept new connections";
        } else if (responseCode == 504) {
            code = 1001;
            message = "WP Core busy. Doesn't accept new connections";
        } else if (responseCode == 404) {
            code = 1003;
            message = "Remote service can't be found or started.";
        } else if (responseCode == 500) {
            code = 1004;
            message = "Remote service internal error";
        } else if (responseCode == 401) {
            code = 1005;
            message = "Remote device authentication error";
        } else if (responseCode == 505) {
            code = 1008;
            message = "Caller device can't be found on remote device";
        } else if (responseCode == 506 || responseCode == 507) {
            code = 1013;
            message = "Failed to get direct application connection";
        } else {
            code = -1;
            message = "Unknown error returned from server";
        }
        return new ConnectionException(code, message);
    }

    /**
     * The type parameter is inferred as RuntimeException, so a checked exception can be thrown
     * without being declared and reaches the caller unchanged. The declared return type only lets
     * callers write "throw rethrowUnchecked(t)"; the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Client constructor for a known route; it is never secure and carries no device info.
     */
    public WhisperLinkTransport(Transport delegate, String associatedTransId, Description service, Device device, Device remoteDevice, String channel, String protocolName, String svcHash, int connectionVersion, String connectionMetadata, String accountHint, String amznDevType) {
        this(delegate, associatedTransId, service, device, remoteDevice, true, null, null, channel, protocolName, false, svcHash, connectionVersion, connectionMetadata, accountHint, amznDevType);
    }

    /**
     * Server-side constructor with no service or device; the main constructor puts in empty
     * placeholders that readIncomingHeaders later fills.
     */
    public WhisperLinkTransport(Transport delegate, GetFullDeviceInfoResult deviceInfo, String channel, boolean secure) {
        this(delegate, null, null, null, null, false, deviceInfo, null, channel, null, secure, null, 0, null, null, null);
    }

    public WhisperLinkTransport(Transport delegate, Description service, Device device, boolean isClient, GetFullDeviceInfoResult deviceInfo, Description localService, String channel, String protocolName, boolean secure) {
        this(delegate, null, service, device, null, isClient, deviceInfo, localService, channel, protocolName, secure, null, 0, null, null, null);
    }

    /**
     * Empty placeholders for a null service or device let the getters and setters used in the
     * handshake work without null checks. A client's appId is the platform name. The connection id
     * is a random decimal string from 0 to 8191, and all handshake flags start in their pre-open
     * state.
     */
    public WhisperLinkTransport(Transport delegate, String associatedTransId, Description service, Device device, Device remoteDevice, boolean isClient, GetFullDeviceInfoResult deviceInfo, Description localService, String channel, String protocolName, boolean secure, String svcHash, int connectionVersion, String connectionMetadata, String accountHint, String amznDevType) {
        super(delegate);
        this.associatedTransId = associatedTransId;
        this.service = service;
        if (this.service == null) {
            this.service = new Description(null, null, 0, 0, 0, (short) -1);
        }
        this.protocolName = protocolName;
        this.protocol = null;
        this.device = device;
        if (this.device == null) {
            this.device = new Device();
        }
        if (isClient) {
            this.appId = PlatformManager.getCurrentInstance().getPlatformName();
        }
        this.remoteDevice = remoteDevice;
        this.delegate = delegate;
        this.isClient = isClient;
        this.channel = channel;
        this.firstRead = true;
        this.headersPending = true;
        this.headers = null;
        this.requestBuilder = null;
        this.opened.set(false);
        this.responseCode = -1;
        this.secure = secure;
        this.writeBuffer = new byte[1470];
        this.writeBufferSize = 0;
        this.connectionId = Integer.toString(random.nextInt(8192));
        this.svcHash = svcHash;
        this.connectionVersion = connectionVersion;
        this.connectionMetadata = connectionMetadata;
        this.accountHint = accountHint;
        this.amznDevType = amznDevType;
        this.authStatus = 0;
        this.assembledDevice = null;
        if (!secure && PlatformManager.getCurrentInstance().hasService(SecureSupport.class)) {
            SecurityChecker.verify(PlatformManager.getCurrentInstance().getService(SecureSupport.class));
            throw null;
        }
        Log.debug(TAG, new StringBuilder().append("Created TWhisperLinkTransport.  Token?")
                .append(Boolean.toString(this.token == null ? false : true)).toString());
    }

    /**
     * The service id and device UUID headers must both be present. A version header, when given,
     * must parse as a short, so "70000" gives error 601. A non-blank channel is adopted only on a
     * secure transport. The result is 0 when the platform has no secure support; otherwise the
     * current authStatus is returned. Failures are rethrown unchanged and answered with 401 by
     * readIncomingHeaders.
     */
    public int validateHeaders(HashMap headers) {
        try {
            if (((String) headers.get("x-amzn-svc-uuid")) == null) {
                throw new ConnectionException(602, "Invalid ServiceID in header");
            }
            if (((String) headers.get("x-amzn-dev-uuid")) == null) {
                throw new ConnectionException(603, "Invalid Device UUID in header");
            }
            if (headers.containsKey("x-amzn-svc-version")) {
                try {
                    Short.valueOf(((String) headers.get("x-amzn-svc-version")));
                } catch (NumberFormatException e) {
                    throw new ConnectionException(601, "Invalid version in header");
                }
            }

            String channelHeader = ((String) headers.get("x-amzn-channel"));
            if (!StringUtil.isBlank(channelHeader) && this.secure) {
                this.channel = channelHeader;
            }

            Log.debug(TAG, "validateHeaders channel:" + this.channel + ";delegate:" + this.delegate);

            if (PlatformManager.getCurrentInstance().hasService(SecureSupport.class)) {
                if (this.token == null || !this.secure) {
                    SecurityChecker.verify(PlatformManager.getCurrentInstance().getService(SecureSupport.class));
                    throw null;
                }
                return this.authStatus;
            }
            return 0;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /** The transport the connection runs over; the same one the delegating parent wraps. */
    public Transport delegate;
}
