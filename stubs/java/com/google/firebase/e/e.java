// Stand-in for the remote-config SDK's settings: only holds the developer-mode flag.
package com.google.firebase.e;

public class e {
    private final boolean developerMode;

    private e(boolean developerMode) {
        this.developerMode = developerMode;
    }

    public static class a_2 {
        private boolean developerMode;

        public a_2 a(boolean developerMode) {
            this.developerMode = developerMode;
            return this;
        }

        public e a() {
            return new e(developerMode);
        }
    }
}
