// Stand-in for React Native's ReactContextBaseJavaModule.
package com.facebook.react.bridge;

import android.app.Activity;

/** A native module bound to the host's React context. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
  private final ReactApplicationContext reactContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
  }

  /** The activity the host resumed last, or null when none is in front. */
  protected final Activity getCurrentActivity() {
    return reactContext.getCurrentActivity();
  }
}
