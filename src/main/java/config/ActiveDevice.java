/*
 * Names the product ids of the monthly and yearly subscriptions.
 */
package config;

/**
 * The subscription products.
 */
public final class ActiveDevice {
    public static String monthlySku = "monthly_subscription";
    public static String yearlySku = "yearly_subscription";
}
