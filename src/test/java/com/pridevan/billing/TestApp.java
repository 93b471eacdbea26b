package com.pridevan.billing;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The JavaScript side of the tests: starts the app from its launcher activity and reaches its modules. */
public final class TestApp {
  public static ActivityController<MainActivity> start() {
    return Robolectric.buildActivity(MainActivity.class).setup();
  }

  public static ReactContext reactContext() {
    return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
        .getReactInstanceManager().getCurrentReactContext();
  }

  @SuppressWarnings("unchecked")
  public static <T extends NativeModule> T module(String name) {
    return (T) reactContext().getNativeModules().get(name);
  }

  /** The data of each device event of that name, as DeviceEventEmitter.addListener gets it. */
  public static List<Object> events(String name) {
    List<Object> events = new CopyOnWriteArrayList<>();
    reactContext().addDeviceEventListener(name, args -> events.add(args[0]));
    return events;
  }
}
