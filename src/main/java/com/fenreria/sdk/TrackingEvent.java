/*
 * Base for tracking events: each subclass names a module and an event, and toJsonObject wraps
 * these with the creation time and the subclass's own fields, serialized by the shared Gson.
 */
package com.fenreria.sdk;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class TrackingEvent {
    public static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
              .create();

    /**
     * Transient, so it stays out of the data payload; it records when the event object was built.
     */
    private final transient long createdAt = System.currentTimeMillis();

    public abstract String getModule();

    public abstract String getEventName();

    public JsonElement toJsonObject() {
        JsonObject object = new JsonObject();
        object.addProperty("module", getModule());
        object.addProperty("event", getEventName());
        object.addProperty("eventMs", createdAt);
        // The data property holds the serialized fields as a JSON string, not a nested object,
        // e.g. "{\"cached\":true,...}".
        object.addProperty("data", GSON.toJsonTree(this).toString());
        return object;
    }
}
