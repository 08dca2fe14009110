/*
 * Holds one place's name and country in five languages and picks which pair to show from the
 * global BaseActivity.language. A name-matching check covers all five names. The getters read the
 * language on every call, so switching it changes their result without rebuilding the object.
 */
package com.brasario.mobile.model;

import com.brasario.mobile.Activity.BaseActivity;

public class LocalizedText {
    public String nameEn, nameHr, nameIt, nameFr, nameDe, titleFallback;
    public String countryEn, countryHr, countryIt, countryFr, countryDe;
    public String hasChildren;

    /**
     * The codes "gr" and "de" both choose the German field. Any other code, such as "es", falls
     * back to English.
     */
    public String getTitle() {
        if (BaseActivity.language.equals("en")) {
            return nameEn;
        } else if (BaseActivity.language.equals("hr")) {
            return nameHr;
        } else if (BaseActivity.language.equals("it")) {
            return nameIt;
        } else if (BaseActivity.language.equals("fr")) {
            return nameFr;
        } else if (BaseActivity.language.equals("gr") || BaseActivity.language.equals("de")) {
            return nameDe;
        }
        return nameEn;
    }

    public String getSubtitle() {
        if (BaseActivity.language.equals("en")) {
            return countryEn;
        } else if (BaseActivity.language.equals("hr")) {
            return countryHr;
        } else if (BaseActivity.language.equals("it")) {
            return countryIt;
        } else if (BaseActivity.language.equals("fr")) {
            return countryFr;
        } else if (BaseActivity.language.equals("gr") || BaseActivity.language.equals("de")) {
            return countryDe;
        }
        return countryEn;
    }

    /**
     * Each name is lowercased but the query is not, so the caller must lowercase it: "zag" matches
     * "Zagreb", but "Zag" never does. A match in any one of the five names is enough.
     */
    public boolean matches(String query) {
        return nameEn.toLowerCase().contains(query)
                || nameDe.toLowerCase().contains(query)
                || nameFr.toLowerCase().contains(query)
                || nameIt.toLowerCase().contains(query)
                || nameHr.toLowerCase().contains(query);
    }
}
