package com.lanleria.mcardbase.common;

import com.lanleria.mcardbase.domain.GameSettings;

/**
 * Process-wide static state shared by every screen. There is no synchronization.
 */
public class MCContext 
{
    public static String packageName = "com.lanleria.mcardbase";
    public static boolean isPaidAppVersion = false;
    public static String bugSenseApikey = "YOUR_BUGSENSE_API_KEY";
    
    // the manifest's versionName, filled by BaseActivity.onCreate: appVersion is shown on the main
    // menu, appVersionNumber is sent to the multiplayer server
    public static String appVersion;
    public static String appVersionNumber;
    
    public static boolean isOnLine;
    public static GameSettings settings;
}
