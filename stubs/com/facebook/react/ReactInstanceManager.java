// Stand-in for React Native's ReactInstanceManager (no JavaScript engine runs here).
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

/** Creates the React context with every package's native modules, and feeds it the host's lifecycle. */
public class ReactInstanceManager {
  private final ReactApplicationContext reactContext;

  /**
   * Builds the context and all modules at once; React Native builds them later, and
   * getCurrentReactContext gives null until then.
   */
  ReactInstanceManager(Context context, List<ReactPackage> packages) {
    reactContext = new ReactApplicationContext(context);
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
        reactContext.getNativeModules().put(module.getName(), module);
      }
    }
  }

  public ReactContext getCurrentReactContext() {
    return reactContext;
  }

  public void onHostResume(Activity activity) {
    reactContext.onHostResume(activity);
  }

  public void onHostPause() {
    reactContext.onHostPause();
  }

  public void onHostDestroy() {
    reactContext.onHostDestroy();
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    reactContext.onActivityResult(activity, requestCode, resultCode, data);
  }
}
