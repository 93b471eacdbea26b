/*
 * Gives JavaScript the SIM card's country as an upper-case ISO code, so in becomes IN, with
 * Locale.ROOT keeping the casing independent of the device language. Any exception falls back to
 * US; an empty SIM value resolves as an empty string.
 */
package com.pridevan.billing.NativeModules;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Locale;

public class UtilsModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;

    public UtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void getCountryCode(Promise promise) {
        try {
            String countryCode;

            TelephonyManager tm = (TelephonyManager) this.reactContext.getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = tm.getSimCountryIso().toUpperCase(Locale.ROOT);

            promise.resolve(countryCode);
        } catch (Exception e) {
            promise.resolve("US");
        }

    }

    @Override
    public String getName() {
        return "UtilsModule";
    }
}
