// Stand-in for React Native's ReadableMap.
package com.facebook.react.bridge;

import java.util.HashMap;

/** A getter on a missing key throws, as React Native's does. */
public interface ReadableMap {
  boolean hasKey(String name);

  String getString(String name);

  int getInt(String name);

  ReadableMap getMap(String name);

  HashMap<String, Object> toHashMap();
}
