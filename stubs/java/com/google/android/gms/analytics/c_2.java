// Stand-in for the analytics SDK's hit builders: each builds a plain map of the fields set.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * This stub uses plain keys such as type and category, unlike the Google Analytics SDK, whose
 * builders use measurement-protocol parameter keys.
 */
public class c_2 {

    public static class a_2 {
        private final Map<String, String> fields = new HashMap<>();

        public a_2() {
            fields.put("type", "event");
        }

        public a_2 a(String category) {
            fields.put("category", category);
            return this;
        }

        public a_2 b(String action) {
            fields.put("action", action);
            return this;
        }

        public a_2 c(String label) {
            fields.put("label", label);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(fields);
        }
    }

    public static class d {
        private final Map<String, String> fields = new HashMap<>();

        public d() {
            fields.put("type", "timing");
        }

        public d b(String category) {
            fields.put("category", category);
            return this;
        }

        public d a(String name) {
            fields.put("name", name);
            return this;
        }

        public d a(long millis) {
            fields.put("time", String.valueOf(millis));
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(fields);
        }
    }

    public static class c_3 {
        public Map<String, String> a() {
            Map<String, String> fields = new HashMap<>();
            fields.put("type", "screenview");
            return fields;
        }
    }
}
