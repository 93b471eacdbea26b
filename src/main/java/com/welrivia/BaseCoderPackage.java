/*
 * Registers BaseCoderModule with React Native. createNativeModules builds one instance bound to
 * the given application context and returns it as the only native module, while createViewManagers
 * returns an empty list, so the package adds no views.
 */
package com.welrivia;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class BaseCoderPackage implements ReactPackage {


    @Override
    public List<NativeModule> createNativeModules(
            ReactApplicationContext reactContext
    ) {
        BaseCoderModule module = new BaseCoderModule(reactContext);

        return Collections.<NativeModule>singletonList(module);
    }

    @Override
    public List<ViewManager> createViewManagers(
            ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
