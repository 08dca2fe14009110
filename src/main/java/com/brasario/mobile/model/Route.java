/*
 * Route from a search result, mapped from JSON: status and flags as strings, stations, passenger
 * groups, companies, price and discount tables, bus changes, icons and redirect data. Getters hand
 * back the raw fields, so any missing key reads as null. getRouteType derives the route kind from
 * the IsAPI flag, and the nested RouteIcon and DiscountInfo hold per-icon localized names and
 * per-discount periods with weekday flags.
 */
package com.brasario.mobile.model;

import com.brasario.mobile.Activity.BaseActivity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class Route {
    @SerializedName("status")
    String status;

    public String getStatus() {
        return status;
    }

    public HashMap<String, HashMap<String, String>> getPreparedPricesWithFees() {
        return preparedPricesWithFees;
    }

    public String getIsApi() {
        return isApi;
    }

    /**
     * "0" for a partner (API) route, whose two stations carry the times; "1" for the carrier's own
     * routes, whose times are looked up by the chosen station ids.
     */
    public String getRouteType() {
        // Only the exact string "1" maps to "0"; "0", null or any other value maps to "1". Calling
        // equals on the literal keeps a null flag from throwing.
        return "1".equals(isApi) ? "0" : "1";
    }

    public HashMap<String, HashMap<String, String>> getDiscountsApplied() {
        return discountsApplied;
    }

    public ArrayList<Object> getBusChange() {
        return busChange;
    }

    public ArrayList<RouteIcon> getRouteIcons() {
        return routeIcons;
    }

    public HashMap<String, DiscountInfo> getDiscounts() {
        return discounts;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getHasRedirectLink() {
        return hasRedirectLink;
    }
    /**
     * Raw flag from the "IsAPI" key; getRouteType turns it into the route kind.
     */
    @SerializedName("IsAPI")
    String isApi;

    @SerializedName("hasRedirectLink")
    String hasRedirectLink;
    @SerializedName("redirectUrl")
    String redirectUrl;
    @SerializedName("Stations")
    ArrayList<Station> stations;

    public ArrayList<Station> getStations() {
        return stations;
    }

    public ArrayList<PassengerGroup> getPassengerGroups() {
        return passengerGroups;
    }

    public ArrayList<Company> getCompanies() {
        return companies;
    }

    @SerializedName("PassengerGroups")
    public ArrayList<PassengerGroup> passengerGroups;

    @SerializedName("Companies")
    public ArrayList<Company> companies;


    /**
     * Nested string maps exactly as the JSON nests them; this fee-less table has no getter and is
     * read through the public field.
     */
    @SerializedName("PreparedPrices")
    public HashMap<String, HashMap<String, String>> preparedPrices;

    @SerializedName("PreparedPricesWithFees")
    public HashMap<String, HashMap<String, String>> preparedPricesWithFees;

    @SerializedName("id")
    public String routeId;

    public String getRouteId() {
        return routeId;
    }

    public String getMainCompanyId() {
        return mainCompanyId;
    }

    public String getHasETicket() {
        return hasETicket;
    }

    @SerializedName("main_company_id")
    public String mainCompanyId;

    @SerializedName("hasETicket")
    public String hasETicket;


    /**
     * No getter; read through the public field as a raw string.
     */
    @SerializedName("ticketsSoldOut")
    public String ticketsSoldOut;

    @SerializedName("totalAllotmentLeft")
    public String totalAllotmentLeft;

    public String getTotalAllotmentLeft() {
        return totalAllotmentLeft;
    }

    /**
     * Keyed by the JSON object's property names; each value becomes a DiscountInfo.
     */
    @SerializedName("Discounts")
    HashMap<String, DiscountInfo> discounts;

    @SerializedName("DiscountsApplied")
    HashMap<String, HashMap<String, String>> discountsApplied;

    /**
     * Element type Object, so Gson yields generic values: LinkedTreeMap for objects, Double for
     * numbers, String for text.
     */
    @SerializedName("busChange")
    ArrayList<Object> busChange;

    @SerializedName("RouteIcons")
    public ArrayList<RouteIcon> routeIcons;

    @SerializedName("providerID")
    String providerId;

    /**
     * Icon entry whose getters return raw fields, possibly null.
     */
    public class RouteIcon {
        public String getIconId() {
            return iconId;
        }

        public String getName() {
            return name;
        }

        public String getNameHr() {
            return nameHr;
        }

        public String getNameDe() {
            return nameDe;
        }

        public String getNameIt() {
            return nameIt;
        }

        public String getNameFr() {
            return nameFr;
        }

        @SerializedName("icon_id")
        String iconId;

        @SerializedName("Name")
        String name;

        @SerializedName("NameHR")
        String nameHr;

        @SerializedName("NameDE")
        String nameDe;

        @SerializedName("NameIT")
        String nameIt;

        @SerializedName("NameFR")
        String nameFr;

        /**
         * Same mapping as PassengerGroup's: "gr" and "de" give NameDE, unlisted codes give Name.
         * Unlike PassengerGroup the getters return raw fields, so a missing translation yields
         * null.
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
    }

    /**
     * Discount rule with a passenger group, amount, day count, period bounds, return flag and
     * op_mon to op_sun weekday flags, all raw strings left for callers to parse.
     */
    public class DiscountInfo {


        @SerializedName("number_of_days")
        public String numberOfDays;

        @SerializedName("passenger_group_id")
        public String passengerGroupId;

        @SerializedName("route_discount_amount")
        public String routeDiscountAmount;

        @SerializedName("ticket_type_return")
        public String ticketTypeReturn;

        @SerializedName("period_start_date")
        public String periodStartDate;

        @SerializedName("period_end_date")
        public String periodEndDate;

        @SerializedName("op_mon")
        public String operatesMonday;

        @SerializedName("op_tue")
        public String operatesTuesday;
        @SerializedName("op_wed")
        public String operatesWednesday;
        @SerializedName("op_thu")
        public String operatesThursday;
        @SerializedName("op_fri")
        public String operatesFriday;
        @SerializedName("op_sat")
        public String operatesSaturday;
        @SerializedName("op_sun")
        public String operatesSunday;

        @SerializedName("soldOutForDate")
        public String soldOutForDate;

    }

}
