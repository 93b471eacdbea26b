// Stand-in for React Native's Callback: the JavaScript side (the start example or a test) implements it.
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}
