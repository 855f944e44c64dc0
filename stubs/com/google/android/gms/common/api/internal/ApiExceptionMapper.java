// Stand-in for Google Play services' ApiExceptionMapper. The sign-in stand-in's errors come back in
// the result intent, so nothing is mapped through it here.
package com.google.android.gms.common.api.internal;

public final class ApiExceptionMapper {
}
