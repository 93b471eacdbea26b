/*
 * Robolectric tests for the payment module, which picks a terminal type from the device model,
 * starts the terminal's payment, login and settlement apps by intent, and turns their results into
 * paymentEvent device events. Results reach it through the activity: answer hands a
 * started-for-result intent back to MainActivity, whose onActivityResult ReactActivity forwards to
 * the React context. The two result activities at the end emit events on their own when created.
 */
package com.pridevan.billing.NativeModules.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.pridevan.billing.DeviceSdk;
import com.pridevan.billing.MainActivity;
import com.pridevan.billing.TestApp;
import com.pridevan.billing.worldLine.PaymentFailedActivity;
import com.pridevan.billing.worldLine.WorldLineSuccessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentModuleTest {
  private MainActivity activity;
  private PaymentModule module;
  /**
   * Data of each paymentEvent, in order; the listener is added in setUp before any test action.
   */
  private List<Object> paymentEvents;

  @Before
  public void setUp() {
    activity = TestApp.start().get();
    module = TestApp.module("BYTIZE_PAYMENT");
    paymentEvents = TestApp.events("paymentEvent");
  }

  /**
   * Request map as JavaScript sends it; amount and invoice are expected as extras on the payment
   * intent.
   */
  private static WritableMap request() {
    WritableMap data = new WritableNativeMap();
    data.putString("amount", "12.50");
    data.putString("invoice", "INV-7");
    return data;
  }

  /** The terminal's payment app answers the request that was started for a result. */
  private ShadowActivity.IntentForResult answer(int resultCode, Intent result) {
    // The intent the module started most recently for a result, together with its request code.
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    // Delivers the result to the activity, which passes it on through the React context to the
    // module.
    shadowOf(activity).receiveResult(started.intent, resultCode, result);
    return started;
  }

  @Test
  public void hasPaymentTerminalNamesTheTypeOfEachModel() {
    List<Object> events = TestApp.events("hasPaymentTerminal");
    // One unlisted model, then one for each terminal type; each call emits one hasPaymentTerminal
    // event.
    String[] models = {"Pixel 8", "NEW9210", "S300", "W9110"};
    for (String model : models) {
      ShadowBuild.setModel(model);
      module.hasPaymentTerminal();
    }
    // An unlisted model gives hasTerminal false and no type key at all.
    assertEquals(Map.of("hasTerminal", false), events.get(0));
    assertEquals(Map.of("hasTerminal", true, "type", "worldLine"), events.get(1));
    assertEquals(Map.of("hasTerminal", true, "type", "mSwipe"), events.get(2));
    assertEquals(Map.of("hasTerminal", true, "type", "w9110"), events.get(3));
  }

  @Test
  public void cardPaymentOnS300ComesBackAsOnePaymentEvent() {
    ShadowBuild.setModel("S300");
    module.initPayment(request());
    ShadowActivity.IntentForResult started = answer(Activity.RESULT_OK, new Intent().putExtra("rrn", "0042"));
    // On S300 the card payment is started with request code 1001 and the action from DeviceSdk.
    assertEquals(1001, started.requestCode);
    assertEquals(DeviceSdk.ACTION_CARD_PAYMENT, started.intent.getAction());
    assertEquals("12.50", started.intent.getStringExtra("amount"));
    assertEquals("INV-7", started.intent.getStringExtra("invoice"));
    // The rrn from the result intent is passed through next to success true.
    assertEquals(List.of(Map.of("success", true, "rrn", "0042")), paymentEvents);
  }

  @Test
  public void cancelledPaymentOnW9110ReportsFailure() {
    ShadowBuild.setModel("W9110");
    module.initPayment(request());
    // W9110 uses request code 1212; a cancelled result, even with no data, reports success false.
    assertEquals(1212, answer(Activity.RESULT_CANCELED, null).requestCode);
    assertEquals(List.of(Map.of("success", false)), paymentEvents);
  }

  @Test
  public void paymentOnNew9210StartsThePaymentAppWithoutResult() {
    ShadowBuild.setModel("NEW9210");
    module.initPayment(request());
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    // Request code -1 is how Robolectric records a plain startActivity, so no result will come
    // back.
    assertEquals(-1, started.requestCode);
    assertEquals("INV-7", started.intent.getStringExtra("invoice"));
  }

  @Test
  public void unrelatedActivityResultEmitsNothing() {
    activity.startActivityForResult(new Intent(Intent.ACTION_PICK), 7);
    // Request code 7 was not started by the module, so its result is ignored.
    answer(Activity.RESULT_OK, new Intent());
    assertTrue(paymentEvents.isEmpty());
  }

  @Test
  public void loginResultComesBackAsPaymentEvent() {
    module.ezswypeLogin();
    ShadowActivity.IntentForResult started = answer(Activity.RESULT_OK, new Intent());
    // Login uses request code 1212, the same as the W9110 payment, and an OK result maps to
    // success true.
    assertEquals(1212, started.requestCode);
    assertEquals(DeviceSdk.ACTION_LOGIN, started.intent.getAction());
    assertEquals(List.of(Map.of("success", true)), paymentEvents);
  }

  @Test
  public void settlementOnNew9210OpensTheSettlementScreen() {
    ShadowBuild.setModel("NEW9210");
    module.worldLineSettlement();
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(DeviceSdk.ACTION_NAVIGATION, started.getAction());
    assertEquals("SETTLEMENT", started.getStringExtra("screen"));
    // The intent is started from the application context, which on Android needs
    // FLAG_ACTIVITY_NEW_TASK.
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  @Test
  public void redirectAppStoreOpensEachTerminalsStore() {
    ShadowBuild.setModel("W9110");
    module.redirectAppStore();
    // The store app is not installed yet, so nothing is started.
    assertNull(shadowOf(activity).getNextStartedActivity());
    PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
    String[][] stores = {{"W9110", "com.eccelor.papl.appstore"}, {"S300", "com.mswipetech.moneystore"}};
    for (String[] store : stores) {
      ComponentName launcher = new ComponentName(store[1], store[1] + ".Main");
      shadowOf(pm).addActivityIfNotPresent(launcher);
      IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
      filter.addCategory(Intent.CATEGORY_LAUNCHER);
      // Registers a MAIN/LAUNCHER activity for the store package so a launch lookup for that
      // package can find it.
      shadowOf(pm).addIntentFilterForActivity(launcher, filter);
      ShadowBuild.setModel(store[0]);
      module.redirectAppStore();
      assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
    }
  }

  @Test
  public void supportedPaymentMethodsAreTheSlugsOnListedDevices() throws Exception {
    List<Object> events = TestApp.events("getSupportedPaymentMethods");
    ShadowBuild.setModel("Pixel 8");
    module.getSupportedPaymentMethods();
    ShadowBuild.setModel("F20");
    module.getSupportedPaymentMethods();
    assertEquals(Map.of("paymentMethods", List.of()), events.get(0));
    // An unlisted model gets an empty list; F20, a listed device, gets all five slugs in this
    // order.
    assertEquals(Map.of("paymentMethods", List.of("sunmi", "worldLine", "mSwipe", "w9110", "feitian")), events.get(1));
  }

  @Test
  public void worldLineSuccessEmitsTheMaskedCardAndFinishes() {
    Intent result = new Intent(RuntimeEnvironment.getApplication(), WorldLineSuccessActivity.class)
        .putExtra("message", "Success").putExtra("amount", "12.50").putExtra("card_no", "1234567812345678");
    // Built with the result intent as its launching intent, as the payment app would open it.
    Activity success = Robolectric.buildActivity(WorldLineSuccessActivity.class, result).create().get();
    Map<?, ?> event = (Map<?, ?>) paymentEvents.get(0);
    assertEquals(true, event.get("success"));
    assertEquals("12.50", event.get("amount"));
    // Only the last four digits stay; the other twelve become grouped asterisks.
    assertEquals("**** **** **** 5678", event.get("card_no"));
    // It finishes itself in onCreate, right after emitting.
    assertTrue(success.isFinishing());
  }

  @Test
  public void worldLineOtherMessageEmitsNothing() {
    Intent result = new Intent().putExtra("message", "Declined").putExtra("card_no", "1234567812345678");
    // Any message other than Success emits nothing, even with a card number present.
    Robolectric.buildActivity(WorldLineSuccessActivity.class, result).create();
    assertTrue(paymentEvents.isEmpty());
  }

  @Test
  public void paymentFailedEmitsFailureAndFinishes() {
    // Merely creating the failure screen emits success false.
    Activity failed = Robolectric.buildActivity(PaymentFailedActivity.class).create().get();
    assertEquals(List.of(Map.of("success", false)), paymentEvents);
    assertTrue(failed.isFinishing());
  }
}
