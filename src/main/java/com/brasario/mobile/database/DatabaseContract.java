/*
 * Names of columns in the StationData table that StationDbHelper builds; its CREATE statement
 * splices these constants in, so renaming one renames the column.
 */
package com.brasario.mobile.database;

import android.provider.BaseColumns;

public final class DatabaseContract {

    public static abstract class StationColumns implements BaseColumns {
        public static final String NONE = null;
        public static String STREET_NUMBER = "street_number";
        public static String POSTAL_CODE = "postal_code";
        public static String STOPS_COUNT = "stops_count";
        public static String TERMINAL_COUNT = "terminal_count";
        public static String HAS_CHILDREN = "has_children";
        public static String IS_MAIN_HUB = "is_main_hub";
        public static String CITY_SIZE = "city_size";
    }


}
