/*
 * Supplies four native modules that all share the one React application context passed in.
 * JavaScript reaches each module by the name its getName returns, which AppTest expects to be
 * BYTIZE_PAYMENT and BYTIZE_PRINTER for the payment and printer modules.
 */
package com.pridevan.billing;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.pridevan.billing.NativeModules.BackgroundNotificationModule;
import com.pridevan.billing.NativeModules.UtilsModule;
import com.pridevan.billing.NativeModules.payment.PaymentModule;
import com.pridevan.billing.NativeModules.print.PrinterModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's own native modules and no view managers.
 */
public class BillingPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(
            ReactApplicationContext reactContext
    ) {
        // Every module gets the same context, so each sees the one current activity and host
        // lifecycle that the context tracks.
        return Arrays.<NativeModule>asList(
                new BackgroundNotificationModule(reactContext),
                new UtilsModule(reactContext),
                new PaymentModule(reactContext),
                new PrinterModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(
            ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
