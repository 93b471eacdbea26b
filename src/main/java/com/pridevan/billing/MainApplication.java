/*
 * Application whose single ReactNativeHost supplies BaseCoderPackage and BillingPackage, so all
 * their modules land in one React context; onCreate runs the navigation application's start-up
 * first, then DeviceSdk.initPayment with this application.
 */
package com.pridevan.billing;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.reactnativenavigation.NavigationApplication;
import com.welrivia.BaseCoderPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends NavigationApplication {

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.<ReactPackage>asList(new BaseCoderPackage(), new BillingPackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    DeviceSdk.initPayment(this);
  }
}
