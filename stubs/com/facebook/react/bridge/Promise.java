// Stand-in for React Native's Promise: the JavaScript side (the start example or a test) implements it.
package com.facebook.react.bridge;

/** As in React Native, the first settlement is the answer. */
public interface Promise {
  void resolve(Object value);
}
