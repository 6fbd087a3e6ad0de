// Stand-in for Google Play services (sign-in and games), a sign-in service not rebuilt here: see Auth.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
