// Stand-in for Play Billing (the billing service can't be had here): AcknowledgePurchaseParams
// under its long name.
package j2;

public class AcknowledgeParams extends a_2 {

    public static AcknowledgeParams newBuilder() {
        return new AcknowledgeParams();
    }

    public AcknowledgeParams setPurchaseToken(String purchaseToken) {
        b(purchaseToken);
        return this;
    }

    public AcknowledgeParams build() {
        return this;
    }
}
