/*
 * Native module that only registers the name BaseCoderModule with React Native and exposes no
 * methods to JavaScript.
 */
package com.welrivia;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class BaseCoderModule extends ReactContextBaseJavaModule {

    public BaseCoderModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BaseCoderModule";
    }
}
