/*
 * Stand-in for Google's analytics library (com.google.android.gms.analytics), which no registry
 * here serves. Own code written from its callers: hits are written to the log, nothing leaves the
 * machine.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Builds the fields of a hit. */
public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> fields = new HashMap<>();

        public EventBuilder() {
            fields.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> fields = new HashMap<>();
            fields.put("type", "screenview");
            return fields;
        }
    }
}
