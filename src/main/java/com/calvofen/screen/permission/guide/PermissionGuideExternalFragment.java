/*
 * Shows a guide screen whose two buttons both finish the hosting activity: close just leaves,
 * while set first calls PermissionUtils.openGuideIfMissing, which opens whichever special-access
 * settings screen is still missing for this platform version. Screen creation and each click are
 * reported to Analytics.
 */
package com.calvofen.screen.permission.guide;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvofen.screen.analytics.Analytics;
import com.calvofen.screen.core.PermissionUtils;
import com.calvofen.screen.theme.flash.call.R;

public class PermissionGuideExternalFragment extends Fragment {

    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackScreen("PermissionGuideExternalFragment");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so no container layout params are applied; the passed
        // inflater is not used.
        rootView = View.inflate(getActivity(), R.layout.permission_guide_call_layout, null);

        rootView.findViewById(R.id.close_btn_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("CATEGORY_PERMISSION", "ACTION_CLICK", "CLOSE_EXTERNAL_GUIDE");
                getActivity().finish();
            }
        });

        rootView.findViewById(R.id.set_permission_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before finish, while the activity is still live and can serve as the
                // context for starting the settings screen.
                PermissionUtils.openGuideIfMissing(getActivity());

                Analytics.trackEvent("CATEGORY_PERMISSION", "ACTION_CLICK", "SET_EXTERNAL_GUIDE");
                getActivity().finish();
            }
        });

        return rootView;
    }
}
