/*
 * Passenger group mapped from JSON: an id and a name in five languages, with every name getter
 * turning null into "" and getLocalizedName choosing one by BaseActivity.language.
 */
package com.brasario.mobile.model;

import com.brasario.mobile.Activity.BaseActivity;
import com.google.gson.annotations.SerializedName;

public class PassengerGroup {
    /**
     * The JSON "id" key maps here; returned unchanged, possibly null.
     */
    @SerializedName("id")
    public String groupId;

    @SerializedName("Name")
    public String name;

    @SerializedName("NameHR")
    public String nameHr;

    @SerializedName("NameDE")
    public String nameDe;

    @SerializedName("NameIT")
    public String nameIt;

    @SerializedName("NameFR")
    public String nameFr;

    public String getGroupId() {
        return groupId;
    }

    /**
     * Maps "gr" and "de" to NameDE and any unlisted code to Name. An empty translation is returned
     * as "", with no fallback to Name: language "fr" with no NameFR gives "".
     */
    public String getLocalizedName() {
        if (BaseActivity.language.equals("en")) {
            return this.getName();
        }
        if (BaseActivity.language.equals("hr")) {
            return this.getNameHr();
        }
        if (BaseActivity.language.equals("it")) {
            return this.getNameIt();
        }
        if (BaseActivity.language.equals("fr")) {
            return this.getNameFr();
        }
        if (BaseActivity.language.equals("gr") || BaseActivity.language.equals("de")) {
            return this.getNameDe();
        }
        return this.getName();
    }

    public String getName() {
        if (name == null) return "";
        return name;
    }

    public String getNameHr() {
        if (nameHr == null) return "";
        return nameHr;
    }

    public String getNameDe() {
        if (nameDe == null) return "";
        return nameDe;
    }

    public String getNameIt() {
        if (nameIt == null) return "";
        return nameIt;
    }

    public String getNameFr() {
        if (nameFr == null) return "";
        return nameFr;
    }
}
