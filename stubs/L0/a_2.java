// Stand-in for Auth.GOOGLE_SIGN_IN_API: the Google Sign-In API, known by its key.
package L0;

import keys.ApiKey;
import signin.ApiConstants;

public final class a_2 {
    public static final ApiKey a = ApiConstants.key;
}
