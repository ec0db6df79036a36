/*
 * Runs startup: asks the application to initialize its unlock ad, then switches the smart locker
 * on or off from RemoteConfig's flash code.
 */
package com.calvofen.screen.startup;

import com.calvofen.screen.CallApplication;
import com.xyz.smartlocker.api.SmartLockerHelper;

public class StartupController {

    public static void runStartup() {
        reportStartup();
        applyServiceState();
    }

    private static void reportStartup() {
        CallApplication app = CallApplication.getInstance();

        app.initUnlockAd();

    }

    // The remote flash code decides whether the smart locker is switched on or off
    private static void applyServiceState() {
        // flashCode 1 enables the locker and passes the version check, -1 disables it, and any
        // other value leaves it as it is.
        if(RemoteConfig.getFlashCode()==1){
            SmartLockerHelper.enable(CallApplication.getInstance());
            SmartLockerHelper.setVersionListed(RemoteConfig.isVersionListed());
        }else if(RemoteConfig.getFlashCode()==-1){
            SmartLockerHelper.disable(CallApplication.getInstance());
        }
    }
}
