// Stand-in for Play's ReviewErrorCode tables: the message of each code and its constant name.
package review;

import java.util.HashMap;
import java.util.Map;

public final class ReviewErrorCode {
    public static final Map<Integer, String> messages = new HashMap<>();
    public static final Map<Integer, String> names = new HashMap<>();

    static {
        messages.put(-1, "The Play Store app is either not installed or not the official version.");
        names.put(-1, "PLAY_STORE_NOT_FOUND");
        messages.put(-2, "Call first requestReviewFlow to get the ReviewInfo.");
        names.put(-2, "INVALID_REQUEST");
        messages.put(-100, "Unknown error processing the review request.");
        names.put(-100, "INTERNAL_ERROR");
    }
}
