/*
 * Static resource ids read by the location dialogs; every field starts at 0 and must be assigned
 * by the app before a dialog that uses it is built.
 */
package com.dorritor.global.common.reversegeocoding;

/**
 * Resources of the location dialogs (the GPS warning), set by the app's ResourceConfig.
 */
public class ReverseGeoCodingModule {

    public static class ResourceConfig {
        public static int gps_progress_dialog = 0;
        public static int Theme_CustomProgressDialog = 0;
        public static int gps_error_dialog_title = 0;
        public static int gps_error_dialog_description = 0;
        public static int gps_make_it_clear = 0;
    }
}
