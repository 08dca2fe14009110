/*
 * Station stop model whose getName chooses among five stored names using the global
 * BaseActivity.language at call time. Every name and coordinate has a setter, so a stop parsed in
 * one place can be edited elsewhere. The id field is public and can be written directly. All
 * fields are Strings, so the whole object serializes.
 */
package com.brasario.mobile.model;

import com.brasario.mobile.Activity.BaseActivity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Stop of a station, read by Gson from snake_case keys. Setters let names and coordinates be overwritten
 * after parsing, and coordinates are kept as strings.
 */
public class StationStop implements Serializable {
    /**
     * Public and has no setter, so code writes it directly; getId only returns it.
     */
    @SerializedName("id")
    public String id;
    @SerializedName("name_en")
    private String nameEn;
    @SerializedName("name_hr")
    private String nameHr;
    @SerializedName("name_de")
    private String nameDe;
    @SerializedName("name_it")
    private String nameIt;
    @SerializedName("name_fr")
    private String nameFr;
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;

    /**
     * "gr" or "de" returns nameDe. An unlisted code such as "pt" returns nameEn, which is null if
     * the JSON lacked name_en, since Gson leaves missing fields null.
     */
    public String getName() {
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

    public String getId() {
        return id;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn){
        this.nameEn = nameEn;
    }

    public String getNameHr() {
        return nameHr;
    }

    public void setNameHr(String nameHr){
        this.nameHr = nameHr;
    }

    public String getNameDe() {
        return nameDe;
    }

    public void setNameDe(String nameDe){
        this.nameDe = nameDe;
    }

    public String getNameIt() {
        return nameIt;
    }

    public void setNameIt(String nameIt){
        this.nameIt = nameIt;
    }

    public String getNameFr() {
        return nameFr;
    }

    public void setNameFr(String nameFr){
        this.nameFr = nameFr;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Stores the text unchanged and does not check that it parses as a number.
     */
    public void setLongitude(String longitude){
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude){
        this.latitude = latitude;
    }
}
