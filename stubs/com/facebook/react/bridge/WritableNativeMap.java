// Stand-in for React Native's WritableNativeMap: a plain map, in place of the JNI-backed one.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.NoSuchElementException;

public class WritableNativeMap extends HashMap<String, Object> implements WritableMap {
  private Object value(String name) {
    if (!containsKey(name)) {
      // This throws NoSuchElementException; React Native throws NoSuchKeyException for a missing
      // key.
      throw new NoSuchElementException(name);
    }
    return get(name);
  }

  @Override
  public boolean hasKey(String name) {
    return containsKey(name);
  }

  @Override
  public String getString(String name) {
    return (String) value(name);
  }

  @Override
  public int getInt(String name) {
    return ((Number) value(name)).intValue();
  }

  @Override
  public ReadableMap getMap(String name) {
    return (ReadableMap) value(name);
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    // Shallow copy: nested maps stay ReadableMaps, unlike React Native's recursive conversion.
    return new HashMap<>(this);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    put(key, value);
  }

  @Override
  public void putString(String key, String value) {
    put(key, value);
  }

  @Override
  public void putMap(String key, ReadableMap value) {
    put(key, value);
  }

  @Override
  public void putArray(String key, WritableArray value) {
    put(key, value);
  }
}
