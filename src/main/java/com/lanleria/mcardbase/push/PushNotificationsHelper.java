/*
 * Static wrappers over GCMRegistrar. register runs the library's device and manifest checks, which
 * throw when the device or manifest is unsuitable, before requesting an id. isRegistered needs
 * both a local id and the server flag, and unregister drops both.
 */
package com.lanleria.mcardbase.push;

import android.app.Activity;
import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

public class PushNotificationsHelper extends Activity {

  public static void register(Context ctx) {
   	GCMRegistrar.checkDevice(ctx);
   	GCMRegistrar.checkManifest(ctx);
    GCMRegistrar.register(ctx, "YOUR_GCM_SENDER_ID");  	
  }

  public static boolean isRegistered(Context ctx) {
    return GCMRegistrar.isRegistered(ctx) && 
    		   GCMRegistrar.isRegisteredOnServer(ctx);
  }
  
  public static void unregister(Context ctx) {
    GCMRegistrar.unregister(ctx);
  	GCMRegistrar.setRegisteredOnServer(ctx, false);    
  }  

}
