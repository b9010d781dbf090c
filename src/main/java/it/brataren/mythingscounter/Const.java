/*
 * Gathers fixed string keys in nested groups: fragment names, keys for saved instance state, an
 * export type key and purchase product ids. It also formats dates as day-month-year text. Nothing
 * here holds state that changes.
 */
package it.brataren.mythingscounter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Constants for global use
 */

class Const {

    /**
     * Each string names one screen of the app and serves as a storage key for it.
     */
    public static class Fragment {
        //Storage keys
        public static final String FRAGMENT_TODAY = "TODAY";
        public static final String FRAGMENT_COUNTERS = "COUNTERS";
        public static final String FRAGMENT_COUNTER_NEW = "COUNTER_NEW";
        public static final String FRAGMENT_COUNTER_EDIT = "COUNTER_EDIT";
        public static final String FRAGMENT_CATEGORIES = "CATEGORIES";
        public static final String FRAGMENT_CATEGORY_NEW = "CATEGORY_NEW";
        public static final String FRAGMENT_CATEGORY_EDIT = "CATEGORY_EDIT";
        public static final String FRAGMENT_EVENTS = "EVENTS";
        public static final String FRAGMENT_STATISTICS = "STATISTICS";
        public static final String FRAGMENT_SETTINGS = "SETTINGS";
    }

    /**
     * Keys under which the current screen, selected items, icon, unit step and date filters are
     * stored.
     */
    public static class InstanceState {

        //Storage keys for the instance state of the app
        public static final String CURRENT_FRAGMENT = "CURRENT_FRAGMENT";
        public static final String CURRENT_COUNTER_ITEM = "COUNTER_ITEM";
        public static final String CURRENT_CATEGORY_ITEM = "CATEGORY_ITEM";
        public static final String CURRENT_CATEGORY_ICON = "CATEGORY_ICON";
        public static final String CURRENT_UNIT_STEP = "UNIT_STEP";
        public static final String CURRENT_DATE_FILTER = "DATE_FILTER";
        public static final String CURRENT_DATE_FROM_FILTER = "DATE_FILTER_FROM";
        public static final String CURRENT_DATE_TO_FILTER = "DATE_FILTER_TO";

    }

    public static class ExportType {

        public static final String EXPORT_TYPE = "type";
    }

    public static class Purchase {

        //Product IDs
        public static final String EXPORT = "export";
        public static final String STATISTICS = "statistics";
        public static final String ADS = "ads";
        public static final String PURCHASE = "purchase";
        public static final String FULL = "full";
    }

    /**
     * The pattern gives a two-digit day, a two-digit month and a four-digit year, joined by
     * dashes. The default locale sets the digits used. A new formatter is made on each call, so no
     * formatter instance is shared between callers.
     */
    public static String getDateString(Date myDate){

        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        return formatter.format(myDate);
    }
}
