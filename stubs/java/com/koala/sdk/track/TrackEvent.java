// Stand-in for the event-tracking SDK's event: keeps a name and its parameters.
package com.koala.sdk.track;

import java.util.HashMap;
import java.util.Map;

public class TrackEvent {
    private final String name;
    private final Map<String, Object> params;

    private TrackEvent(String name, Map<String, Object> params) {
        this.name = name;
        this.params = params;
    }

    @Override
    public String toString() {
        return name + " " + params;
    }

    public static class Builder {
        private String name;
        private Map<String, Object> params = new HashMap<>();

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setParams(Map<String, Object> params) {
            this.params = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
            return this;
        }

        public TrackEvent build() {
            return new TrackEvent(name, params);
        }
    }
}
