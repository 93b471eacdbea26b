// Stand-in for React Native's ReactContext: the host side of the bridge, with plain Java behind it.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the native modules, the current activity and the listeners of the host's lifecycle and
 * activity results. Device events go to the JavaScript side's listeners, registered by event name.
 */
public class ReactContext extends ContextWrapper {
  private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
  private final List<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArrayList<>();
  private final Map<String, List<Callback>> deviceEventListeners = new ConcurrentHashMap<>();
  private final Map<String, NativeModule> nativeModules = new ConcurrentHashMap<>();
  private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) -> {
    for (Callback listener : deviceEventListeners.getOrDefault(eventName, List.of())) {
      listener.invoke(data);
    }
  };
  private volatile Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    lifecycleEventListeners.add(listener);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  /** Only the device event emitter is a JavaScript module here. */
  public <T> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(emitter);
  }

  /** JavaScript's DeviceEventEmitter.addListener: the listener is invoked with each event's data. */
  public void addDeviceEventListener(String eventName, Callback listener) {
    deviceEventListeners.computeIfAbsent(eventName, name -> new CopyOnWriteArrayList<>()).add(listener);
  }

  /** JavaScript's NativeModules: each registered module under its name. */
  public Map<String, NativeModule> getNativeModules() {
    return nativeModules;
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
    for (LifecycleEventListener listener : lifecycleEventListeners) {
      listener.onHostResume();
    }
  }

  public void onHostPause() {
    for (LifecycleEventListener listener : lifecycleEventListeners) {
      listener.onHostPause();
    }
  }

  public void onHostDestroy() {
    currentActivity = null;
    for (LifecycleEventListener listener : lifecycleEventListeners) {
      listener.onHostDestroy();
    }
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }
}
