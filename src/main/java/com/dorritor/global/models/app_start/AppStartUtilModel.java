package com.dorritor.global.models.app_start;

import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.global.StartModel;

/**
 * Gives the parts of the app that start from the start api's answer the shared StartModel.
 */
public class AppStartUtilModel extends ModelBase {

    private final StartModel startModel_;

    public AppStartUtilModel(StartModel startModel) {
        startModel_ = startModel;
    }

    public StartModel getStartModel() {
        return startModel_;
    }
}
