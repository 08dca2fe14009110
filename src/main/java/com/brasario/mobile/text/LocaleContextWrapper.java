/*
 * Builds a Context whose resources resolve against one given locale. wrap copies the locale into
 * the configuration read from the context's resources, creates a configuration context from it,
 * and returns that context inside a LocaleContextWrapper. On API 24 and later it also replaces the
 * process-wide default LocaleList, so later default-locale lookups elsewhere see the new locale
 * too.
 */
package com.brasario.mobile.text;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper{
    public LocaleContextWrapper(Context base) {
        super(base);
    }

    /**
     * Both branches set the single locale; the newer one also fills the locale list that API 24+
     * resources consult.
     */
    public static LocaleContextWrapper wrap(Context context, Locale newLocale) {
        Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(newLocale);
            LocaleList localeList = new LocaleList(newLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.setLocale(newLocale);
            context = context.createConfigurationContext(configuration);
        }
        return new LocaleContextWrapper(context);
    }
}
