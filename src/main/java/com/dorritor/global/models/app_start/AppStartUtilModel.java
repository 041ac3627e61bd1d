/*
 * A ModelBase adding nothing: it keeps the defaults, so startRequest asks nothing and
 * handleMessage handles no message.
 */
package com.dorritor.global.models.app_start;

import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.global.StartModel;

/**
 * Registered by the app with the shared StartModel; nothing of this app asks it for anything.
 */
public class AppStartUtilModel extends ModelBase {

    public AppStartUtilModel(StartModel startModel) {
    }
}
