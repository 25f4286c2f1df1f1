/*
 * Holds one mDNS service name of the form serviceId:uuid:hash:sequence, split into its four parts,
 * plus a mutable resolved flag and discovery state. buildServiceName and parseServiceName convert
 * between the fields and the joined name. Both return null for blank parts or a sequence that
 * ServiceInfoConverter rejects. parse also throws on a blank name. The service name is the key
 * under which RecordCache stores the record.
 */
package mdns;

import app.util.StringUtil;
import app.util.Log;

import mdnsutil.ServiceInfoConverter;

public class MdnsRecord {
   public String serviceId;
   public String uuid;
   public String hash;
   public int sequence;
   public String serviceName;
   public boolean resolved;
   /**
    * The constructor sets this to COMPLETED; JmdnsServiceManager overwrites it before or right
    * after caching the record.
    */
   public MdnsRecord.RecordState state;

   // Service name format: serviceId:uuid:hash:sequence
   public MdnsRecord(String serviceId, String uuid, String hash, int sequence, String serviceName) {
      state = MdnsRecord.RecordState.COMPLETED;
      this.serviceId = serviceId;
      this.uuid = uuid;
      this.hash = hash;
      this.sequence = sequence;
      this.serviceName = serviceName;
   }

   public static String buildServiceName(String serviceId, String uuid, String hash, int sequence) {
      if (!StringUtil.isBlank(serviceId) && !StringUtil.isBlank(hash) && !StringUtil.isBlank(uuid) && ServiceInfoConverter.isValidSequence(sequence)) {
         // Example: ("svc", "u1", "h1", 3) gives "svc:u1:h1:3".
         return (new StringBuffer(serviceId)).append(":").append(uuid).append(":").append(hash).append(":").append(sequence).toString();
      } else {
         Log.debug("AndroidMdnsRecord", "Fail to compile avahi service name using:" + serviceId + "," + uuid + "," + hash + "," + sequence);
         return null;
      }
   }

   public static MdnsRecord parseServiceName(String avahiServiceName) {
      if (StringUtil.isBlank(avahiServiceName)) {
         throw new IllegalArgumentException("Invalid avahi service name=" + avahiServiceName);
      } else {
         // Java's split drops trailing empty strings, so "a:b:c:" yields 3 items and "a:b:c:d:e"
         // yields 5; both return null because exactly 4 parts are required.
         String[] items = avahiServiceName.split(":");
         if (items != null && items.length == 4) {
            String verStr = items[3];
            // A non-numeric last part leaves -1 here, and isValidSequence decides whether that is
            // accepted.
            int sequence = -1;

             try {
                sequence = Integer.parseInt(verStr);
             } catch (NumberFormatException e) {
                Log.error("AndroidMdnsRecord", "Fail to parse version str=" + verStr);
             }

             String serviceId = items[0];
             String uuid = items[1];
             String hash = items[2];
             if (!StringUtil.isBlank(serviceId) && !StringUtil.isBlank(uuid) && !StringUtil.isBlank(hash) && ServiceInfoConverter.isValidSequence(sequence)) {
                return new MdnsRecord(serviceId, uuid, hash, sequence, avahiServiceName);
             } else {
                return null;
             }
         } else {
            return null;
         }
      }
   }

   public synchronized String getServiceName() {
      return serviceName;
   }

   public synchronized String getHash() {
      return hash;
   }

   public MdnsRecord.RecordState getState() {
      return state;
   }

   public synchronized int getSequence() {
      return sequence;
   }

   public synchronized String getServiceId() {
      return serviceId;
   }

   public synchronized String getUuid() {
      return uuid;
   }

   public synchronized boolean isResolved() {
      return resolved;
   }

   public synchronized void setResolved(boolean resolved) {
      this.resolved = resolved;
   }

   public void setState(MdnsRecord.RecordState state) {
      this.state = state;
   }

   @Override
   public synchronized String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append("avahi service name=").append(serviceName);
      sb.append(" sid=").append(serviceId);
      sb.append(" uuid=").append(uuid);
      sb.append(" hash=").append(hash);
      sb.append(" sequence=").append(sequence);
      // "completed" reports the resolved flag, not the RecordState.
      sb.append(" completed=").append(resolved);
      return sb.toString();
   }

   public static enum RecordState {
      COMPLETED,
      NEED_RESOLVE,
      NEED_CONNECT;

   }
}
