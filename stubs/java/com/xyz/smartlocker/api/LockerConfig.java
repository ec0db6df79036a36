// Stand-in for the smart-locker SDK's config: holds the values the app sets.
package com.xyz.smartlocker.api;

public class LockerConfig {
    final String bannerId;
    final String nativeId;
    final String testDevice;
    final boolean versionListed;
    final boolean debug;

    private LockerConfig(Builder builder) {
        bannerId = builder.bannerId;
        nativeId = builder.nativeId;
        testDevice = builder.testDevice;
        versionListed = builder.versionListed;
        debug = builder.debug;
    }

    public static class Builder {
        private String bannerId;
        private String nativeId;
        private String testDevice;
        private boolean versionListed;
        private boolean debug;

        public Builder setBannerId(String bannerId) {
            this.bannerId = bannerId;
            return this;
        }

        public Builder setNativeId(String nativeId) {
            this.nativeId = nativeId;
            return this;
        }

        public Builder setTestDevice(String testDevice) {
            this.testDevice = testDevice;
            return this;
        }

        public Builder setVersionListed(boolean versionListed) {
            this.versionListed = versionListed;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public LockerConfig build() {
            return new LockerConfig(this);
        }
    }
}
