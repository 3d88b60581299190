/*
 * Declares switches for server and client certificate checks. The nested default implementation
 * turns both off and is shared through a synchronized, lazily created instance.
 */
package app.net.trust;

public interface TrustChecker {
    boolean isServerTrustCheckEnabled();

    boolean isClientTrustCheckEnabled();

    class DefaultTrustChecker implements TrustChecker {
        private static TrustChecker instance;

        public DefaultTrustChecker() {
        }

        /**
         * Synchronized, so concurrent first calls share one instance; the public constructor still
         * lets callers make others.
         */
        public static synchronized TrustChecker getInstance() {
            if (instance == null) {
                instance = new DefaultTrustChecker();
            }

            return instance;
        }

        @Override
        public boolean isServerTrustCheckEnabled() {
            return false;
        }

        @Override
        public boolean isClientTrustCheckEnabled() {
            return false;
        }
    }
}
