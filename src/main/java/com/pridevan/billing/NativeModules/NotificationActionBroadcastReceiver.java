/*
 * Handles the action buttons of the two alerts posted by BackgroundNotificationModule: each action
 * cancels its alert by the same fixed id, 1000 or 1001, and opens a settings screen for this
 * package with a toast saying what to change. Any exception, including one from an intent without
 * an action, is logged and swallowed.
 */
package com.pridevan.billing.NativeModules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.pridevan.billing.R;

import java.lang.reflect.Field;

public class NotificationActionBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      String action = intent.getAction();
      if (action.equals("APP_OVERLAY")) {
        NotificationManagerCompat.from(context).cancel(1000);
        Class<?> Settings = Settings.class;
        // The action string is read from the Settings constant through reflection; the package:
        // data opens this app's own entry rather than the full list.
        Field ACTION_MANAGE_OVERLAY_PERMISSION = Settings.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
        Intent overlayPermissionIntent = new Intent(ACTION_MANAGE_OVERLAY_PERMISSION.get(null).toString());
        overlayPermissionIntent.setData(Uri.parse("package:" + context.getPackageName()));
        overlayPermissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(overlayPermissionIntent);
        Toast.makeText(context, context.getString(R.string.overlay_permission_message),
                Toast.LENGTH_LONG)
                .show();
      } else if (action.equals("BATTERY_OPTIMIZATION")) {
        NotificationManagerCompat.from(context).cancel(1001);
        // The app details screen opens only from Android M on, after a toast naming the battery
        // setting to pick.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
          Toast.makeText(context, "Battery Saver -> No restrictions",
                  Toast.LENGTH_LONG)
                  .show();
          Intent appDetailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          appDetailsIntent.setData(Uri.parse("package:" + context.getPackageName()));
          appDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(appDetailsIntent);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
