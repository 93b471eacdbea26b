// Stand-in for React Native's DeviceEventManagerModule.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
  /** Hands a device event to the JavaScript side's listeners of that name. */
  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
