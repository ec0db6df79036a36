/*
 * Shows two buttons, one for overlay access and one for notification-listener access, each opening
 * the matching settings screen. A button is drawn selected with empty text once its access is
 * granted or not needed on this platform version, and shows the prompt title otherwise. The states
 * are computed when the view is created and again in onResume, so returning from a settings screen
 * updates them. The close button finishes the host activity.
 */
package com.calvofen.screen.permission.guide;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvofen.screen.analytics.Analytics;
import com.calvofen.screen.core.PermissionUtils;
import com.calvofen.screen.theme.flash.call.R;

public class PermissionGuideSettingFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    /**
     * Assigned in onCreateView; refreshButtonStates dereferences both buttons, so it must not run
     * before they are set.
     */
    private TextView callButton;
    private TextView screenButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackScreen("PermissionGuideSettingFragment");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.permission_guide_inner_layout, null);

        screenButton = rootView.findViewById(R.id.set_screen_btn);
        callButton = rootView.findViewById(R.id.set_call_btn);

        rootView.findViewById(R.id.close_btn_id).setOnClickListener(this);
        screenButton.setOnClickListener(this);
        callButton.setOnClickListener(this);

        // Sets the initial states before the first onResume, which recomputes them.
        refreshButtonStates();

        return rootView;
    }

    /**
     * Coming back from a system settings screen resumes the fragment, so a grant made there shows
     * up here.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshButtonStates();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn_id:
                Analytics.trackEvent("CATEGORY_PERMISSION", "ACTION_CLICK", "CLOSE_PERMISSION_GUIDE");
                getActivity().finish();
                break;

            case R.id.set_screen_btn:
                Analytics.trackEvent("CATEGORY_PERMISSION", "ACTION_CLICK", "SET_OVERLAY");
                // Opens nothing if overlay access is already granted, since openOverlaySettings
                // checks first.
                PermissionUtils.openOverlaySettings(getActivity());
                break;
            case R.id.set_call_btn:
                Analytics.trackEvent("CATEGORY_PERMISSION", "ACTION_CLICK", "SET_NOTIFICATION");
                // On O and later this call does nothing, matching the call button always being
                // shown selected there.
                PermissionUtils.openNotificationGuide(getActivity());
                break;
        }
    }

    /**
     * Below M overlays need no grant, so the screen button is always done; from O on the call
     * button is always done, since the listener step is skipped there. Only M through N checks
     * both.
     */
    private void refreshButtonStates() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            screenButton.setSelected(true);
            screenButton.setText("");

            if (PermissionUtils.hasNotificationAccess(getActivity())) {
                callButton.setSelected(true);
                callButton.setText("");
            } else {
                callButton.setSelected(false);
                callButton.setText(R.string.permission_guide_btn_title);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            if (PermissionUtils.hasOverlayPermission(getActivity())) {
                screenButton.setSelected(true);
                screenButton.setText("");
            } else {
                screenButton.setSelected(false);
                screenButton.setText(R.string.permission_guide_btn_title);
            }

            if (PermissionUtils.hasNotificationAccess(getActivity())) {
                callButton.setSelected(true);
                callButton.setText("");
            } else {
                callButton.setSelected(false);
                callButton.setText(R.string.permission_guide_btn_title);
            }
        } else {
            callButton.setSelected(true);
            callButton.setText("");

            if (PermissionUtils.hasOverlayPermission(getActivity())) {
                screenButton.setSelected(true);
                screenButton.setText("");
            } else {
                screenButton.setSelected(false);
                screenButton.setText(R.string.permission_guide_btn_title);
            }
        }
    }
}
