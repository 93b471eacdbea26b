/*
 * Robolectric tests for the module that rings, draws an order card over other apps and posts
 * permission notifications. setUp gives each test a playable ringtone file, overlay permission and
 * a ring volume, so a test only changes what it is about. Cards are found among the window
 * manager's views by their message text view. init calls the module and then runs the main
 * looper's queued work, so the card and ring are in place before any assert.
 */
package com.pridevan.billing.NativeModules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.pridevan.billing.MainActivity;
import com.pridevan.billing.R;
import com.pridevan.billing.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundNotificationModuleTest {
  private Application app;
  private BackgroundNotificationModule module;
  private String ringtone;
  /**
   * Each value the module's init callback was called with, in order.
   */
  private final List<Object> callbacks = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    TestApp.start();
    app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    // On by default; noCardWithoutOverlayPermission turns it off.
    ShadowSettings.setCanDrawOverlays(true);
    File file = new File(app.getFilesDir(), "order.ogg");
    Files.write(file.toPath(), new byte[] {1, 2, 3});
    ringtone = file.getPath();
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("file://" + ringtone)),
        new ShadowMediaPlayer.MediaInfo(1000, 0));
    ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    // Looked up by its registered name in the React context that TestApp.start created.
    module = TestApp.module("BackgroundNotificationModule");
  }

  /**
   * Keeps only windows holding the card's message view; any other window is ignored.
   */
  private List<View> cards() {
    List<View> cards = new ArrayList<>();
    for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
      if (view.findViewById(R.id.tv_message) != null) {
        cards.add(view);
      }
    }
    return cards;
  }

  /**
   * Text of that view on the first card; fails if no card is shown.
   */
  private String text(int id) {
    return ((TextView) cards().get(0).findViewById(id)).getText().toString();
  }

  private void init(String data) {
    // The callback records only its first argument.
    module.init(ringtone, data, args -> callbacks.add(args[0]));
    // Runs work the module queued on the main looper before the test checks the result.
    shadowOf(app.getMainLooper()).idle();
  }

  @Test
  public void newOrderRingsAndShowsTheCard() {
    init("{\"state\":\"placed\"}");
    assertTrue(module.ringtone.isPlaying());
    assertEquals(1, cards().size());
    assertEquals("Yay! You've got a new order", text(R.id.tv_message));
    assertEquals("Take action", text(R.id.btn_accept));
    assertEquals(View.VISIBLE, cards().get(0).findViewById(R.id.iv_placed_icon).getVisibility());
  }

  @Test
  public void cancelledOrderRefreshesTheSameCard() {
    init("{\"state\":\"placed\"}");
    // A second init refreshes the existing card in place instead of adding another one.
    init("{\"state\":\"cancelled\",\"channel\":\"online_store\",\"channel_id\":\"42\"}");
    assertEquals(1, cards().size());
    // The channel's underscore becomes a space in the message.
    assertEquals("Oh no! A online store order has been cancelled", text(R.id.tv_message));
    assertEquals("Order #42 has been cancelled by the customer", text(R.id.tv_description));
    assertEquals("Review order", text(R.id.btn_accept));
    assertEquals(View.GONE, cards().get(0).findViewById(R.id.iv_placed_icon).getVisibility());
    assertEquals(View.VISIBLE, cards().get(0).findViewById(R.id.iv_cancel_icon).getVisibility());
    // This channel value is shown by a fixed name instead of having its underscores replaced.
    init("{\"state\":\"cancelled\",\"channel\":\"pos_store\",\"channel_id\":\"7\"}");
    assertEquals("Oh no! A Tillora order has been cancelled", text(R.id.tv_message));
  }

  @Test
  public void acceptWhileTheAppRunsOpensItAndCallsBack() {
    ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
    task.baseActivity = new ComponentName(app, MainActivity.class);
    // A running task whose base activity is MainActivity makes the module treat the app as open.
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    init("{\"state\":\"placed\"}");
    cards().get(0).findViewById(R.id.btn_accept).performClick();
    assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    // The callback gets true exactly once; the card closes and the ring stops, leaving the field
    // null.
    assertEquals(List.of(true), callbacks);
    assertTrue(cards().isEmpty());
    assertNull(module.ringtone);
  }

  @Test
  public void acceptWhileTheAppIsNotRunningStashesTheOrderOnce() {
    // No MainActivity task is set, so accept calls nothing back and keeps the order for JavaScript
    // to fetch.
    init("{\"state\":\"cancelled\",\"channel\":\"pos_store\",\"channel_id\":\"9\"}");
    cards().get(0).findViewById(R.id.btn_accept).performClick();
    assertTrue(callbacks.isEmpty());
    List<Object> data = new ArrayList<>();
    module.getNotificationData(data::add);
    // The second read gives {} because the first one took the stashed order.
    module.getNotificationData(data::add);
    // The stashed value is the init JSON wrapped with type ORDERS.
    assertEquals("{\"type\":\"ORDERS\",\"data\":{\"state\":\"cancelled\",\"channel\":\"pos_store\",\"channel_id\":\"9\"}}",
        data.get(0));
    assertEquals("{}", data.get(1));
  }

  @Test
  public void declineStopsTheRingAndRemovesTheCard() {
    init("{\"state\":\"placed\"}");
    cards().get(0).findViewById(R.id.btn_decline).performClick();
    assertNull(module.ringtone);
    assertTrue(cards().isEmpty());
  }

  @Test
  public void malformedJsonRingsAndShowsNothing() {
    // Unparsable data still rings; only the card is skipped.
    init("{state");
    assertTrue(module.ringtone.isPlaying());
    assertTrue(cards().isEmpty());
  }

  @Test
  public void noCardWithoutOverlayPermission() {
    ShadowSettings.setCanDrawOverlays(false);
    init("{\"state\":\"placed\"}");
    assertTrue(cards().isEmpty());
  }

  @Test
  public void permissionsAndStoppingTheRing() {
    List<Object> answers = new ArrayList<>();
    // Answers true with the setUp grants in place.
    module.hasPermission(answers::add);
    shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
        .setIgnoringBatteryOptimizations(app.getPackageName(), false);
    // Answers false because the power manager was told the app is not exempt from battery
    // optimisation.
    module.isIgnoringBatteryOptimizations(answers::add);
    init("{\"state\":\"placed\"}");
    // Stopping also releases the player, so the field becomes null.
    module.stopAudioIfPlaying();
    assertEquals(List.of(true, false), answers.subList(0, 2));
    assertNull(module.ringtone);
  }

  /** Posts the notification, checks it, then taps its "Fix it" action and answers the screen it opened. */
  private Intent fixIt(int id, String title) throws Exception {
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = shadowOf(manager).getNotification(id);
    assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals(R.mipmap.ic_launcher_round, notification.getSmallIcon().getResId());
    assertEquals("Fix it", notification.actions[0].title.toString());
    // Sends the action's PendingIntent as a tap would; the idle lets the module handle it.
    notification.actions[0].actionIntent.send();
    shadowOf(app.getMainLooper()).idle();
    // Handling the tap cancels the notification.
    assertNull(shadowOf(manager).getNotification(id));
    // The activity started in response is the settings screen the action points to.
    return shadowOf(app).getNextStartedActivity();
  }

  @Test
  public void overlayNotificationFixItOpensTheOverlayScreen() throws Exception {
    module.initOverlayNotification();
    Intent opened = fixIt(1000, "Alert: Draw over other apps will not work");
    assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.getAction());
    // The package URI names the app's own package.
    assertEquals("package:com.pridevan.billing", opened.getDataString());
    assertEquals(app.getString(R.string.overlay_permission_message), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void batteryNotificationFixItOpensTheAppDetails() throws Exception {
    module.initBatteryOptimizationNotification();
    Intent opened = fixIt(1001, "Alert: Tillora app not working in background");
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
    assertEquals("package:com.pridevan.billing", opened.getDataString());
    // This toast text is a literal, unlike the overlay one, which comes from a string resource.
    assertEquals("Battery Saver -> No restrictions", ShadowToast.getTextOfLatestToast());
  }
}
