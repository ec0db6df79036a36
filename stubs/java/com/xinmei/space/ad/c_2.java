// Stand-in for the ad SDK's native-ad display options.
package com.xinmei.space.ad;

public class c_2 {
    final int style;

    c_2(int style) {
        this.style = style;
    }

    public static class a_2 {
        private final int style;

        public a_2(int style) {
            this.style = style;
        }

        public c_2 a() {
            return new c_2(style);
        }
    }
}
