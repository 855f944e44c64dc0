// Stand-in for Google Play services' Api.ClientKey: identifies one API (here Google Sign-In).
package keys;

public final class ApiKey {
}
