package com.pridevan.billing

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.pridevan.billing.NativeModules.payment.ResponseCallback
import com.pridevan.billing.NativeModules.print.PrintData
import com.pridevan.billing.NativeModules.print.PrintingStatusCallback
import terminal.printer.ReceiptPrinter
import java.util.Locale

/**
 * Bridge from the native modules to the terminal the app runs on: its payment app, reached by
 * the actions below, and its built-in receipt printer.
 */
class DeviceSdk {
    companion object {
        const val ACTION_CARD_PAYMENT = "terminal.intent.action.CARD_PAYMENT"
        const val ACTION_LOGIN = "terminal.intent.action.LOGIN"
        const val ACTION_NAVIGATION = "terminal.intent.action.NAVIGATION"

        private var application: MainApplication? = null
        private var printer: ReceiptPrinter? = null

        /** The request's entries go to the payment app as extras. */
        @JvmStatic
         fun functionPaybyCard(data: ReadableMap): Intent?{
             return Intent(ACTION_CARD_PAYMENT).putExtras(Arguments.toBundle(data))
        }
        /** Opens the payment app at the given screen, e.g. SETTLEMENT, in a new task. */
        @JvmStatic
        fun functionNavigation(screen: String) {
            application?.startActivity(Intent(ACTION_NAVIGATION)
                .putExtra("screen", screen)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        /** Answers the payment app's results (1001 and 1212) with one paymentEvent; others are not its. */
        @JvmStatic
         fun paymentResponse(requestCode: Int, resultCode: Int, data: Intent?,   callback: ResponseCallback){
            if (requestCode != 1001 && requestCode != 1212) {
                return
            }
            val map = Arguments.fromBundle(data?.extras ?: Bundle())
            map.putBoolean("success", resultCode == Activity.RESULT_OK)
            callback.event("paymentEvent", map)
         }

        /** The slug is sunmi for that brand, else the terminal type of the model. */
        fun getPrinterDetails(): ReadableMap? {
            val details = Arguments.createMap()
            details.putString("name", Build.MODEL)
            details.putString("slug", if (Build.BRAND.lowercase(Locale.ROOT) == "sunmi") "sunmi" else when (Build.MODEL) {
                "NEW9210" -> "worldLine"
                "Lenovo TB-8504X", "S300" -> "mSwipe"
                "W9110" -> "w9110"
                else -> null
            })
            return details
        }

        fun hasPrinter(): Boolean {
            return printer != null
        }
        @JvmStatic
        fun login() : Intent?{
            return Intent(ACTION_LOGIN)
        }
        @JvmStatic
        fun  initPayment(mainApplication: MainApplication) {
            application = mainApplication
            printer = ReceiptPrinter.connect(mainApplication)
        }



        @JvmStatic
        fun  print(printData: PrintData, callback: PrintingStatusCallback?) {
            if (printer?.sendRawData(Utils.printBitmap(printData.bitmap, 0)) == true) {
                callback?.completed()
            } else {
                callback?.failed()
            }
        }
    }
}
