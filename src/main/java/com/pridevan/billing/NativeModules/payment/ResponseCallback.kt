/*
 * Lets DeviceSdk hand a named event and its map to the caller.
 */
package com.pridevan.billing.NativeModules.payment

import com.facebook.react.bridge.WritableMap

interface ResponseCallback {
    public  fun event( paymentEvent: String, map: WritableMap)
}
