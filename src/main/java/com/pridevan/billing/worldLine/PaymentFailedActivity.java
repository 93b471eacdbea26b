/*
 * Reports a failed payment to the React Native JavaScript side. On creation it emits a
 * "paymentEvent" with success set to false through the device event emitter of the current React
 * context, then closes itself.
 */
package com.pridevan.billing.worldLine;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class PaymentFailedActivity extends ReactActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WritableMap params = Arguments.createMap();
        params.putBoolean("success", false);
        ReactContext reactContext = getReactInstanceManager().getCurrentReactContext();
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("paymentEvent", params);
        // The activity ends as soon as the event is sent.
        finish();
    }
}
