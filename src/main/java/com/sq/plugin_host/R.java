package com.sq.plugin_host;

/**
 * Class for accessing application resources.
 */
public final class R {
    private R() { /* cannot be instantiated */ }

    /**
     * Class for accessing strings resources.
     */
    public static final class string {
        private string() { /* cannot be instantiated */ }

        public static final int app_name = 0x7f0b0027;
    }

    /**
     * Class for accessing xml resources.
     */
    public static final class xml {
        private xml() { /* cannot be instantiated */ }

        public static final int provider_file = 0x7f0e0000;
    }
}
