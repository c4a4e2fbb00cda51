/*
 * Renders an inflated view holding a glucose value into a bitmap, rotates bitmaps, turns a slope
 * into an angle, formats times, and labels a reading against the user's target range.
 * buildShareIcon passes the screen size to renderIcon, which measures the view, lays it out as a
 * square, fills in the value and hands it to captureView. captureView then draws the view onto a
 * new ARGB_8888 bitmap. glucoseStatus and updateStatusView parse the "token_data" JSON from
 * SharedPrefsUtils into TokenData on every call.
 */
package com.solletor.glu.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import android.widget.TextView
import com.solletor.glu.bean.TokenData
import com.google.gson.Gson
import com.sensemed.glu.R
import java.text.SimpleDateFormat
import java.util.Date

object ShareBitmapUtils {
    /**
     * 将斜率换算为取反后的弧度角
     */
    fun slopeToAngle(slope: Double): Double {
        // This equals -atan(slope) in radians: slope 1 gives 45 degrees, -180/45 = -4 and PI/-4 ≈
        // -0.785; slope 0 divides by 0.0, giving -Infinity and a result of -0.0.
        return Math.PI / (-180 / (Math.atan(slope) * (180.0 / Math.PI)))
    }


    fun buildShareIcon(view: View, currentGlu: Double): Bitmap? {
        val displayMetrics = view.resources.displayMetrics
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        return renderIcon(view, width, height, currentGlu)
    }

    /**
     * 生成本地通知用的图标
     */
    private fun renderIcon(viewBitmap: View, width: Int, height: Int, currentGlu: Double): Bitmap? {
        // The first layout uses the full screen size; the measure below is bounded by it with
        // AT_MOST, so the view may come out smaller.
        viewBitmap.layout(0, 0, width, height)
        val widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
        viewBitmap.measure(widthSpec, heightSpec)
        Log.e("=======","生成推送图标 width = $width" + "  height = " + height + "  measuredWidth = " + widthSpec + "  measuredHeight = " + heightSpec + "  viewBitmap.measuredWidth = " + viewBitmap.measuredWidth + "  viewBitmap.measuredHeight = " + viewBitmap.measuredHeight)
        // The view is laid out again as a square whose side is the larger measured dimension, e.g.
        // 120x80 becomes 120x120.
        viewBitmap.layout(
            0,
            0,
            Math.max(viewBitmap.measuredWidth, viewBitmap.measuredHeight),
            Math.max(viewBitmap.measuredWidth, viewBitmap.measuredHeight)
        )
        // The view must contain a TextView with id tv_glu; Double.toString shows 5.0 as "5.0".
        viewBitmap.findViewById<TextView>(R.id.tv_glu).text = currentGlu.toString()

        return captureView(viewBitmap)
    }

    private fun drawToBitmap(v: View): Bitmap {
        val bmp =
            Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        Log.e("=======","生成推送图标 bmp.width = ${bmp.width}" + "   bmp.height = " + bmp.height)
        v.layout(0, 0, v.width, v.height)
        v.draw(canvas)
        return bmp
    }

    private fun captureView(view: View): Bitmap {
        view.isDrawingCacheEnabled = true
        view.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        view.setDrawingCacheBackgroundColor(Color.WHITE)
        // The returned pixels come from drawing the view onto a fresh canvas in drawToBitmap.
        val cacheBmp = drawToBitmap(view)
        view.destroyDrawingCache()
        return cacheBmp
    }


    fun formatTimeHm(timeStamp: Long): String {
        val date = Date(timeStamp)
        // Formats in the default time zone as 24-hour time, e.g. 14:05; each call builds its own
        // formatter, so no SimpleDateFormat instance is shared between threads.
        val simpleDateFormat = SimpleDateFormat("HH:mm")
        return simpleDateFormat.format(date)

    }
    fun formatClock(timeStamp: Long): String {
        val date = Date(timeStamp)
        // Gives the same output as formatTimeHm for the same timestamp.
        val simpleDateFormat = SimpleDateFormat("HH:mm")
        return simpleDateFormat.format(date)

    }

    fun glucoseStatus(glucose: Double): String {
        // 获取用户血糖阈值范围
        val tokenJson = SharedPrefsUtils.getValue("token_data", "")
        // A stored value shorter than two characters, including the default, means no thresholds
        // and an empty result.
        if( tokenJson != null && tokenJson.toString().length > 1){
            val token: TokenData? = Gson().fromJson(tokenJson.toString(), TokenData::class.java)
            val high = token!!.targetHigh.toDouble()
            val low = token.targetLow.toDouble()
            // Both bounds are inclusive: with targetHigh 10.0 and targetLow 3.9, 10.0 is high, 3.9
            // is low and 3.91 is normal.
            if(glucose >= high){
                return "偏高"
            }else if(glucose <= low){
                return "偏低"
            }else{
                return "正常"
            }
        }else{
            return ""
        }
    }

    fun updateStatusView(views: RemoteViews, glucose: Double) {
        val tokenJson = SharedPrefsUtils.getValue("token_data", "")
        // Without stored thresholds, the status text in the RemoteViews is left unchanged.
        if( tokenJson != null && tokenJson.toString().length > 1){
            val token: TokenData? = Gson().fromJson(tokenJson.toString(), TokenData::class.java)
            val high = token!!.targetHigh.toDouble()
            val low = token.targetLow.toDouble()
            // The inclusive thresholds match those in glucoseStatus.
            views.setTextViewText(
                R.id.status,
                if (glucose >= high) "偏高" else if (glucose <= low) "偏低" else "正常"
            )
        }

    }


    /**
     * 旋转图片
     * @param degree 旋转角度
     * [bitmap] 需要旋转的图片
     */
    fun rotateBitmap(degree: Float, bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        // Rotation is about the origin. createBitmap sizes the result to the rotated bounds, so a
        // 100x50 bitmap turned 90 degrees comes back 50x100, with filtering on.
        matrix.postRotate(degree)
        return Bitmap.createBitmap(
                bitmap, 0, 0,
                bitmap.width,
                bitmap.height,
                matrix,
                true
            )
    }

}
