/*
 * Holds per-connection settings that Connection and the transport layer read: a name that can
 * switch on channel-list filtering, a route policy, requirement flags and numeric limits. The
 * nested builder has fluent setters only for name and policy; its other fields are public and set
 * directly. build copies every field through the builder's static getters into the constructor,
 * which checks the idle timeout.
 */
package app.util;

import app.discovery2.Route;
import app.transport.TransportProperties;

public class ConnectionOptions {
   public Boolean dedicated;
   public Boolean authorized;
   public Boolean secure;
   public String name;
   public Route policy;
   public int priority;
   public int bufferSize;
   public int idleTimeout;
   public int maxAttempts;

   public ConnectionOptions(ConnectionOptions.ConnectionOptionsBuilder builder) {
      this.authorized = ConnectionOptions.ConnectionOptionsBuilder.getAuthorized(builder);
      this.secure = ConnectionOptions.ConnectionOptionsBuilder.getSecure(builder);
      this.name = ConnectionOptions.ConnectionOptionsBuilder.getName(builder);
      this.dedicated = ConnectionOptions.ConnectionOptionsBuilder.getDedicated(builder);
      this.priority = ConnectionOptions.ConnectionOptionsBuilder.getPriority(builder);
      this.bufferSize = ConnectionOptions.ConnectionOptionsBuilder.getBufferSize(builder);
      this.idleTimeout = ConnectionOptions.ConnectionOptionsBuilder.getIdleTimeout(builder);
      this.maxAttempts = ConnectionOptions.ConnectionOptionsBuilder.getMaxAttempts(builder);
      this.policy = ConnectionOptions.ConnectionOptionsBuilder.getPolicy(builder);
      // Negative values other than -1 are rejected: -1, 0 and 3000 pass, -5 throws. An idle
      // timeout left unset on the builder arrives as 0.
      if (this.idleTimeout < 0 && this.idleTimeout != -1) {
         throw new IllegalArgumentException("Invalid idle timeout value:" + this.idleTimeout);
      }
   }

   /**
    * Connection.connectFiltered compares this with FILTERED_CHANNELS to decide whether to walk its
    * channel list.
    */
   public String getName() {
      return this.name;
   }

   /**
    * Only flags that were set are applied, so a null authorized or secure leaves the requirements
    * builder's own default; authorized goes to withDataChannel and secure to
    * withDataChannelReliability.
    */
   public TransportProperties.Requirements buildSettings() {
      TransportProperties.Requirements.RequirementsBuilder reqBuilder = new TransportProperties.Requirements.RequirementsBuilder();
      if (this.authorized != null) {
         reqBuilder.withDataChannel(this.authorized);
      }

      if (this.secure != null) {
         reqBuilder.withDataChannelReliability(this.secure);
      }

      return reqBuilder.build();
   }

   public Route getPolicy() {
      return this.policy;
   }

   public int getPriority() {
      return this.priority;
   }

   public int getMaxAttempts() {
      return this.maxAttempts;
   }

   /**
    * A null flag reads as false, here and in isDedicated.
    */
   public boolean isAuthorized() {
      return Boolean.TRUE.equals(this.authorized);
   }

   public boolean isDedicated() {
      return Boolean.TRUE.equals(this.dedicated);
   }

   public static class ConnectionOptionsBuilder {
      public Boolean authorized;
      public Boolean secure;
      public Boolean dedicated;
      public String name;
      public int priority;
      public int bufferSize;
      public int idleTimeout;
      public int maxAttempts;
      public Route policy;

      public static Boolean getAuthorized(ConnectionOptions.ConnectionOptionsBuilder builder) {
         return builder.authorized;
      }

      public static Boolean getSecure(ConnectionOptions.ConnectionOptionsBuilder builder) {
         return builder.secure;
      }

      public static String getName(ConnectionOptions.ConnectionOptionsBuilder builder) {
         return builder.name;
      }

      public static Boolean getDedicated(ConnectionOptions.ConnectionOptionsBuilder builder) {
         return builder.dedicated;
      }

      public static int getPriority(ConnectionOptions.ConnectionOptionsBuilder builder) {
         return builder.priority;
      }

      public static int getBufferSize(ConnectionOptions.ConnectionOptionsBuilder builder) {
         return builder.bufferSize;
      }

      public static int getIdleTimeout(ConnectionOptions.ConnectionOptionsBuilder builder) {
         return builder.idleTimeout;
      }

      public static int getMaxAttempts(ConnectionOptions.ConnectionOptionsBuilder builder) {
         return builder.maxAttempts;
      }

      public static Route getPolicy(ConnectionOptions.ConnectionOptionsBuilder builder) {
         return builder.policy;
      }

      /**
       * Each call makes a new ConnectionOptions from the builder's current fields, checked again
       * by the constructor.
       */
      public ConnectionOptions build() {
         return new ConnectionOptions(this);
      }

      public ConnectionOptions.ConnectionOptionsBuilder name(String name) {
         this.name = name;
         return this;
      }

      public ConnectionOptions.ConnectionOptionsBuilder policy(Route policy) {
         this.policy = policy;
         return this;
      }
   }
}
