/*
 * Caches the signed-in user's session in a static instance and falls back to SessionManager when
 * that cache is incomplete. The token can sit at the top level or inside the nested user. setToken
 * writes both places, so either read path finds it.
 */
package com.brasario.mobile.model;

import android.content.Context;

import com.brasario.mobile.session.SessionManager;
import com.google.gson.annotations.SerializedName;

public class UserSession {

    private static UserSession instance = null;

    @SerializedName("token")
    String token;

    @SerializedName("user")
    User user;

    /**
     * Reuses the cache only when it has a token and a user email; otherwise every call goes to
     * SessionManager. The result of that fallback is not stored here, so setInstance is what fills
     * the cache.
     */
    public static UserSession loadSession(Context context){
        if(instance != null && instance.getToken() != null &&
                instance.getUser() != null && instance.getUser().getEmail() != null)
            return instance;
        return SessionManager.loadSession(context);
    }

    public static void setInstance(UserSession instance) {
        UserSession.instance = instance;
    }

    /**
     * When the user is missing, this returns a fresh User that is not kept, so setters called on
     * it leave this session unchanged. setUserDetails creates and stores the user instead.
     */
    public User getUser() {
        return user == null ? new User() : user;
    }

    public String getToken() {
        // Prefers the top-level token, then the user's token, and returns null when neither exists.
        return token == null ? (user == null ? null : user.token) : token;
    }

    public void setToken(String token) {
        this.token = token;
        if (user == null)
            user = new User();
        user.token = token;
    }

    public void setUserDetails(String id, String email, String fullName) {
        if(user == null)
            user = new User();
        this.user.setEmail(email);
        this.user.setId(id);
        this.user.setFullName(fullName);
    }

    public class User {
        @SerializedName("id")
        String id;
        @SerializedName("email")
        String email;
        @SerializedName("fullName")
        String fullName;
        @SerializedName("token")
        String token;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getFullName() {
            return fullName;
        }

        void setFullName(String fullName) {
            this.fullName = fullName;
        }
    }
}
