/*
 * Holds app-wide configuration read from JSON through Gson field names, kept in one static
 * instance that setInstance replaces and getInstance creates empty when unset. Most getters walk
 * nested sections and return a built-in default, an empty string or null when a link is missing,
 * so an empty instance still answers. Favorite stations are StationRef entries whose names
 * buildStationEntries copies into model LocalizedText objects and findStationIdByName searches in
 * five languages.
 */
package com.brasario.mobile.model;

import com.brasario.mobile.Activity.BaseActivity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppConfig {
    /**
     * Shared instance; stays null until setInstance or the first getInstance call.
     */
    private static AppConfig instance;
    @SerializedName("staticContent")
    StaticContent staticContent;
    @SerializedName("favoriteStations")
    ArrayList<StationRef> favoriteStations;
    @SerializedName("appSettings")
    AppSettings appSettings;
    @SerializedName("systemLinks")
    SystemLinks systemLinks;
    @SerializedName("data_hash")
    String dataHash;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Passing null clears it, so the next getInstance builds a fresh empty config with every
     * getter on its fallback.
     */
    public static void setInstance(final AppConfig instance) {
        AppConfig.instance = instance;
    }

    public void setDataHash(final String dataHash) {
        this.dataHash = dataHash;
    }

    /**
     * A missing hash reads as the empty string, never null.
     */
    public String getDataHash() {
        if (dataHash != null) return dataHash;
        return "";
    }

    /**
     * Walks staticContent, support and phone in turn and returns the built-in number at the first
     * null link; getSupportEmail below does the same for email.
     */
    public String getSupportPhone() {
        if (staticContent != null && staticContent.support != null && staticContent.support.phone != null) return staticContent.support.phone;
        return "+000 00 000 000";
    }

    public String getSupportEmail() {
        if (staticContent != null && staticContent.support != null && staticContent.support.email != null) return staticContent.support.email;
        return "info@company.example";
    }

    /**
     * Unlike the neighbouring getters this returns null when settings or the value are absent, so
     * callers must handle null.
     */
    public String getMyTicketsCacheTime() {
        if (appSettings != null && appSettings.myTicketsCacheTime != null)
            return appSettings.myTicketsCacheTime;
        return null;
    }

    /**
     * Returns null when no favorites were loaded but an empty list for an empty array. Each
     * StationRef's five names are copied in order into a model LocalizedText, so two favorites
     * give two entries in the same order; an entry whose name object is missing makes getName()
     * return null and throws NullPointerException.
     */
    public ArrayList<com.brasario.mobile.model.LocalizedText> buildStationEntries() {
        final ArrayList<com.brasario.mobile.model.LocalizedText> stationEntries = new ArrayList<>();
        if (favoriteStations == null) return null;
        ArrayList<com.brasario.mobile.model.LocalizedText> items = new ArrayList<>();
        for (int i = 0; i < favoriteStations.size(); i++) {
            // The full package name is needed because the nested AppConfig.LocalizedText shadows
            // the top-level model class here.
            com.brasario.mobile.model.LocalizedText favoriteStation = new com.brasario.mobile.model.LocalizedText();
            favoriteStation.nameEn = favoriteStations.get(i).getName().getTextEn();
            favoriteStation.nameHr = favoriteStations.get(i).getName().getTextHr();
            favoriteStation.nameIt = favoriteStations.get(i).getName().getTextIt();
            favoriteStation.nameDe = favoriteStations.get(i).getName().getTextDe();
            favoriteStation.nameFr = favoriteStations.get(i).getName().getTextFr();
            stationEntries.add(favoriteStation);
        }

        return stationEntries;
    }

    public String getSuccessUrl() {
        if (systemLinks != null && systemLinks.ipgSuccessUrl != null)
            return systemLinks.ipgSuccessUrl;

        return "https://company.example/successful-purchase";
    }

    /**
     * Reads the ipg_cancel_url key, falling back to a built-in URL when systemLinks or the value
     * is null.
     */
    public String getCheckOrderUrl() {
        if (systemLinks != null && systemLinks.ipgCancelUrl != null)
            return systemLinks.ipgCancelUrl;

        return "https://company.example/check-order";
    }

    /**
     * Creates and stores an empty StaticContent on first need, so later calls share it and its
     * getters return null.
     */
    public StaticContent getStaticContent() {
        if (staticContent == null) {
            staticContent = new StaticContent();
        }
        return staticContent;
    }

    /**
     * Scans entries in list order and, within each, compares the en, hr, de, fr and it texts; the
     * first hit wins. E.g. a name equal to entry 0's fr text and to entry 1's en text returns
     * entry 0's id. An entry without a name object throws NullPointerException.
     */
    public String findStationIdByName(String name) {
        if (name == null || favoriteStations == null) {
            return null;
        }
        // нет станции в списке – возвращаем null
        for (int i = 0; i < favoriteStations.size(); i++) {
            if (name.equals(favoriteStations.get(i).getName().getTextEn())) {
                return favoriteStations.get(i).getStationId();
            }
            if (name.equals(favoriteStations.get(i).getName().getTextHr())) {
                return favoriteStations.get(i).getStationId();
            }
            if (name.equals(favoriteStations.get(i).getName().getTextDe())) {
                return favoriteStations.get(i).getStationId();
            }
            if (name.equals(favoriteStations.get(i).getName().getTextFr())) {
                return favoriteStations.get(i).getStationId();
            }
            if (name.equals(favoriteStations.get(i).getName().getTextIt())) {
                return favoriteStations.get(i).getStationId();
            }
        }
        return null;
    }

    /**
     * Support contact read by getSupportPhone and getSupportEmail; either field may be null.
     */
    class SupportContact {
        @SerializedName("email")
        String email;
        @SerializedName("phone")
        String phone;
    }

    /**
     * Each getter returns the raw field, null when the JSON lacked that section.
     */
    public class StaticContent {
        public LocalizedText getGeneralTerms() {
            return generalTerms;
        }

        public LocalizedText getAbout() {
            return about;
        }

        public LocalizedText getFaq() {
            return faq;
        }

        @SerializedName("generalTerms")
        LocalizedText generalTerms;

        @SerializedName("about")
        LocalizedText about;

        @SerializedName("faq")
        LocalizedText faq;

        @SerializedName("support")
        SupportContact support;
    }

    /**
     * Five-language text keyed by language code; distinct from the top-level model LocalizedText
     * that buildStationEntries produces.
     */
    public class LocalizedText {
        public String getTextEn() {
            return textEn;
        }

        public String getTextHr() {
            return textHr;
        }

        public String getTextFr() {
            return textFr;
        }

        public String getTextIt() {
            return textIt;
        }

        public String getTextDe() {
            return textDe;
        }

        @SerializedName("en")
        String textEn;

        @SerializedName("hr")
        String textHr;

        @SerializedName("fr")
        String textFr;

        @SerializedName("it")
        String textIt;

        @SerializedName("de")
        String textDe;

        /**
         * Chooses by BaseActivity.language: "gr" and "de" both give the de text, and any unlisted
         * code falls back to en. The raw fields are returned, so a missing translation yields null
         * rather than another language.
         */
        public String getLocalizedText() {
            if (BaseActivity.language.equals("en")) {
                return this.getTextEn();
            }
            if (BaseActivity.language.equals("hr")) {
                return this.getTextHr();
            }
            if (BaseActivity.language.equals("it")) {
                return this.getTextIt();
            }
            if (BaseActivity.language.equals("fr")) {
                return this.getTextFr();
            }
            if (BaseActivity.language.equals("gr") || BaseActivity.language.equals("de")) {
                return this.getTextDe();
            }
            return this.getTextEn();
        }
    }

    public class SystemLinks {
        @SerializedName("ipg_success_url")
        String ipgSuccessUrl;

        @SerializedName("ipg_cancel_url")
        String ipgCancelUrl;
    }

    /**
     * Favorite-station entry reached only through findStationIdByName and buildStationEntries.
     */
    private class StationRef {
        @SerializedName("station_id")
        String stationId;

        @SerializedName("name")
        LocalizedText name;

        String getStationId() {
            return stationId;
        }

        LocalizedText getName() {
            return name;
        }
    }

    /**
     * Cache time kept as the raw JSON string; getMyTicketsCacheTime passes it through unparsed.
     */
    private class AppSettings {
        @SerializedName("my_tickets_cache_time")
        String myTicketsCacheTime;
    }
}
