/*
 * Guides the user through granting runtime permissions, in a mode chosen by a PermissionType
 * ordinal that start puts in the intent. The guide modes show one fragment; the direct request
 * mode adds none and asks the system at once, finishing if nothing is missing. When the system tip
 * fragment reports OK, it is removed and the missing permissions are requested. After a non-empty
 * result, a guide-mode screen adds the settings guide if PermissionUtils still says it is needed
 * and otherwise finishes; a direct-request screen just finishes.
 */
package com.calvofen.screen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.calvofen.screen.analytics.Analytics;
import com.calvofen.screen.core.ColorLog;
import com.calvofen.screen.core.PermissionUtils;
import com.calvofen.screen.theme.flash.call.R;
import com.calvofen.screen.permission.guide.PermissionGuideExternalFragment;
import com.calvofen.screen.permission.guide.PermissionGuideSettingFragment;
import com.calvofen.screen.permission.guide.PermissionGuideSystemFragment;

/**
 * 权限申请引导页面，第一次申请权限先走这里。如果申请失败，需要根据需要申请修改系统设置
 *
 */
public class PermissionGuideActivity extends AppCompatActivity implements PermissionGuideSystemFragment.SystemTipListener {
    /**
     * Ordinal of the PermissionType this screen was started with; onRequestPermissionsResult reads
     * it to choose between finishing and showing the settings guide.
     */
    private int permissionType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_guide_layout);
        Analytics.trackScreen("PermissionGuideActivity");
        // A missing extra falls back to the system tip mode.
        int type = getIntent().getIntExtra("PERMISSION_TYPE", PermissionType.PERMISSION_TYPE_SYS_TIP.ordinal());
        this.permissionType = type;
        // A direct system request adds no fragment and asks for permissions right away; a
        // recreated screen gets its fragment back from the saved state.
        if (type != PermissionType.PERMISON_TYPE_SYSTEM_REQUEST.ordinal()) {
            if (savedInstanceState != null) {
                return;
            }
            Fragment fragment = createFragment(type);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.permission_guide_container, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            if (PermissionUtils.hasMissingPermissions(this)) {
                PermissionUtils.requestMissingPermissions(this);
            } else {
                finish();
            }
        }
    }

    /**
     * Maps a type ordinal to its fragment; SYS_TIP and any unmatched value get the system tip
     * fragment, and only the external and setting guides log a view event.
     */
    private Fragment createFragment(int type) {
        Fragment fragment;
        if (type == PermissionType.PERMISSION_TYPE_EXTERNAL_GUIDE.ordinal()) {
            fragment = new PermissionGuideExternalFragment();
            Analytics.trackEvent("CATEGORY_PERMISSION", "ACTION_VIEW", "EXTERNAL_PERMISSION_FRAGMENT");
        } else if (type == PermissionType.PERMISSION_TYPE_SETTING_GUIDE.ordinal()) {
            fragment = new PermissionGuideSettingFragment();
            Analytics.trackEvent("CATEGORY_PERMISSION", "ACTION_VIEW", "SETTING_PERMISSION_FRAGMENT");
        } else {
            fragment = new PermissionGuideSystemFragment();
        }
        return fragment;
    }

    /**
     * NEW_TASK lets callers start this from a non-Activity context. The type travels as its
     * ordinal, so this method and onCreate rely on the same constant order.
     */
    public static void start(Context context, PermissionType permissionType) {
        Intent starter = new Intent(context, PermissionGuideActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.putExtra("PERMISSION_TYPE", permissionType.ordinal());
        context.startActivity(starter);
    }

    @Override
    public void onOkClicked(PermissionGuideSystemFragment fragment) {
        // The removal goes on the back stack, so pressing back afterwards brings the tip fragment
        // back.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        PermissionUtils.requestMissingPermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only results for request code 1111 are handled; other codes are ignored.
        if (requestCode == 1111) {
            ColorLog.debug("length:" + permissions.length);
            // An empty array means the request was interrupted, so the screen stays open and
            // nothing is tracked.
            if (permissions.length > 0) {
                if (permissionType != PermissionType.PERMISON_TYPE_SYSTEM_REQUEST.ordinal()) {
                    if (PermissionUtils.needsPermissionGuide(this)) {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(R.id.permission_guide_container, createFragment(PermissionType.PERMISSION_TYPE_SETTING_GUIDE.ordinal()));
                        transaction.commitAllowingStateLoss();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
            // grantResults is parallel to permissions; each granted entry logs one analytics event
            // carrying the permission name.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Analytics.trackEvent("CATEGORY_THEME", "ACTION_PERMISSION_GRANTED", permissions[i]);
                }
            }
        }
    }

    /**
     * Values are passed between screens as ordinals, so reordering these constants changes what
     * each stored number means.
     */
    public enum PermissionType {
        //系统引导
        PERMISSION_TYPE_SYS_TIP,
        //第三方权限引导界面
        PERMISSION_TYPE_EXTERNAL_GUIDE,
        //系统授权引导页面
        PERMISSION_TYPE_SETTING_GUIDE,
        //直接申请系统权限
        PERMISON_TYPE_SYSTEM_REQUEST
    }
}
