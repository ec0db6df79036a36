/*
 * Shows a tip with one OK button that requests the runtime permissions still missing, then
 * notifies the host activity through SystemTipListener if it implements that interface. Screen
 * creation is reported to Analytics.
 */
package com.calvofen.screen.permission.guide;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvofen.screen.core.PermissionUtils;
import com.calvofen.screen.analytics.Analytics;
import com.calvofen.screen.theme.flash.call.R;

public class PermissionGuideSystemFragment extends Fragment {

    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackScreen("PermissionGuideSystemFragment");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.permission_guide_systemt_tip_layout, null);

        rootView.findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is null once the fragment is detached, so a late click does nothing.
                if (getActivity() != null) {
                    // Permission results go to the activity's onRequestPermissionsResult with code
                    // 1111, not to this fragment.
                    PermissionUtils.requestMissingPermissions(getActivity());
                    // Works like an instanceof test; a host that doesn't implement the interface
                    // still gets the request but no callback.
                    if (SystemTipListener.class.isAssignableFrom(getActivity().getClass())) {
                        ((SystemTipListener) getActivity()).onOkClicked(PermissionGuideSystemFragment.this);
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * The host receives the fragment itself so it can tell which instance was confirmed.
     */
    public interface SystemTipListener {
        void onOkClicked(PermissionGuideSystemFragment fragment);
    }
}
