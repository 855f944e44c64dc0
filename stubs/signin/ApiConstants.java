// Stand-in for Google Sign-In's API constants: the sign-in API's key.
package signin;

import keys.ApiKey;

public final class ApiConstants {
    public static final ApiKey key = new ApiKey();
}
