/*
 * Holds the common dialogs' layout ids in public static ints, which stay 0 until the app assigns
 * them; UQAlertDialogFragment inflates alert_dialog from here.
 */
package com.dorritor.global.common.dialog;

/**
 * The common dialogs' resources, set by the app's ResourceConfig.
 */
public class CommonDialogModule {

    /**
     * Layout ids of the common dialogs.
     */
    public static class ResourceConfig {
        public static int up_update_upp_system_dialog;
        public static int alert_dialog;
        public static int uq_dialog_fragment;
        public static int popup_menu;
    }
}
