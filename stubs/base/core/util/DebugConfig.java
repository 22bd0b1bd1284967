package base.core.util;

/**
 * Stand-in for the SDK's debug configuration: the builder keeps the flag and nothing reads it.
 */
public class DebugConfig {
    public static class Builder {
        private boolean debug;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }
    }
}
