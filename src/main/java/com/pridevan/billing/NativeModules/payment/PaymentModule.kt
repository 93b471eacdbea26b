/*
 * Exposes the terminal's payment functions to React Native JavaScript as BYTIZE_PAYMENT, choosing
 * behaviour by device model. No method returns a value; each reports through sendEvent as a device
 * event. Payment and login start the terminal's payment app through DeviceSdk intents. Because the
 * constructor registers the module as an activity listener, results come back to onActivityResult,
 * which passes them to DeviceSdk.paymentResponse.
 */
package com.pridevan.billing.NativeModules.payment

import android.app.Activity
import android.content.Intent
import android.os.Build
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.pridevan.billing.DeviceSdk
import java.util.Locale

class PaymentModule(reactContext: ReactApplicationContext) :
        ReactContextBaseJavaModule(reactContext),
                ActivityEventListener,
                LifecycleEventListener {

    var reactContext = reactContext
    /**
     * Request code for W9110 payment and for login; DeviceSdk.paymentResponse accepts it along
     * with 1001.
     */
    var EZSWYPE_CARD = 1212

    init {
        reactContext.addActivityEventListener(this);
        reactContext.addLifecycleEventListener(this);
    }

    override fun getName(): String {
        return MODULE_NAME
    }

    @ReactMethod
    fun hasPaymentTerminal() {
        // Starts as false and is overwritten for the three model groups, which also get a type
        // equal to the slug DeviceSdk.getPrinterDetails gives them; the brand is not checked, so
        // any other model gets only false.
        val params = Arguments.createMap()
        params.putBoolean("hasTerminal", false)
        if(Build.MODEL == "NEW9210")
        {
            params.putBoolean("hasTerminal", true);
            params.putString("type", "worldLine");
        }
        else if(Build.MODEL == "Lenovo TB-8504X" || Build.MODEL == "S300")
        {
            params.putBoolean("hasTerminal", true);
            params.putString("type", "mSwipe");
        }
        else if(Build.MODEL == "W9110")
        {
            params.putBoolean("hasTerminal", true);
            params.putString("type", "w9110");
        }
        sendEvent(reactContext, "hasPaymentTerminal", params)
    }

    @ReactMethod
    fun redirectAppStore()
    {
        // Opens the store app only if its package has a launch intent; otherwise, or on other
        // models, nothing happens and no event is sent.
        if(Build.MODEL == "W9110")
        {
            val pm = reactContext.getPackageManager()
            val intent = pm.getLaunchIntentForPackage("com.eccelor.papl.appstore")
            if(intent != null) currentActivity!!.startActivity(intent)
        }
        else if(Build.MODEL == "Lenovo TB-8504X" || Build.MODEL == "S300")
        {
            val pm = reactContext.getPackageManager()
            val intent = pm.getLaunchIntentForPackage("com.mswipetech.moneystore")
            if(intent != null) currentActivity!!.startActivity(intent)
        }
    }

    @ReactMethod
    fun getSupportedPaymentMethods() {
        val methods = Arguments.createArray()
        // A Sunmi brand or any listed model yields all five slugs, not only the device's own; any
        // other device yields an empty array.
        if (brands.contains(Build.BRAND.lowercase(Locale.ROOT)) || models.contains(Build.MODEL.lowercase(Locale.getDefault()))) {
            slugs.forEach { methods.pushString(it) }
        }
        val params = Arguments.createMap()
        params.putArray("paymentMethods", methods)
        sendEvent(reactContext, "getSupportedPaymentMethods", params)
    }

    @ReactMethod
    fun ezswypeLogin() {
        // With request code 1212, the login result also reaches onActivityResult and is emitted as
        // paymentEvent.
        currentActivity!!.startActivityForResult(DeviceSdk.login(), EZSWYPE_CARD);
    }

    fun sendEvent(
            reactContext: ReactContext,
            eventName: String?,
            params: WritableMap?
    ) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(eventName!!, params)
    }



    @ReactMethod
    fun initPayment(data: ReadableMap?) {

        // NEW9210 starts the payment without a request code, so its result does not pass through
        // onActivityResult; the mSwipe models use 1001 and W9110 uses 1212. data must be non-null
        // on these models, and others do nothing.
        val currActivity = currentActivity

        if(Build.MODEL == "NEW9210")
        {
            currActivity?.startActivity(DeviceSdk.functionPaybyCard(data!!))
        }
        else if(Build.MODEL == "Lenovo TB-8504X" || Build.MODEL == "S300")
        {
            currActivity!!.startActivityForResult(
                DeviceSdk.functionPaybyCard(data!!),
                1001
            )
        }
        else if(Build.MODEL == "W9110")
        {
           currActivity!!.startActivityForResult(
                DeviceSdk.functionPaybyCard(data!!),
                 EZSWYPE_CARD
            )
        }
    }

    @ReactMethod
    public fun worldLineSettlement() {
        if(Build.MODEL == "NEW9210")
        {
            DeviceSdk.functionNavigation("SETTLEMENT")
        }
    }


    /**
     * Gets every activity result of the host; codes other than 1001 and 1212 are dropped, and the
     * rest emit paymentEvent with the extras plus success true only for RESULT_OK.
     */
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {

        DeviceSdk.paymentResponse(requestCode, resultCode, data,object : ResponseCallback{
            override fun event(paymentEvent: String, map: WritableMap) {
                sendEvent(reactContext, paymentEvent,map)
            }
        })

    }

    override fun onNewIntent(intent: Intent) {}

    override fun onHostResume() {}

    override fun onHostPause() {}

    override fun onHostDestroy() {}

    companion object {
        private const val MODULE_NAME = "BYTIZE_PAYMENT"
    }

    val brands = ArrayList<String>()
    val models = ArrayList<String>()
    val slugs = ArrayList<String>()

    // Known terminal brands, lower-cased device models and payment slugs
    init {
        // Runs after the first init, in declaration order; lower-casing with the default locale
        // matches the model lookup in getSupportedPaymentMethods.
        brands.add("sunmi")
        models.add("NEW9210".lowercase(Locale.getDefault()))
        models.add("Lenovo TB-8504X".lowercase(Locale.getDefault()))
        models.add("S300".lowercase(Locale.getDefault()))
        models.add("W9110".lowercase(Locale.getDefault()))
        models.add("F20".lowercase(Locale.getDefault()))
        models.add("A20".lowercase(Locale.getDefault()))
        slugs.add("sunmi")
        slugs.add("worldLine")
        slugs.add("mSwipe")
        slugs.add("w9110")
        slugs.add("feitian")
    }
}
