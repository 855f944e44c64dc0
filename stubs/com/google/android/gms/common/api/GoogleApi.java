// Stand-in for Google Play services' GoogleApi, only its Settings: the exception mapper and the
// looper callbacks run on.
package com.google.android.gms.common.api;

import android.os.Looper;

import com.google.android.gms.common.api.internal.ApiExceptionMapper;

public abstract class GoogleApi {
    public static final class Settings {
        public final ApiExceptionMapper mapper;
        public final Looper looper;

        public Settings(ApiExceptionMapper mapper, Looper looper) {
            this.mapper = mapper;
            this.looper = looper;
        }
    }
}
