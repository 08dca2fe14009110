/*
 * Gson model of a station entry, with a has_children flag, a map of child stations and names in
 * five languages. The child map holds raw Object values, so this class does not turn nested
 * entries into StationNode objects.
 */
package com.brasario.mobile.model;

import com.brasario.mobile.Activity.BaseActivity;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class StationNode {
    @SerializedName("has_children")
    public String hasChildren;
    @SerializedName("childStations")
    public HashMap<String, Object> childStations;

    /**
     * The English name comes from the plain "Name" key, unlike the suffixed keys used for the
     * other languages.
     */
    @SerializedName("Name")
    String name;
    @SerializedName("NameHR")
    String nameHr;
    @SerializedName("NameIT")
    String nameIt;
    @SerializedName("NameFR")
    String nameFr;
    @SerializedName("NameDE")
    String nameDe;

    /**
     * Reads BaseActivity.language on each call. "gr" and "de" map to German, and any other code
     * maps to English.
     */
    public String getLocalizedName() {
        if (BaseActivity.language.equals("en")) {
            return getNameEn();
        } else if (BaseActivity.language.equals("hr")) {
            return getNameHr();
        } else if (BaseActivity.language.equals("it")) {
            return getNameIt();
        } else if (BaseActivity.language.equals("fr")) {
            return getNameFr();
        } else if (BaseActivity.language.equals("gr") || BaseActivity.language.equals("de")) {
            return getNameDe();
        }
        return getNameEn();
    }

    public String getNameEn() {
        return name;
    }

    public String getNameHr() {
        return nameHr;
    }

    public String getNameIt() {
        return nameIt;
    }

    public String getNameFr() {
        return nameFr;
    }

    public String getNameDe() {
        return nameDe;
    }
}
