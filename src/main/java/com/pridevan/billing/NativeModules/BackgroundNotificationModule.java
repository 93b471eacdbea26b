/*
 * Lets JavaScript ring a looping ringtone and float a card over other apps when an order arrives
 * or is cancelled. init starts the sound, parses the order JSON and either creates the overlay
 * window or refreshes the one already shown; updateUI fills the card and wires its buttons. Accept
 * opens MainActivity and either calls back into JS or leaves the tap details for
 * getNotificationData to hand over once. Both buttons end in stopService, which stops the sound
 * and removes the window. Other methods post notifications asking for overlay permission or a
 * battery optimization exemption, handled by NotificationActionBroadcastReceiver.
 */
package com.pridevan.billing.NativeModules;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.pridevan.billing.MainActivity;
import com.pridevan.billing.R;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundNotificationModule extends ReactContextBaseJavaModule {
  private final ReactApplicationContext reactContext;
  private WindowManager mWindowManager;
  /**
   * Root of the overlay card; null means no window is attached, which init uses to choose between
   * creating and refreshing, and stopService restores after removal.
   */
  private View mBackgroundNotificationView;
  private ImageView mPlacedIcon = null;
  private ImageView mCancelIcon = null;
  private TextView mMessage = null;
  private TextView mDescription = null;
  private Button mDecline = null;
  private Button mAccept = null;
  JSONObject orderData;
  /**
   * Non-null while a ringtone is held; playAudio starts no other sound until stopAudioIfPlaying
   * clears it, so repeated init calls never layer sounds.
   */
  Ringtone ringtone;
  /**
   * Tap details waiting for JavaScript, filled by Accept when the app had no task and emptied by
   * getNotificationData.
   */
  JSONObject notificationData = new JSONObject();

  public BackgroundNotificationModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  /**
   * Sound starts before parsing, so an invalid payload still rings but shows nothing; from Android
   * M on, playback happens only when read access to external storage is granted.
   */
  @ReactMethod
  public void init(String audio, String data, final Callback callback) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      if (reactContext.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        playAudio(audio);
      }
    } else {
      playAudio(audio);
    }
    try {
      orderData = new JSONObject(data);
      // A card already on screen is reused, so a second order only changes its texts and
      // listeners.
      if (mBackgroundNotificationView != null) {
        updateUI(orderData, callback);
      } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        if (Settings.canDrawOverlays(this.reactContext)) {
          LayoutInflater inflater = LayoutInflater.from(this.reactContext);
          mBackgroundNotificationView = inflater.inflate(R.layout.layout_notification, null);

          // Android O and later accept only TYPE_APPLICATION_OVERLAY for app overlays; older
          // versions use TYPE_PHONE.
          int mLayoutType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
          // Wrap-content size centred on screen; FLAG_NOT_FOCUSABLE keeps key focus with the app
          // underneath while the card's buttons still receive taps, and TRANSLUCENT allows
          // transparent areas in the layout.
          WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(
                  WindowManager.LayoutParams.WRAP_CONTENT,
                  WindowManager.LayoutParams.WRAP_CONTENT,
                  mLayoutType,
                  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                  PixelFormat.TRANSLUCENT);
          mLayoutParams.gravity = Gravity.CENTER;

          mWindowManager = (WindowManager) this.reactContext.getSystemService(Context.WINDOW_SERVICE);

          mWindowManager.addView(mBackgroundNotificationView, mLayoutParams);

          // Child views are looked up only here, after inflation; updateUI relies on them, so it
          // runs only on a view created by this block or kept from an earlier call.
          mPlacedIcon = mBackgroundNotificationView.findViewById(R.id.iv_placed_icon);
          mCancelIcon = mBackgroundNotificationView.findViewById(R.id.iv_cancel_icon);
          mMessage = mBackgroundNotificationView.findViewById(R.id.tv_message);
          mDescription = mBackgroundNotificationView.findViewById(R.id.tv_description);
          mDecline = mBackgroundNotificationView.findViewById(R.id.btn_decline);
          mAccept = mBackgroundNotificationView.findViewById(R.id.btn_accept);

          updateUI(orderData, callback);
        }
      }
    } catch (JSONException e1) {
      e1.printStackTrace();
    }
  }

  /**
   * Picks the cancelled or new-order look from the state field, then replaces both click listeners
   * so they use this payload and callback. A missing state, or a cancelled payload without channel
   * or channel_id, throws before the listeners are set; the error is only logged, leaving a new
   * card with no button actions.
   */
  private void updateUI(JSONObject data, final Callback callback) {
    try {
      if (data.getString("state").equals("cancelled")) {
        // The channel pos_store shows a fixed app name; any other channel has underscores turned
        // into spaces, so online_store reads online store.
        mMessage.setText(reactContext.getResources().getString(R.string.oh_no_channel_order_has_been_cancelled, data.getString("channel").equals("pos_store") ? "Tillora" : data.getString("channel").replace("_", " ")));
        mDescription.setText(reactContext.getResources().getString(R.string.order_orderid_has_been_cancelled_by_the_customer, data.getString("channel_id")));
        mDescription.setVisibility(View.VISIBLE);
        mAccept.setText(reactContext.getResources().getString(R.string.reviewOrder));
        mPlacedIcon.setVisibility(View.GONE);
        mCancelIcon.setVisibility(View.VISIBLE);
      } else {
        mMessage.setText(reactContext.getResources().getString(R.string.yay_you_ve_got_new_order));
        mDescription.setVisibility(View.GONE);
        mAccept.setText(reactContext.getResources().getString(R.string.take_action));
        mPlacedIcon.setVisibility(View.VISIBLE);
        mCancelIcon.setVisibility(View.GONE);
      }

      mDecline.setOnClickListener(null);
      mAccept.setOnClickListener(null);

      mDecline.setOnClickListener(v -> stopService());
      mAccept.setOnClickListener(v -> {
        // With no task of this app running, the tap is recorded for JavaScript to fetch after
        // launch; the order payload is kept only for cancelled orders and removed otherwise, so a
        // cancelled order from an earlier tap is not carried over.
        if (!isApplicationRunning(reactContext)) {
          try {
            notificationData.put("type", "ORDERS");
            if (data.getString("state").equals("cancelled")) {
              notificationData.put("data", data);
            } else {
              notificationData.remove("data");
            }
          } catch (JSONException e1) {
            e1.printStackTrace();
          }
        }
        Intent intent = new Intent(reactContext, MainActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP with
        // SINGLE_TOP brings an existing MainActivity forward instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int mPendingIntentFlag;
        // Android S and later require an explicit mutability flag on a PendingIntent; this one is
        // never altered, so it is immutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          mPendingIntentFlag = PendingIntent.FLAG_IMMUTABLE;
        } else {
          mPendingIntentFlag = 0;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(reactContext, 0, intent, mPendingIntentFlag);
        try {
          pendingIntent.send();
        } catch (Exception e) {
          e.printStackTrace();
        }
        // The running check is made again after the launch request; if a task exists, the callback
        // reports the tap with true.
        if (isApplicationRunning(reactContext)) {
          callback.invoke(true);
        }
        stopService();
      });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Resolves the stored tap details as a JSON string and then starts a fresh object, so each tap
   * is delivered once; with nothing stored the result is {}.
   */
  @ReactMethod
  public void getNotificationData(Promise promise) {
    promise.resolve(notificationData.toString());
    notificationData = new JSONObject();
  }

  private void playAudio(String path) {
    if (ringtone == null && path != null && path.length() > 0) {
      try {
        Uri myUri = Uri.parse(String.format("file://%s", path));
        ringtone = RingtoneManager.getRingtone(this.reactContext, myUri);
        ringtone.play();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
          ringtone.setVolume(100f);
          ringtone.setLooping(true);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Before Android M overlay permission is granted at install, so the answer is true there.
   */
  @ReactMethod
  public void hasPermission(Promise promise) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      promise.resolve(Settings.canDrawOverlays(reactContext));
    } else {
      promise.resolve(true);
    }
  }

  /**
   * Battery optimization exemptions exist only from Android M, so earlier versions report true.
   */
  @ReactMethod
  public void isIgnoringBatteryOptimizations(Promise promise) {
    PowerManager powerManager = (PowerManager) reactContext.getSystemService(Context.POWER_SERVICE);
    String PackageName = reactContext.getPackageName();
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      promise.resolve(powerManager.isIgnoringBatteryOptimizations(PackageName));
    } else {
      promise.resolve(true);
    }
  }

  /**
   * Posts notification 1001, whose body opens the battery optimization list and whose action
   * broadcasts BATTERY_OPTIMIZATION; the receiver cancels the same id and opens this app's details
   * screen. Does nothing before Android M.
   */
  @ReactMethod
  public void initBatteryOptimizationNotification() {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      int notificationId = 0;
      Intent intent = new Intent(reactContext, NotificationActionBroadcastReceiver.class);
      intent.setAction("BATTERY_OPTIMIZATION");
      intent.putExtra("android.intent.extra.NOTIFICATION_ID", notificationId);
      int mPendingIntentFlag;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        mPendingIntentFlag = PendingIntent.FLAG_IMMUTABLE;
      } else {
        mPendingIntentFlag = 0;
      }
      // Request code 0 is shared with the overlay alert's PendingIntents; they stay distinct
      // because PendingIntent matching compares the intent action, and the actions differ.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(reactContext, notificationId, intent, mPendingIntentFlag);
      Intent backgroundIntent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
      backgroundIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // create notification
      createNotification(
              1001,
              "Alert: Tillora app not working in background",
              "Battery optimization turned on. You will not hear ringtone for new orders",
              Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.getActivity(reactContext, 0, backgroundIntent, PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(reactContext, 0, backgroundIntent, 0),
              pendingIntent);
    }
  }

  /**
   * Shared by both alert methods. From Android O the channel is created on each call, which leaves
   * an existing channel's importance unchanged, and low importance keeps these alerts silent.
   * Posting with the same id replaces the earlier alert instead of adding one, and auto-cancel
   * removes it when its body is tapped.
   */
  public void createNotification(int notificationId, String notificationTitle, String notificationMessage, PendingIntent pendingIntent, PendingIntent pendingIntentButton) {
    // This where we will send our notification message
    String NOTIFICATION_CHANNEL_ID = "PRIDEVAN_BILLING_APP";
    NotificationManager notificationManager =
            (NotificationManager) reactContext.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      int importance = NotificationManager.IMPORTANCE_LOW;
      NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Tillora Billing", importance);
      notificationChannel.enableLights(true);
      notificationChannel.setLightColor(Color.rgb(255, 140, 0));
      if (notificationManager != null) {
        notificationManager.createNotificationChannel(notificationChannel);
      }
    }
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.reactContext, NOTIFICATION_CHANNEL_ID);
    notificationBuilder.setSmallIcon(R.drawable.ic_notification_icon).setContentTitle(notificationTitle).setPriority(NotificationCompat.PRIORITY_DEFAULT).setContentIntent(pendingIntent).setWhen(Calendar.getInstance().getTimeInMillis());
    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_round).setColor(reactContext.getResources().getColor(R.color.colorPrimary)).setLargeIcon(BitmapFactory.decodeResource(reactContext.getResources(), R.drawable.ic_notification_icon));
    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage));
    notificationBuilder.addAction(R.drawable.ic_baseline_construction_24, reactContext.getString(R.string.fix_it), pendingIntentButton);
    notificationBuilder.setAutoCancel(true);
    Notification notification = notificationBuilder.build();
    notificationManager.notify(notificationId, notification);
  }

  /**
   * Same pattern as the battery alert with id 1000 and action APP_OVERLAY, which the receiver
   * matches to cancel it, but posted on every Android version.
   */
  @ReactMethod
  public void initOverlayNotification() {
    int notificationId = 0;
    Intent intent = new Intent(reactContext, NotificationActionBroadcastReceiver.class);
    intent.setAction("APP_OVERLAY");
    intent.putExtra("android.intent.extra.NOTIFICATION_ID", notificationId);
    int mPendingIntentFlag;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      mPendingIntentFlag = PendingIntent.FLAG_IMMUTABLE;
    } else {
      mPendingIntentFlag = 0;
    }
    PendingIntent pendingIntent = PendingIntent.getBroadcast(reactContext, notificationId, intent, mPendingIntentFlag);
    Intent overlayPermissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
    overlayPermissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // create notification
    createNotification(
            1000,
            "Alert: Draw over other apps will not work",
            "Draw over other app permission required.",
            Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.getActivity(reactContext, 0, overlayPermissionIntent, PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(reactContext, 0, overlayPermissionIntent, 0),
            pendingIntent);
  }

  /**
   * Does nothing when nothing is playing. Clearing ringtone lets the next playAudio start again.
   */
  @ReactMethod
  public void stopAudioIfPlaying() {
    if (ringtone != null) {
      ringtone.stop();
      ringtone = null;
    }
  }

  /**
   * mWindowManager is set whenever the view is non-null, since init assigns it before adding the
   * view; calling this with nothing shown only clears the sound.
   */
  public void stopService() {
    stopAudioIfPlaying();
    if (mBackgroundNotificationView != null) {
      mWindowManager.removeView(mBackgroundNotificationView);
      mBackgroundNotificationView = null;
    }
  }

  /**
   * Reports whether any listed task has a root activity from this package, comparing names without
   * regard to case; from Android L the list holds only the caller's own tasks, which this check
   * needs.
   */
  public boolean isApplicationRunning(Context context) {

    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> procInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);
    for (int i = 0; i < procInfos.size(); i++) {
      if (context.getPackageName().equalsIgnoreCase(procInfos.get(i).baseActivity.getPackageName())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String getName() {
    return "BackgroundNotificationModule";
  }
}
