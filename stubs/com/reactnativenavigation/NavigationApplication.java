// Stand-in for react-native-navigation's NavigationApplication (that library builds only in the Android/Gradle build).
package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.ReactApplication;

public abstract class NavigationApplication extends Application implements ReactApplication {}
