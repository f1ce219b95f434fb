/*
 * Holds message texts in nested classes grouped by use: TEXT for general notices, DEBUG for log
 * labels, and ERROR for error descriptions. The private constructor blocks instantiation. The
 * nested classes are inner classes, but their static final String fields are compile-time
 * constants, so code reads them as StringsConstants.ERROR.PREFIX without creating any instance.
 */
package com.lantano.mediationlayer.utils;

public final class StringsConstants {
    private StringsConstants() {
    }

    public final class TEXT {
        public static final String ALREADY_INITIALIZED = "LantanoMediation is already initialized";
        public static final String PLACEMENT_INITIALIZED = "LantanoMediation is already initialized, add the placements before";
        public static final String NOT_INITIALIZED = "LantanoMediation hasn't been initialized yet";
        /**
         * The positional specifier %1$s fits String.format with the version string as the first
         * argument.
         */
        public static final String VERSION = "LantanoMediation version %1$s";
        public final static String MIXED_ON = "Inter-video mode ON";
    }

    public final class DEBUG {
        /**
         * This copy carries a trailing space, unlike ERROR.NO_DEPENDENCIES, so text appended to it
         * stays separated.
         */
        public final static String NO_DEPENDENCIES = "Unresolved dependencies: ";
        public final static String INIT = "Init:";
        public final static String FETCHING = "Fetching";
        public final static String AVAILABLE = "Available:";
        public final static String LOAD = "Load:";
        public final static String SHOW = "Show:";
        public final static String CLICK = "Click:";
        public final static String CLOSE = "Close:";
        public final static String REWARD = "Reward:";
    }

    public final class ERROR {
        public final static String PREFIX = "Error: ";

        public final static String NO_DEPENDENCIES = "Unresolved dependencies";
        /**
         * These four have package visibility, so only code in com.lantano.mediationlayer.utils can
         * use them.
         */
        static final String NO_CONTEXT = "Context must be NOT null";
        static final String NO_ID = "id cannot be empty";
        static final String NO_DEFAULT_MEDIATION = "missing dependency. Please refer to Documentation";
        static final String NULL_PARAMS = "One or more arguments are NULL";
        /**
         * Like the other public fields here, it can be read from any package, unlike the four
         * package-visible messages above.
         */
        public final static String UNKNOWN_ERROR = "Service unavailable";
        public final static String UNSUCCESSFUL = "Unsuccessful";
        public final static String NO_ADS = "No ads available";
    }
}
