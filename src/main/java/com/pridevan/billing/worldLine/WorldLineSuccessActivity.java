/*
 * Reports a successful payment to the React Native JavaScript side. On creation it checks that the
 * launching intent's "message" extra equals "Success", ignoring case. It then copies the
 * transaction details from the intent extras and masks the card number down to its last four
 * digits. Finally it emits these with success true as a "paymentEvent" through the current React
 * context and finishes. If the message check fails, nothing is emitted and the activity stays
 * open.
 */
package com.pridevan.billing.worldLine;

import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class WorldLineSuccessActivity extends ReactActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other message, or none at all, skips the whole block, so no event is sent and
        // finish() is never reached.
        if (getIntent().hasExtra("message") && (getIntent().getStringExtra("message").equalsIgnoreCase("Success"))) {
            String amount = getIntent().getStringExtra("amount");
            String inAppDate = getIntent().getStringExtra("in_app_date");
            String invoice = getIntent().getStringExtra("invoice");
            String rrn = getIntent().getStringExtra("rrn");
            String cardNo = getIntent().getStringExtra("card_no");
            String cardType = getIntent().getStringExtra("card_type");
            String authCode = getIntent().getStringExtra("auth_code");

            // Only the last four digits of the card number are passed on
            String maskedCardNo = "";
            if (!cardNo.isEmpty()) {
                // Keeps the last four characters, e.g. "1234567812345678" gives "5678" and a
                // masked value of "**** **** **** 5678".
                String last4Digits = cardNo.substring(cardNo.length() - 4, cardNo.length());
                maskedCardNo = "**** **** **** " + last4Digits;
            }
            try {
                WritableMap params = Arguments.createMap();
                params.putBoolean("success", true);
                params.putString("amount", amount);
                params.putString("in_app_date", inAppDate);
                params.putString("invoice", invoice);
                params.putString("rrn", rrn);
                // Only the masked form goes into the event, and the full number read from the
                // intent is not passed on.
                params.putString("card_no", maskedCardNo);
                params.putString("card_type", cardType);
                params.putString("auth_code", authCode);
                ReactContext reactContext = getReactInstanceManager().getCurrentReactContext();
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("paymentEvent", params);
                // finish() sits inside the try, so if building or emitting the event throws, the
                // error is only logged and the activity stays open.
                finish();
            } catch (Exception e) {
                Log.e("ReactNative", "Caught Exception: " + e.getMessage());
            }
        }
    }
}
