package com.pridevan.billing

import android.content.Intent
import com.facebook.react.bridge.ReadableMap
import com.pridevan.billing.NativeModules.payment.ResponseCallback
import com.pridevan.billing.NativeModules.print.PrintData
import com.pridevan.billing.NativeModules.print.PrintingStatusCallback

class DeviceSdk {
    companion object {
        @JvmStatic
         fun functionPaybyCard(data: ReadableMap): Intent?{
             return null
        }
        @JvmStatic
        fun functionNavigation(s: String) {
        }
        @JvmStatic
         fun paymentResponse(requestCode: Int, resultCode: Int, data: Intent?,   callback: ResponseCallback){
         }

        fun getPrinterDetails(): ReadableMap? {
            return null
        }

        fun hasPrinter(): Boolean {
            return false
        }
        @JvmStatic
        fun login() : Intent?{
            return null
        }
        @JvmStatic
        fun  initPayment(mainApplication: MainApplication) {
        }



        @JvmStatic
        fun  print(printData: PrintData, callback: PrintingStatusCallback?) {
        }
    }
}
