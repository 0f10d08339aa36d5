package com.google.android.gms.plus;

public final class R {
    private R() {
    }  // prevent instantiation

    public final static class drawable {
        private drawable() {
        }  // prevent instantiation

        public static final int ic_plusone_medium_off_client = 0x7f0600f4;
        public static final int ic_plusone_small_off_client = 0x7f0600f5;
        public static final int ic_plusone_standard_off_client = 0x7f0600f6;
        public static final int ic_plusone_tall_off_client = 0x7f0600f7;
    }
}
