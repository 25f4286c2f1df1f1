// Stand-in for Play Billing (the billing service can't be had here): SkuDetailsParams.
package j2;

import java.util.ArrayList;
import java.util.List;

public class k_2 {
    public final List<String> skus;
    public final String type;

    public k_2(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    /** A new builder. */
    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        public List<String> skus = new ArrayList<>();
        public String type;

        /** Sets the products. */
        public a_2 b(List skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        /** Sets the product type. */
        public a_2 c(String type) {
            this.type = type;
            return this;
        }

        /** Builds the parameters. */
        public k_2 a() {
            // Builds even without a type, where Play Billing throws.
            return new k_2(skus, type);
        }
    }
}
