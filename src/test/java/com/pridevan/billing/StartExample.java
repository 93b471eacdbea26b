package com.pridevan.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.ReactApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, as a phone makes it: the launcher intent starts the application and its activity,
 * then this prints the native modules that JavaScript can call.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
  @Test
  @SuppressWarnings("unchecked")
  public void start() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity activity = Robolectric.buildActivity(
        (Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
    System.out.println(app.getClass().getSimpleName() + " started " + activity.getClass().getSimpleName());
    System.out.println("Native modules: " + ((ReactApplication) app).getReactNativeHost()
        .getReactInstanceManager().getCurrentReactContext().getNativeModules().keySet());
  }
}
