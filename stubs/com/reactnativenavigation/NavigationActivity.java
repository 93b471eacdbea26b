// Stand-in for react-native-navigation's NavigationActivity.
package com.reactnativenavigation;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.react.ReactActivity;

/** Its screen is the empty React root: the JavaScript app is not here. */
public class NavigationActivity extends ReactActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(new FrameLayout(this));
  }
}
