/*
 * Company record mapped from JSON, with id, name, rating and rating count all kept as raw strings;
 * getters return the fields unchanged, null when absent.
 */
package com.brasario.mobile.model;

import com.google.gson.annotations.SerializedName;

public class Company {
    @SerializedName("company_id")
    public String companyId;

    /**
     * Key is capitalised "Name"; Gson matches keys case-sensitively.
     */
    @SerializedName("Name")
    public String name;

    @SerializedName("rating")
    String rating;

    @SerializedName("numberOfRatings")
    String numberOfRatings;

    public String getNumberOfRatings() {
        return numberOfRatings;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getName() {
        return name;
    }

    public String getRating() {
        return rating;
    }


}
