/*
 * Builds one shared Gson whose exclusion strategy skips, on both reading and writing, every field
 * that lacks @SerializedName, so only annotated fields appear in or are filled from JSON. getGson
 * hands out that instance and rebuilds it the same way if the static field is null.
 */
package com.brasario.mobile.Client.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class GsonProvider {

    private static final ExposeExclusionStrategy exclusionStrategy = new ExposeExclusionStrategy();

    private static Gson gson = new GsonBuilder()
            .addDeserializationExclusionStrategy(exclusionStrategy)
            .addSerializationExclusionStrategy(exclusionStrategy)
            .create();

    public static Gson getGson() {
        if (gson != null) {
            return gson;
        } else {
            gson = new GsonBuilder()
                    .addDeserializationExclusionStrategy(exclusionStrategy)
                    .addSerializationExclusionStrategy(exclusionStrategy)
                    .create();

            return gson;
        }
    }

    // Skips every field that lacks the annotation.
    static class ExposeExclusionStrategy implements ExclusionStrategy {

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // A field without the annotation, say a plain int count, keeps its default value when
            // parsed and is left out of the output.
            return f.getAnnotation(SerializedName.class) == null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }

}
