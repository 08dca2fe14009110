package com.brasario.mobile.Client.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.a.c;

/**
 * Hands out one shared Gson whose exclusion strategy applies to both serialization and
 * deserialization, so only annotated fields are read or written.
 */
public class GsonProvider {

    private static final ExposeExclusionStrategy exclusionStrategy = new ExposeExclusionStrategy();

    private static Gson gson = new GsonBuilder()
            .b(exclusionStrategy)
            .a(exclusionStrategy)
            .a();

    public static Gson getGson() {
        // The static initializer already sets gson, so this branch only rebuilds it with the same
        // settings if it was cleared.
        if (gson != null) {
            return gson;
        } else {
            gson = new GsonBuilder()
                    .b(exclusionStrategy)
                    .a(exclusionStrategy)
                    .a();

            return gson;
        }
    }

    // Skips every field that lacks the annotation.
    static class ExposeExclusionStrategy implements ExclusionStrategy {

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(c.class) == null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }

}
