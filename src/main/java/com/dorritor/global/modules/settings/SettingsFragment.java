/*
 * Builds the settings screen from its layout: four rows open pages whose titles and addresses come
 * from the start model, one row runs the module's support listener, and two text views show the
 * user id and the app version. The layout's root tag is read during view creation and applied as
 * the navigation title in onResume, which runs after the view exists.
 */
package com.dorritor.global.modules.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.story.StoryManager;

/**
 * The settings screen: the help and legal pages of the start answer, the user id, the app version
 * and the support mail. Its layout's root tag is the screen title.
 */
public class SettingsFragment extends UQFragment {

    /**
     * Held between onCustomCreateView and onResume; null until the view is created.
     */
    private String title_;

    public static SettingsFragment newInstance(FragmentFactory factory) {
        return factory.createFragment(SettingsFragment.class, new Bundle());
    }

    @Override
    protected void writeActionLog() {
        super.writeActionLog();
        // Logs the settings path in addition to whatever the base class logs.
        AnalyticsManager.ALOG("/settings/", null, getTransitionContext());
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(SettingsModule.ResourceConfig.settings_fragment, container, false);
        title_ = (String) view.getTag();

        // The model is captured once, but each click calls getResult anew, so the pages follow the
        // start answer current at tap time rather than the one present when the screen was built.
        final StartModel startModel = ModelManager.getInstance().get(ModelKey.START);
        view.findViewById(R.id.settings_app_usage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Start start = startModel.getResult();
                StoryManager.getInstance().openPushWindow(start.getAppUseTitle(), start.getAppUseUrl());
            }
        });
        view.findViewById(R.id.settings_qa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Start start = startModel.getResult();
                StoryManager.getInstance().openPushWindow(start.getQaTitle(), start.getQaUrl());
            }
        });
        view.findViewById(R.id.settings_eula).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Start start = startModel.getResult();
                StoryManager.getInstance().openPushWindow(start.getConditionsTitle(), start.getConditionsUrl());
            }
        });
        view.findViewById(R.id.settings_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Start start = startModel.getResult();
                StoryManager.getInstance().openPushWindow(start.getPrivacyPolicyTitle(), start.getPrivacyPolicyUrl());
            }
        });

        // The listener is whatever SettingsModule.supportButtonClicked holds when the view is
        // created; assigning the field later does not change a screen already built.
        view.findViewById(R.id.settings_contact_us).setOnClickListener(SettingsModule.supportButtonClicked);

        TextView userId = (TextView) view.findViewById(R.id.settings_user_id);
        userId.setText(ModelManager.getInstance().getUserPreferences().getDisplayUserId());

        TextView appVersion = (TextView) view.findViewById(R.id.settings_app_version);
        try {
            // If the package lookup throws, the stack trace is printed and the version text keeps
            // whatever the layout defines.
            appVersion.setText(GlobalConfig.getAppliVersionForUser(inflater.getContext()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title comes back when returning to this screen from a pushed
        // page.
        setNavigationTitle(title_);
    }
}
