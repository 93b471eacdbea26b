// Stand-in for React Native's NativeModule (the real bridge needs Android-only JNI libraries).
package com.facebook.react.bridge;

/** A module that JavaScript reaches under its name. */
public interface NativeModule {
  String getName();
}
