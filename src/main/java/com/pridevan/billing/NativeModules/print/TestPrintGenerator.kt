/*
 * Renders a test receipt into a bitmap without showing it on screen. init builds a RelativeLayout
 * holding a vertical LinearLayout with one centred "test" TextView. It measures this tree at
 * exactly printWidth with unbounded height, lays it out, and draws it onto an ARGB_8888 canvas, so
 * the text decides the bitmap's height.
 */
package com.pridevan.billing.NativeModules.print

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

class TestPrintGenerator(private val mContext: Context, private val printWidth: Int) {

    fun init(): Bitmap {
        val root =  RelativeLayout(mContext)
        root.setBackgroundColor(Color.WHITE)
        root.layoutParams = LinearLayout.LayoutParams(this.printWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        val bodyContainer = LinearLayout(mContext)
        bodyContainer.setBackgroundColor(Color.WHITE)
        bodyContainer.orientation = LinearLayout.VERTICAL
        bodyContainer.layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        bodyContainer.addView(rowTextView())
        root.addView(bodyContainer)
        // An EXACTLY width fixes the receipt at printWidth pixels. An UNSPECIFIED height lets the
        // views take whatever height their content needs.
        root.measure(
            MeasureSpec.makeMeasureSpec(this.printWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        // Uses the laid-out size, which is only set after the layout call above.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // Scaling to printWidth and the same height gives a bitmap of exactly the paper width.
        return Bitmap.createScaledBitmap(bitmap, this.printWidth, bitmap.height, false)
    }

    /**
     * fontSize is parsed with toFloat, which throws on non-numeric text, and is applied as a size
     * in sp. An align of "left" maps to START and "center" to CENTER; any other value maps to END.
     */
    private fun rowTextView(value: String = "test", fontSize: String = "20", align: String = "center") : TextView {
        val body = TextView(this.mContext)
        val TxtParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        body.setTextColor(Color.BLACK)
        TxtParams.weight = 1.0f
        body.layoutParams = TxtParams
        body.textSize = fontSize.toFloat()
        body.text = value
        body.gravity =
            if (align == "left") Gravity.START else (if (align == "center") Gravity.CENTER else Gravity.END)
        return body
    }

}
