// Stand-in for Google Mobile Ads (not served by any registry): AdRequest and its builder.
package M2;

public class a_2 {

    public static class a_3 {

        /** Builds the request. */
        public a_2 c() {
            return new a_2();
        }
    }
}
