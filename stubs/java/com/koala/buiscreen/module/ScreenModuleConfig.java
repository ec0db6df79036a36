// Stand-in for the unlock-screen module's config: holds the flash code and interstitial id.
package com.koala.buiscreen.module;

public class ScreenModuleConfig {
    private final int flashCode;
    private final String interstitialId;

    private ScreenModuleConfig(int flashCode, String interstitialId) {
        this.flashCode = flashCode;
        this.interstitialId = interstitialId;
    }

    public int getFlashCode() {
        return flashCode;
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public static class Builder {
        private int flashCode;
        private String interstitialId;

        public Builder setFlashCode(int flashCode) {
            this.flashCode = flashCode;
            return this;
        }

        public Builder setInterstitialId(String interstitialId) {
            this.interstitialId = interstitialId;
            return this;
        }

        public ScreenModuleConfig build() {
            return new ScreenModuleConfig(flashCode, interstitialId);
        }
    }
}
