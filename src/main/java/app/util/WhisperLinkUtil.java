package app.util;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;

import app.discovery2.ChannelType;
import app.transport.HttpHeaderTransport;
import app.discovery2.Description;
import app.discovery2.DescriptionFilter;
import app.discovery2.Device;
import app.discovery2.DeviceCallback;
import app.discovery2.Dictionary;
import app.discovery2.EncryptionType;
import app.discovery2.ExtendedInfo;
import app.discovery2.RemoteServices;
import app.discovery2.RemoteServicesClient;
import app.discovery2.Route;
import app.discovery2.Visibility;
import app.discovery2.WhisperlinkService;
import app.discovery2.WhisperlinkServiceClient;

import app.platform.PlatformManager;

import app.transport.RequestHeaderTransport;
import app.transport.ResponseHeaderTransport;
import app.transport.WhisperLinkTransport;

import security.SecurityChecker;

import provider.DataProviderService;

import calbedor.server.ServiceProcessor;
import calbedor.server.TransportServer;

import options.ServerOptions;

import registrar.RegistrarException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Utility functions for devices, service descriptions and registrar connections.
 */
public abstract class WhisperLinkUtil {

  /**
   * Builds the protocol that reads response headers; the transport must be the base layer, so a
   * WhisperLinkTransport is rejected before any wrapping happens.
   */
  public static HttpHeaderTransport createResponseHeaderProtocol(TTransport inputTransport) throws TException {
     //Reading response headers from inputTransport:
     if (inputTransport instanceof WhisperLinkTransport) {
       // Tested with instanceof, so any subclass of WhisperLinkTransport is refused too.
       throw new TException("Must use base layer transport for reading and writing response headers");
     }
     return new ResponseHeaderTransport(inputTransport);
   }

  /**
   * Tests whether the specified description refers to a callback service instead of a public SID.
   * 
   * @param description
   *          description to inspect
   * @return true if the description refers to a callback service, false if it refers to a public
   *         service or the description is null.
   */
  public static boolean isCallbackDescription(Description description) {
    // A null description counts as not a callback, so callers need no null check of their own.
    return description != null ? isCallbackName(description.getSid()) : false;
  }

  /**
   * Tests whether the specified SID refers to a callback service instead of a public SID.
   * 
   * @param sid
   *          SID to inspect
   * @return true if the SID is a callback SID, false otherwise.
   */
  public static boolean isCallbackName(String sid) {
    // Both the long "wlink_cb_" prefix and the short "cb_" prefix mark a callback SID; a blank SID
    // never counts.
    return !StringUtil.isBlank(sid) && (sid.startsWith("wlink_cb_")
        || sid.startsWith("cb_"));
  }

  /**
   * Tests whether the specified description refers to the device manager.
   * 
   * @param description
   *          description to inspect
   * @return true if the description refers to a device manager, false if it refers to another SID
   *         or the description is null.
   */
  public static boolean isRegistrarDescription(Description description) {
    return description != null ? isRegistrarName(description.sid) : false;
  }

  /**
   * Tests whether the specified SID refers to the device manager.
   * 
   * @param sid
   *          sid to inspect
   * @return true if the sid refers to a device manager, false otherwise.
   */
  public static boolean isRegistrarName(String sid) {
    // The registrar name is taken from a freshly built device manager description, so the two can
    // never drift apart; calling equals on that SID keeps a null argument false.
    return createDeviceManagerDescription().getSid().equals(sid);
  }

  /**
   * Tests whether this device represents a local device (i.e. the current host)
   * 
   * @param device
   *          device to inspect
   * @return true if the device is a local device, false otherwise.
   */
  public static boolean isLocalDevice(Device device) {
    PlatformManager pm = PlatformManager.getInstance();
    // With no platform manager instance, no device is treated as local.
    return pm != null ? pm.supports(device) : false;
  }

  /**
   * Tests whether the specified uuid is the uuid of the local device.
   * 
   * @param uuid
   *          the device's uuid
   * @return true if the device is local, false otherwise
   */
  public static boolean isLocalUuid(String uuid) {
    // A blank uuid is refused before comparing, so a null local uuid can never match a blank
    // input.
    if (StringUtil.isBlank(uuid)) {
      return false;
    }

    String localUuid = getLocalUuid();
    // The input is non-blank here, so equals returns false when there is no local uuid.
    return uuid.equals(localUuid);
  }

  /**
   * Tests if <code>protocol</code> is the name of a supported protocol.
   * 
   * @param protocol
   *          protocol name to inspect
   * @return true if <code>protocol</code> is the name of a supported protocol, false otherwise.
   */
  public static boolean isSupportedProtocol(String protocol) {
    // Only "bp", "cp" and "jp" are accepted; createProtocol relies on this same set.
    if ("bp".equals(protocol)) {
      return true;
    }
    if ("cp".equals(protocol)) {
      return true;
    }
    if ("jp".equals(protocol)) {
      return true;
    }
    // "sjp" is refused, but it logs an error, unlike other unknown names, which return false
    // silently.
    if ("sjp".equals(protocol)) {
      Log.error(
          "WhisperLinkUtil",
          "Error, this version of Thrift does not support reading TSimpleJSONProtocol correctly");
    }
    return false;
  }

  /**
   * Tests whether the specified description refers to a public SID.
   * 
   * @param description
   *          description to inspect
   * @return true if the description refers to a public service, false if it refers to a callback
   *         service or the description is null.
   */
  public static boolean isNonCallbackDescription(Description description) {
    // Unlike isCallbackDescription, a blank SID also yields false here, so a description can fail
    // both tests.
    boolean result = false;
    if (description != null) {
      String sid = description.getSid();
      result = !StringUtil.isBlank(sid) && !isCallbackName(sid);
    }
    return result;
  }

  /**
   * True when neither the LOCAL nor the HIDDEN visibility flag is set in the access level.
   */
  public static boolean isNotPrivilegedType(int accessLevel) {
    // For example, an access level with only FAMILY set gives true; adding LOCAL makes it false.
    return !FlagUtils.containsAny(accessLevel, new Visibility[] {
        Visibility.LOCAL, Visibility.HIDDEN });
  }
  
  /**
   * Tells whether the priority score of the given description is less than or equal to the input
   * priority score.
   * 
   * @param description
   *          description to inspect
   * @param priorityScore
   *          highest priority score to accept
   * @return true if the description's score is at most <code>priorityScore</code>, or if
   *         <code>priorityScore</code> is 0 and the description's score is 0 or 100; false
   *         otherwise.
   */
  public static boolean isAtMostPriority(Description description, int priorityScore) {

    // Throws on a null description, because getDescriptionPriority reads its access level
    // directly.
    int descPriority = getDescriptionPriority(description);

    // a requested score of 0 also admits descriptions scored 0 or 100
    if (priorityScore == 0
        && (descPriority == 0 || descPriority == 100)) {
      // A score of 0 would pass the test below anyway, so this case really only adds guest
      // descriptions (100).
      return true;
    }

    // For example, a request of 1000 admits guest (100) and family (1000) but not account (1337).
    return descPriority <= priorityScore;

  }
  
  /**
   * Finds a description.
   * 
   * @param filter
   *          filter that must specify an associated device
   * @return the matching description, or null unless exactly one was found
   */
  public static Description findDescription(DescriptionFilter filter) {

    // The filter is checked before any registrar connection is opened, so an invalid filter costs
    // no connection.
    if (filter.getDevice() == null) {
      throw new IllegalArgumentException("Filter must specify device for description lookup");
    }

    // Both stay null unless the try block gets that far, which the finally block and the size test
    // rely on.
    List<Description> dscList = null;
    Connection connection = null;

    try {
      connection = openRegistrarSession();
      // A lookup failure leaves dscList null and is only logged; the caller sees the same null as
      // for no match.
      dscList = ((WhisperlinkService) connection.getClient()).getFilteredServices(filter);
    } catch (TException ex) {
      Log.errorWithError("WhisperLinkUtil", "Failed to get Registrar Connection in description lookup", ex);
    } finally {
      if (connection != null) {
        // The connection is closed in every case, including after a failed lookup.
        connection.close();
      }
    }

    // Zero matches and several matches both give null, so an ambiguous filter never picks one at
    // random.
    if (dscList != null && dscList.size() == 1) {
      return dscList.get(0);
    }

    return null;
  }

  /**
   * Refreshes the device of a DeviceCallback from the Registrar.
   * 
   * @param conn
   *          device callback to refresh
   */
  public static void refreshDevice(DeviceCallback conn) {

    // Throws if conn or its device is null; a device missing from the registrar leaves the
    // callback's device unchanged.
    Device refreshedDevice = findDeviceByUuid(conn.device.getUuid());
    if (refreshedDevice == null) {
      Log.debug(
          "WhisperLinkUtil",
          "Cannot refresh device " + summarizeDevice(conn.device)
              + " as it is not present in Registrar.");
    } else {
      // The callback's device is replaced by the registrar's object, not merged with it.
      conn.setDevice(refreshedDevice);
    }
  }

  public static boolean isTypeOneFlag(int accessLevel) {
    // Tests only the TYPE_ONE channel flag.
    return FlagUtils.containsAll(accessLevel, ChannelType.TYPE_ONE);
  }
  
  public static boolean isTypeSetFlag(int accessLevel) {
    // True when any of the FAMILY, ACCOUNT or GUEST flags is set.
    return FlagUtils.containsAny(accessLevel, new Visibility[] {
        Visibility.FAMILY, Visibility.ACCOUNT, Visibility.GUEST });
  }

  public static boolean isInternalEncryptionType(int accessLevel) {
    // True only when every bit of INTERNAL_ENCRYPTION is set in accessLevel.
    return FlagUtils.containsAll(accessLevel, EncryptionType.INTERNAL_ENCRYPTION);
  }

  public static String truncateAppData(String appData, String logTag) {
    
    // Strings of up to 1024 characters and blank strings pass through unchanged; a string of 1500
    // is cut to its first 1024.
    if ((!StringUtil.isBlank(appData)) && (appData.length() > 1024)) {
      Log.warning(logTag, String.format("AppData too long, truncating to supported length %d",
          Integer.valueOf(1024)));
      // The limit counts Java chars, so a character outside the Basic Multilingual Plane uses two
      // of the 1024.
      appData = appData.substring(0, 1024);
    }
    
    return appData;
  }

  public static TransportServer.ServerConfig createServerChain(String name, ServiceProcessor[] processors,
      int threadCount, ServerOptions options) {

    // Processors keep their array order in the chain.
    List<ServiceProcessor> chain = new ArrayList<ServiceProcessor>();
    // Null entries in processors are skipped; a null array throws.
    for (ServiceProcessor proc : processors) {
      ServiceProcessor dataProc = proc;
      if (dataProc != null) {
        chain.add(dataProc);
        Log.info("WhisperLinkUtil", "Adding processor to WPServer :" + dataProc + ": is data provider :"+dataProc.isDataProvider());
      }
    }
    // This needs a current platform manager; without one, pm.hasService throws
    // NullPointerException.
    PlatformManager pm = PlatformManager.getCurrentInstance();
    // Runs after the chain is built: a platform that offers a data provider service must hold
    // one.
    if (pm.hasService(DataProviderService.class)) {
      SecurityChecker.check(pm.getService(DataProviderService.class));
    }

    TransportServer.ServerConfig sc = new TransportServer.ServerConfig(chain);

    // Thread count and name are applied to the config only after the platform check passes.
    return sc.setThreadCount(threadCount).setServerName(name);
  }

  /**
   * Tries to connect to the Device Manager of the specified device.
   * 
   * @param device
   *          device of interest
   * @param commChannelId
   *          channel to connect with
   * @param timeoutMs
   *          timeout to apply in milliseconds
   * @return true if a connection was created, false otherwise.
   */
  public static boolean canConnectToDeviceManager(Device device, String commChannelId, int timeoutMs) {
    Description dmDsc = createDeviceManagerDescription();
    // The final false is passed to the Connection constructor; what it selects is decided there.
    Connection conn = new Connection(device, dmDsc, new RemoteServicesClient.ClientFactory(), false);
    try {
      RemoteServices service = (RemoteServices) conn.connectWithChannel(commChannelId, null, timeoutMs);
      // A null service means no connection was made, the same as a failed connection attempt.
      if (service == null) {
        return false;
      }
    } catch (TException ex) {

      Log.warning("WhisperLinkUtil", "cannot connect to DeviceManager of device: "
              + WhisperLinkUtil.summarizeDevice(device));

      return false;

    } finally {
      // The connection is closed on success, on a null service and on failure alike.
      conn.close();
    }
    return true;
  }

  public static boolean isPassthroughType(int accessLevel) {
    // True only when every bit of EXTERNAL_ENCRYPTION is set in accessLevel.
    return FlagUtils.containsAll(accessLevel, EncryptionType.EXTERNAL_ENCRYPTION);
  }

  /**
   * Creates a new protocol for the given protocol name and input transport.
   * 
   * @param proto
   *          a protocol name: "bp", "cp" or "jp"
   * @param base
   *          base transport for the protocol
   * @return a protocol on top of <code>base</code>, or null if the name is not supported
   */
  public static TProtocol createProtocol(String proto, TTransport base) {
    // Unsupported or blank names give null, so callers must check the result before using it.
    if (!StringUtil.isBlank(proto) && isSupportedProtocol(proto)) {
      // The names here must match isSupportedProtocol; a name accepted there but not handled here
      // would fall through to null.
      if ("bp".equals(proto)) {
        return new TBinaryProtocol(base);
      } else if ("cp".equals(proto)) {
        return new TCompactProtocol(base);
      } else if ("jp".equals(proto)) {
        return new TJSONProtocol(base);
      }
    }
    return null;
  }

  public static TransportServer createServer(String name, ServiceProcessor[] processors, int threadCount,
      ServerOptions options) {
    // The chain is built first, so a failed platform check throws before any server exists.
    return new TransportServer(createServerChain(name, processors, threadCount, options));
  }

  /**
   * @param processors
   *          the processors to use for the default server.
   * @param threadCount
   *          number of server threads
   * @return a server without name and options.
   */
  public static TransportServer createDefaultServer(ServiceProcessor[] processors, int threadCount) {

    // Passes a null name and null options to createServer.
    return createServer(null, processors, threadCount, null);
  }

  /**
   * Extracts the suffix after the last underscore from a callback sid.
   * 
   * @param callbackSid
   *          callback sid to check
   * @return the suffix if the input is a long-form callback sid, null for a short-form callback
   *         sid or one without suffix, or the unmodified input if it is not a callback sid.
   */
  public static String extractCallbackSuffix(String callbackSid) {
    // A non-callback SID, null included, is returned unchanged.
    if (!WhisperLinkUtil.isCallbackName(callbackSid)) {
      return callbackSid;
    } else {
      String result = null;
      // Short-form "cb_" SIDs carry no suffix and always give null.
      if (!StringUtil.isBlank(callbackSid) && callbackSid.startsWith("cb_")) {
        result = null;
      } else {
        // For "wlink_cb_abc" the last underscore is at index 8, giving "abc"; for "wlink_cb_" the
        // suffix is an empty string.
        int len = callbackSid.lastIndexOf("_");
        if (len > 0) {
          result = callbackSid.substring(len + 1);
        }
      }
      return result;
    }
  }

  /**
   * Gets the device type, as stored in the extended_info section of the device object in the
   * "dev.amazon.device.type" entry.
   * 
   * @param device
   *          device to inspect
   * @return device type, or null if none found
   */
  public static String getDeviceType(Device device) {
    String type = null;

    // Throws if device is null; any missing level of the extended info gives null.
    ExtendedInfo exInfo = device.getExInfo();
    if (exInfo != null) {
      Dictionary dict = exInfo.getDictionary();
      if (dict != null) {
        Map<String, String> map = dict.getEntries();
        if (map != null) {
          type = map.get("dev.amazon.device.type");
          // A blank entry is reported as null, so callers only need to test for null.
          if (StringUtil.isBlank(type)) {
            type = null;
          }
        }
      }
    }
    return type;
  }

  /**
   * Creates a new binary encoder/decoder on <code>outputTransport</code>
   */
  public static TProtocol createBinaryProtocol(TTransport outputTransport) {
    return new TBinaryProtocol(outputTransport);
  }

  /**
   * Gets a device object for the specified UUID from the Registrar.
   * 
   * @param uuid
   *          the device's UUID
   * @return the device object, or null if the device is not known or the lookup failed.
   */
  public static Device findDeviceByUuid(String uuid) {

    // A blank uuid gives null at once, without contacting the registrar.
    if (StringUtil.isBlank(uuid)) {
      return null;
    }

    Device device = null;
    Connection connection = null;
    try {
      connection = openRegistrarSession();
      // A failure on the registrar side is logged and gives null, the same as an unknown device.
      device = lookupDevice(uuid, (WhisperlinkService) connection.getClient());
    } catch (TException ex) {

      // Only the uuid is logged; the exception itself is dropped.
      Log.warning("WhisperLinkUtil", "Cannot obtain device object from Registrar, uuid=" + uuid);

    } finally {
      if (connection != null) {
        connection.close();
      }
    }
    return device;
  }

  /**
   * performs device lookup on connected <code>registrar</code>.
   * 
   * @param uuid
   *          the device's UUID
   * @param registrar
   *          connected registrar client
   * @return device for <code>uuid</code>
   */
  public static Device lookupDevice(String uuid, WhisperlinkService registrar)
      throws TException {

    // A TException from the registrar reaches the caller; nothing is caught here.
    return registrar.getDevice(uuid);
  }

  /**
   * creates a connection to the device manager of the given device that only uses the inet
   * route.
   * 
   * @param device
   *          device to connect to
   */
  public static Connection openInetSession(Device device) {
    // Only the "inet" route is listed, so the connection does not fall back to any other route.
    List<String> routePriorities = new ArrayList<String>();
    routePriorities.add("inet");
    // Each call makes a new Connection; the helpers in this class that open one close it in a
    // finally block.
    return new Connection(device, createDeviceManagerDescription(),
        new RemoteServicesClient.ClientFactory(), routePriorities);
  }

  /**
   * creates a WhisperLink service description with SID <code>amzn.dmgr</code>
   * 
   * @return the Description, with the SID initialized
   */
  public static Description createDeviceManagerDescription() {
    // A new object on every call, so callers may change it without affecting others;
    // isRegistrarName builds one per test.
    Description dmDsc = new Description();
    dmDsc.sid = "amzn.dmgr";
    // The device manager is visible at every access level, and version 2 is both the version and
    // the minimum supported version.
    dmDsc.accessLevel = Visibility.ALL.getValue();
    dmDsc.setVersion((short) 2);
    dmDsc.setMinSupportedVersion((short) 2);

    return dmDsc;
  }

  /**
   * Provides a human-readable description for the specified object.
   * 
   * @param devCb
   *          the object to convert
   * @return the human readable string.
   */
  public static String describeDeviceCallback(DeviceCallback devCb) {
    if (devCb == null) {
      return "[devicecb=null]";
    }

    StringBuffer buf = new StringBuffer();
    // The device is shown through summarizeDevice, so a null device appears as "[device=null]".
    buf.append("[devicecb: device=").append(summarizeDevice(devCb.getDevice())).append(
        ", cb=").append(devCb.getCallbackService()).append(", channel=").append(
        devCb.getCommChannelId()).append(", connInfo=").append(devCb.getConnInfo()).append("]");

    return buf.toString();
  }

  /**
   * Provides a human-readable synopsis for the specified device.
   * 
   * @param device
   *          the object to convert
   * @return the human readable string.
   */
  public static String summarizeDevice(Device device) {
    if (device == null) {
      return "[device=null]";
    }

    StringBuffer buf = new StringBuffer();
    // isLocalDevice is evaluated for every summary, so each summary also queries the platform
    // manager.
    buf.append("[device: local=").append(isLocalDevice(device)).append(", uuid=")
        .append(device.getUuid()).append("]");

    return buf.toString();
  }

  /**
   * Provides a human-readable synopsis for the specified device, including routing information.
   * 
   * @param device
   *          the object to convert
   * @return the human readable string.
   */
  public static String summarizeDeviceRoutes(Device device) {
    if (device == null) {
      return "[device=null]";
    }

    // Reuses summarizeDevice's text and replaces its closing bracket, so the routes appear inside
    // the same brackets.
    StringBuffer buf = new StringBuffer(summarizeDevice(device));
    // chop off the trailing bracket
    buf.deleteCharAt(buf.length() - 1);
    // Routes are read from a copy because describeRoutes unsets the inet URI; the original device
    // keeps its URI.
    buf.append(", routes=").append(describeRoutes(device.copy().getRoutes())).append("]");

    // For a non-local device u1 the result reads "[device: local=false, uuid=u1, routes=", then
    // the routes text and "]".
    return buf.toString();
  }

  /**
   * Gets the priority score of this device relative to the local device.
   * 
   * @param device
   *          device to score
   * @return 1337 for the local device or a matching account hint, 1000 for a matching family
   *         hint, 0 otherwise
   */
  public static int getDevicePriority(Device device) {
    // Throws when there is no platform manager, because the null local device is then
    // dereferenced.
    return computeDevicePriority(device, getLocalDevice(true));
  }

  /**
   * Get the priority score of the device relative to the given local device.
   * 
   * @param device
   *          device to score
   * @param localConfig
   *          the local device
   * @return 1337 for the local device or a matching account hint, 1000 for a matching family
   *         hint, 0 otherwise
   */
  public static int computeDevicePriority(Device device, Device localConfig) {

    int score = 0;
    // The local device gets the top score before any hint is compared.
    if (isLocalDevice(device)) {
      // isLocalDevice asks the platform manager, not localConfig. localConfig is only read for its
      // hints, and a null one throws past this point.
      return 1337;
    }
    String localAccountHint = localConfig.getAccountHint(); // could be null!!
    String localFamilyHint = localConfig.getFamilyHint(); // could be null!!

    // An account match outranks a family match; null local hints never match, even when the
    // device's hint is also null.
    if (localAccountHint != null && localAccountHint.equals(device.getAccountHint())) {
      score = 1337;
    } else if (localFamilyHint != null && localFamilyHint.equals(device.getFamilyHint())) {
      score = 1000;
    }
    return score;
  }

  /**
   * Returns the {@link Device} object for this endpoint, or null if there is no platform manager.
   * 
   * @param filledOutFromServer
   *          passed on to the platform manager
   */
  public static Device getLocalDevice(boolean filledOutFromServer) {
    PlatformManager pm = PlatformManager.getCurrentInstance();
    return (pm != null) ? pm.getConfig(filledOutFromServer) : null;
  }

  /**
   * Returns the UUID of this endpoint.
   */
  public static String getLocalUuid() {
    PlatformManager pm = PlatformManager.getCurrentInstance();
    // The local uuid is the platform manager's app id; without a current platform manager it is
    // null.
    return (pm != null) ? pm.getAppId() : null;
  }

  /**
   * Provides a human-readable description of the routes in a map.
   * 
   * @param routes
   *          routes to inspect
   * @return a human-readable description of the routes; the uri of the inet route, if present,
   *         is unset first.
   */
  public static String describeRoutes(Map<String, Route> routes) {

    // A null map gives the empty string.
    String result = "";
    if (routes != null) {
      if (!routes.containsKey("inet")) {
        result = routes.toString();
      } else {
        // A map holding null under "inet" makes unsetUri throw.
        Route inetRoute = routes.get("inet");
        // Changes the route object inside the map passed in, so callers should pass a copy.
        inetRoute.unsetUri();
        result = routes.toString();
      }
    }

    return result;
  }

  /**
   * Gets the priority score of this description from its access level flags.
   * 
   * @param description
   *          a valid Description object
   * @return 100 for guest, 1000 for family, 1337 for account, 0 otherwise
   */
  public static Integer getDescriptionPriority(Description description) {
    // For example, FAMILY plus ACCOUNT scores 1000, and an access level with none of the three
    // flags scores 0.
    int descDefn = description.getAccessLevel();
    // GUEST is tested first, so an access level with both GUEST and ACCOUNT set scores 100, not
    // 1337.
    if (FlagUtils.containsAll(descDefn, Visibility.GUEST)) {
      return 100;
    } else if (FlagUtils.containsAll(descDefn, Visibility.FAMILY)) {
      return 1000;
    } else if (FlagUtils.containsAll(descDefn, Visibility.ACCOUNT)) {
      return 1337;
    } else {
      return 0;
    }

  }

  /**
   * Instantiates a connection for the WhisperLink registrar service and connects it.
   * 
   * @throws RegistrarException
   *           if the connection fails.
   */
  public static Connection openRegistrarSession() throws RegistrarException {
    // Always connects, so the caller gets an open connection and has to close it.
    return openRegistrarSession(true);
  }

  /**
   * Instantiates a connection to the WhisperLink registrar service.
   * 
   * @param doConnect
   *          if set to true, a connection to the server is established immediately.
   * @throws RegistrarException
   *           if the connection fails.
   */
  public static Connection openRegistrarSession(boolean doConnect) throws RegistrarException {
    Connection reg = new Connection(createRegistrarDescription(),
        new WhisperlinkServiceClient.ClientFactory());
    // With doConnect false the caller must connect before use.
    if (doConnect) {
      // A failed connect throws RegistrarException from here, and the unconnected Connection is
      // not returned.
      reg.connect();
    }
    return reg;
  }

  /**
   * Creates a description that points to the registrar service.
   */
  public static Description createRegistrarDescription() {
    Description regDsc = new Description();
    // Log.metric drops any metric name containing this SID.
    regDsc.sid = "amzn.reg";
    // The access level is the raw value 3, not one built from Visibility constants.
    regDsc.accessLevel = 3;
    // Unlike the device manager description, no minimum supported version is set.
    regDsc.version = 1;
    return regDsc;
  }

  public static HttpHeaderTransport createConnectionHeaderProtocol(TTransport inputTransport)
    throws TException {
    

    // Reading connection headers from inputTransport:

    if (inputTransport instanceof WhisperLinkTransport) {
      // Same base layer rule as createResponseHeaderProtocol, applied here to request headers.
      throw new TException("Must use base layer transport for reading and writing connection headers");
    }

    return new RequestHeaderTransport(inputTransport);
  }
}
