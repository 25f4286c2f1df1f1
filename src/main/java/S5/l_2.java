package S5;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kotlin's null checks under their short names.
 */
public final class l_2 {

    public static void c(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void f(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
