package com.brasario.mobile.model;

import com.brasario.mobile.Activity.BaseActivity;

public class LocalizedText {
    public String titleEn, titleHr, titleIt, titleFr, titleDe, titleFallback;
    public String subtitleEn, subtitleHr, subtitleIt, subtitleFr, subtitleDe;

    public String getTitle() {
        // The language code is compared with equals, so BaseActivity.language must not be null
        // here. Both "gr" and "de" select the German text, and any other code falls back to
        // English.
        if (BaseActivity.language.equals("en")) {
            return titleEn;
        } else if (BaseActivity.language.equals("hr")) {
            return titleHr;
        } else if (BaseActivity.language.equals("it")) {
            return titleIt;
        } else if (BaseActivity.language.equals("fr")) {
            return titleFr;
        } else if (BaseActivity.language.equals("gr") || BaseActivity.language.equals("de")) {
            return titleDe;
        }
        return titleEn;
    }

    /**
     * Follows the same language mapping as getTitle: "gr" and "de" pick German, and unknown codes
     * fall back to English.
     */
    public String getSubtitle() {
        if (BaseActivity.language.equals("en")) {
            return subtitleEn;
        } else if (BaseActivity.language.equals("hr")) {
            return subtitleHr;
        } else if (BaseActivity.language.equals("it")) {
            return subtitleIt;
        } else if (BaseActivity.language.equals("fr")) {
            return subtitleFr;
        } else if (BaseActivity.language.equals("gr") || BaseActivity.language.equals("de")) {
            return subtitleDe;
        }
        return subtitleEn;
    }

    /**
     * Matching is case-sensitive on the query side, since only the titles are lowercased. Callers
     * must pass a lowercase query, and all five titles must be non-null or this throws.
     */
    public boolean matches(String query) {
        return titleEn.toLowerCase().contains(query)
                || titleDe.toLowerCase().contains(query)
                || titleFr.toLowerCase().contains(query)
                || titleIt.toLowerCase().contains(query)
                || titleHr.toLowerCase().contains(query);
    }
}
