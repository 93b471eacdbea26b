/*
 * Robolectric tests that launch the app through MainActivity and check its wiring: which module
 * names the React context holds and that it tracks the launched activity. They also check how
 * UtilsModule picks a country code from the SIM, falling back when there is none.
 */
package com.pridevan.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pridevan.billing.NativeModules.UtilsModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  @Test
  public void launcherStartsTheAppWithEveryNativeModule() {
    MainActivity activity = TestApp.start().get();
    // Five names: BaseCoderModule plus the four BillingPackage modules, with payment and printer
    // under their registered names rather than their class names.
    assertEquals(Set.of("BaseCoderModule", "BackgroundNotificationModule", "UtilsModule", "BYTIZE_PAYMENT", "BYTIZE_PRINTER"),
        TestApp.reactContext().getNativeModules().keySet());
    assertSame(activity, TestApp.reactContext().getCurrentActivity());
  }

  @Test
  public void countryCodeIsTheSimCountryInUpperCaseElseUs() {
    TestApp.start();
    UtilsModule module = TestApp.module("UtilsModule");
    Context app = RuntimeEnvironment.getApplication();
    List<Object> answers = new ArrayList<>();
    // The lower-case "in" set here must come back upper-cased as "IN".
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
    module.getCountryCode(answers::add);
    ((ShadowContextImpl) Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext()))
        .removeSystemService(Context.TELEPHONY_SERVICE);
    // The telephony service was removed just before, so this call finds no SIM country and must
    // answer US.
    module.getCountryCode(answers::add);
    assertEquals(List.of("IN", "US"), answers);
  }
}
