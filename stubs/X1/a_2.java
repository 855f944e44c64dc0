// Stand-in for Play's ReviewErrorCode tables: a = message of each code, b = its constant name.
package X1;

import java.util.HashMap;
import java.util.Map;

public final class a_2 {
    public static final Map<Integer, String> a = new HashMap<>();
    public static final Map<Integer, String> b = new HashMap<>();

    static {
        a.put(-1, "The Play Store app is either not installed or not the official version.");
        b.put(-1, "PLAY_STORE_NOT_FOUND");
        a.put(-2, "Call first requestReviewFlow to get the ReviewInfo.");
        b.put(-2, "INVALID_REQUEST");
        a.put(-100, "Unknown error processing the review request.");
        b.put(-100, "INTERNAL_ERROR");
    }
}
