/*
 * Shared string constants; the fields are static but not final, so any code can reassign them and
 * every reader then sees the new value.
 */
package com.calvofen.screen.core;

public class PrefKeys {
	public static String firstOpenedKey = "FIRST_OPENED_KEY";
	public static String firstDisplayPermissionKey = "FIRST_DISPLAY_PERMISSION_KEY";

	public static String actionOnFlash = "ACTION_ON_FLASH";
	public static String actionOffFlash = "ACTION_OFF_FLASH";
	public static String actionCallTheme = "ACTION_CALL_THEME";
	public static String callFlag = "CALL_FLAG";
}
