/*
 * Receives push-service callbacks. When the device gets a registration id, the id is sent to the
 * game server through MPClient, and the server's reply, delivered to RegisterPushCompleted,
 * decides whether the device stays registered. Incoming messages become a status-bar notification
 * whose tap opens SplashActivity, and default texts fill any missing or empty field.
 */
package com.lanleria.mcardbase.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.main.SplashActivity;
import com.lanleria.mcardbase.multi.engine.MPClient;
import com.lanleria.mcardbase.multi.entity.RegisterPushResult;

public class BaseGCMIntentService
              extends GCMBaseIntentService
              implements MPClient.RegisterPushCompletedDelegate {

  private static final String TAG = "===GCMIntentService===";
  private static final int GAME_NOTIFICATION_ID = 1;

  /**
   * Kept as a field; a new client replaces it on every non-empty registration id.
   */
  private MPClient mp;
  
  public BaseGCMIntentService() { super("YOUR_GCM_SENDER_ID"); }

  @Override
  protected void onRegistered(Context ctx, String regId) {
      try {
        // Null or empty ids are ignored, so nothing is sent to the server and the
        // registered-on-server flag is left as it was.
        if (regId != null && regId.length() > 0) {
          mp = new MPClient();
          // The delegate is set before RegisterPush so that the completion result reaches this
          // service.
          mp.RegisterPushCompleted = this;
          mp.RegisterPush(regId);
        }
      } catch (Exception ex) { Log.e(TAG, "Error!", ex); }
  }

  @Override
  public void RegisterPushCompleted(RegisterPushResult result) {
    try {
      // Cancellation, an error or a non-OK result each undo the device registration; only a clean
      // OK sets the on-server flag that PushNotificationsHelper.isRegistered also requires.
      if (result.IsCancelled || result.HasError || !result.IsOk)
        GCMRegistrar.unregister(this);
      else
        GCMRegistrar.setRegisteredOnServer(this, true);
    }
    catch (Exception ex) { Log.e(TAG, "Error!", ex); }
  }

  @Override
  protected void onUnregistered(Context ctx, String regId) {
    // Clearing the on-server flag makes PushNotificationsHelper.isRegistered report false once the
    // push service drops the id.
    GCMRegistrar.setRegisteredOnServer(this, false);
  }

  @Override
  protected void onMessage(Context ctx, Intent intent) {
    String ticker = null;
    String msg = null;
    String title = null;
    
    try {
      // When the intent carries no extras, getExtras() returns null and this call throws; the
      // catch logs it and no notification is shown.
      if (intent.getExtras().containsKey("ticker"))
        ticker = intent.getStringExtra("ticker");
      
      if (intent.getExtras().containsKey("message"))
        msg = intent.getStringExtra("message");
      
      if (intent.getExtras().containsKey("title"))
        title = intent.getStringExtra("title");      
            
      // Each field falls back to a fixed text on its own. For example, a message with only a title
      // keeps that title and uses the default ticker and body.
      if (ticker == null || ticker.length() == 0)
        ticker = "New game created";
          
      if (title == null || title.length() == 0)
        title = "Summoner Call";
        
      if (msg == null || msg.length() == 0)
        msg = "New game created. Tap to open.";
      
      showNotification(ticker, title, msg);
    }
    catch (Exception ex) { 
      Log.e(TAG, "Error getting message.", ex); 
    }
  }

  @Override
  protected void onError(Context ctx, String errorId) {
	  Log.e(TAG, "Received error: " + errorId);
  }

  @Override
  protected boolean onRecoverableError(Context context, String errorId) {
    return super.onRecoverableError(context, errorId);
  }  

  /**
   * The Notification constructor and setLatestEventInfo are deprecated, hence the suppression.
   * FLAG_AUTO_CANCEL removes the notification on tap, and DEFAULT_ALL adds the default sound,
   * vibration and lights.
   */
  @SuppressWarnings("deprecation")
  private void showNotification(String ticker, String title, String msg) {
    NotificationManager mNotificationManager;
    mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = new Notification(R.drawable.ic_launcher, ticker, System.currentTimeMillis());
    notification.flags = Notification.FLAG_AUTO_CANCEL;
    notification.defaults = Notification.DEFAULT_ALL;

    Context context = getApplicationContext();
    Intent notificationIntent = new Intent(this, SplashActivity.class);
    notificationIntent.putExtra("navfrom", "push");
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // With request code 0 and FLAG_CANCEL_CURRENT, any earlier matching pending intent is
    // cancelled and replaced, so the tap carries the current extras.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);    

    notification.setLatestEventInfo(context, title, msg, pendingIntent);
    // A fixed id means each new message replaces the previous notification rather than stacking
    // beside it.
    mNotificationManager.notify(GAME_NOTIFICATION_ID, notification);
  }

}
