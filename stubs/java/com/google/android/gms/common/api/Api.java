// Stand-in for Google Play services' Api (not the real library): names an API added to a
// GoogleApiClient; O is the type of its options.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
