// Stand-in for React Native's Arguments.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.Map;

public class Arguments {
  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableArray createArray() {
    return new WritableNativeArray();
  }

  /** Strings, numbers and booleans keep their type; anything else goes as its text. */
  public static Bundle toBundle(ReadableMap map) {
    Bundle bundle = new Bundle();
    for (Map.Entry<String, Object> entry : map.toHashMap().entrySet()) {
      Object value = entry.getValue();
      if (value instanceof Boolean) {
        bundle.putBoolean(entry.getKey(), (Boolean) value);
      } else if (value instanceof Integer) {
        // Integers stay int here, but React Native stores every number as a double.
        bundle.putInt(entry.getKey(), (Integer) value);
      } else if (value instanceof Number) {
        bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
      } else {
        bundle.putString(entry.getKey(), value == null ? null : value.toString());
      }
    }
    return bundle;
  }

  public static WritableMap fromBundle(Bundle bundle) {
    WritableNativeMap map = new WritableNativeMap();
    for (String key : bundle.keySet()) {
      // Values go in raw here; React Native converts nested bundles into maps.
      map.put(key, bundle.get(key));
    }
    return map;
  }
}
