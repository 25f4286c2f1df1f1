/*
 * Stores MdnsRecords keyed by their full service name, with every method synchronized on the
 * cache. Lookups by name are direct. findMatch scans for a record with the same service id and
 * uuid, ignoring hash and sequence. replace swaps a record for its successor under the new name.
 */
package mdns;

import app.util.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RecordCache {
   public Map records = new HashMap();

   public RecordCache() {
   }

   public synchronized void add(MdnsRecord record) {
      this.records.put(record.getServiceName(), record);
   }

   public synchronized void clear() {
      this.records.clear();
   }

   public synchronized MdnsRecord findMatch(MdnsRecord r) {
      return r == null ? null : this.findByIdAndUuid(r.getServiceId(), r.getUuid());
   }

   public synchronized MdnsRecord findByName(String name) {
      return (MdnsRecord)this.records.get(name);
   }

   /**
    * Blank arguments give null. If several records share the id and uuid, the first one in HashMap
    * iteration order is returned.
    */
   public synchronized MdnsRecord findByIdAndUuid(String serviceId, String uuid) {
      if (!StringUtil.isBlank(uuid) && !StringUtil.isBlank(serviceId)) {
         for (MdnsRecord r : (Collection<MdnsRecord>) this.records.values()) {
            if (uuid.equals(r.getUuid())) {
               if (serviceId.equals(r.getServiceId())) {
                  return r;
               }
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Both steps run under one lock, so no reader sees the device missing, or stored twice, between
    * removal and insertion.
    */
   public synchronized void replace(MdnsRecord oldRecord, MdnsRecord newRecord) {
      this.records.remove(oldRecord.getServiceName());
      this.records.put(newRecord.getServiceName(), newRecord);
   }
}
