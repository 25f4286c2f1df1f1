// Stand-in for Play Billing (the billing service can't be had here): AcknowledgePurchaseParams.
package j2;

public class a_2 {
    public String purchaseToken;

    /** A new builder. */
    public static a_2 b() {
        return new a_2();
    }

    /** Sets the purchase token. */
    public a_2 b(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    /** Builds the parameters. */
    public a_2 a() {
        return this;
    }
}
