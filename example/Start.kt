// The start: runs the app under Robolectric, its host, as Android starts it (AppContext, then
// MainActivity), and plays the parts that the host and the stand-ins leave open: the Dart side's
// calls, the home screen, and the system that starts services and delivers broadcasts. It reads
// the script named by -Dscript, one command a line, and prints what comes back. Not a test:
// surefire does not run it; the README gives its command.
package example

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import backend.BackendStub
import com.alibaba.fastjson2.JSON
import com.alibaba.fastjson2.JSONReader
import com.drake.net.NetConfig
import com.sensemed.glu.R
import com.solletor.glu.AppHarness
import com.solletor.glu.MainActivity
import com.solletor.glu.smwidget.ChartWidgetProvider
import com.solletor.glu.smwidget.CustomAppWidgetProvider
import com.yhao.floatwindow.FloatWindow
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    /**
     * Started with the instance; its url replaces NetConfig.host once the app is up, and run stops
     * it after the last script line.
     */
    private val backend = BackendStub.start("")
    private lateinit var activity: MainActivity
    /**
     * Widget id to the name the script gave it, kept in insertion order, so show reports and draws
     * widgets in the order they were added.
     */
    private val widgets = linkedMapOf<Int, String>()
    /**
     * Running services by class name: a second start reaches the same instance, and a stop finds
     * it here to destroy it.
     */
    private val services = mutableMapOf<String, ServiceController<out Service>>()
    /**
     * Services started since the last show; show prints them and then clears the list.
     */
    private val started = mutableListOf<String>()

    @Test
    fun run() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The host is printed before it is replaced, so it shows what the app set for itself; from
        // here on requests go to the backend's url.
        println("app started: network host ${NetConfig.host}, pointed at the backend stand-in ${backend.url()}")
        NetConfig.host = backend.url()
        // A run without -Dscript fails here, since File rejects a null path.
        for (line in File(System.getProperty("script")).readLines()) {
            if (line.isBlank() || line.startsWith("#")) continue
            println("> $line")
            // The first word picks the command and the rest is trimmed; for "cgm aesKey {...}" the
            // command is cgm, and call splits "aesKey {...}" again into method and JSON.
            println(perform(line.substringBefore(' '), line.substringAfter(' ', "").trim()))
            // Settling after every line lets posted work, broadcasts and service starts finish
            // before the next command runs or show reads the result.
            settle()
        }
        backend.stop()
    }

    private fun perform(command: String, rest: String): String = when (command) {
        "token" -> { backend.setToken(rest); "backend token set" }
        "reading" -> { backend.addReading(rest); "backend reading added" }
        "widget" -> addWidget(rest)
        "update" -> update()
        "show" -> show()
        else -> call(command, rest.substringBefore(' '), rest.substringAfter(' ', "").trim())
    }

    private fun call(channel: String, method: String, json: String): String {
        val args: Any? = when {
            json.isEmpty() -> null
            // native's methods get the JSON text as a String, as Flutter sends them
            channel == "native" && json.startsWith("{") -> json
            else -> JSON.parse(json, JSONReader.Feature.UseDoubleForDecimals)
        }
        val reply = AppHarness.call(activity, channel, method, args)
        return when {
            !reply.replied -> "no reply"
            reply.notImplemented -> "notImplemented"
            reply.error != null -> "error ${reply.error}"
            else -> JSON.toJSONString(reply.value)
        }
    }

    private fun addWidget(name: String): String {
        // Any name other than chart gets the custom provider and layout; the name is only a label
        // and may repeat, because each widget gets its own id.
        val chart = name == "chart"
        val id = shadowOf(AppWidgetManager.getInstance(activity)).createWidget(
            if (chart) ChartWidgetProvider::class.java else CustomAppWidgetProvider::class.java,
            if (chart) R.layout.chart_app_widget else R.layout.new_app_widget,
        )
        widgets[id] = name
        return "widget $name added as $id"
    }

    private fun update(): String {
        for (provider in listOf(CustomAppWidgetProvider::class.java, ChartWidgetProvider::class.java)) {
            val component = ComponentName(activity, provider)
            val ids = AppWidgetManager.getInstance(activity).getAppWidgetIds(component)
            // Only providers with widgets get a broadcast, aimed by component at that provider
            // alone and carrying all of its ids at once.
            if (ids.isEmpty()) continue
            activity.sendBroadcast(
                Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids),
            )
        }
        return "update sent to every widget"
    }

    private fun show(): String {
        val out = StringBuilder()
        val manager = shadowOf(AppWidgetManager.getInstance(activity))
        for ((id, name) in widgets) {
            val view = manager.getViewFor(id)
            out.append("widget $name: ${describe(view)}\n")
            // Widgets are drawn exactly 720 wide; the float window below uses AT_MOST so it keeps
            // its own narrower width.
            png(view, "widget-$name", View.MeasureSpec.EXACTLY)
        }
        val notifications = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        for (n in shadowOf(notifications).allNotifications) {
            out.append("notification: ${n.extras.getCharSequence(Notification.EXTRA_TITLE)} | ${n.extras.getCharSequence(Notification.EXTRA_TEXT)}\n")
        }
        FloatWindow.get()?.takeIf { it.isShowing }?.view?.let {
            out.append("float window: ${describe(it)}\n")
            png(it, "float-window", View.MeasureSpec.AT_MOST)
        }
        val app = shadowOf(activity.application)
        val activities = mutableListOf<String>()
        // Robolectric hands back started activities newest first, so inserting at the front lists
        // them in start order; consuming them means each show reports only new starts.
        while (true) {
            val intent = app.nextStartedActivity ?: break
            activities.add(0, "activity ${intent.component?.className ?: intent.action} ${intent.data ?: ""}".trim())
        }
        (started + activities).forEach { out.append("started: $it\n") }
        started.clear()
        return out.toString().trimEnd().ifEmpty { "nothing shown" }
    }

    /** The views with ids: texts, whether an image is set, and the views that do not show. */
    private fun describe(view: View): String {
        val parts = mutableListOf<String>()
        fun walk(v: View) {
            // Only text and image views with an id are listed; containers are walked depth first,
            // so the parts follow layout order.
            if (v.id != View.NO_ID && (v is TextView || v is ImageView)) {
                val name = v.resources.getResourceEntryName(v.id)
                val value = if (v is TextView) "\"${v.text}\"" else if ((v as ImageView).drawable != null) "image" else "no image"
                parts += "$name=$value" + if (v.visibility != View.VISIBLE) " (hidden)" else ""
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return parts.joinToString(", ")
    }

    private fun png(view: View, name: String, widthMode: Int) {
        // The height is unspecified, so the view takes its natural height for the given width.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, widthMode), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // A view that measures to nothing leaves no file, since a bitmap cannot have a zero size.
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // The white fill goes first because a new ARGB bitmap starts transparent.
        Canvas(bitmap).apply { drawColor(Color.WHITE) }.let { view.draw(it) }
        File("target/start").mkdirs()
        File("target/start/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Idles the main looper, and starts and stops services as Android does, until all is quiet. */
    private fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 15_000
        var quiet = 0
        while (quiet < 5 && System.currentTimeMillis() < end) {
            // Quiet counts only checks in a row where the looper is idle and no service started or
            // stopped; any work resets it, so five quiet checks 60 ms apart, about 300 ms, end the
            // loop, and the 15-second limit ends it even when work keeps coming.
            if (looper.isIdle && !runServices()) quiet++ else { looper.idle(); quiet = 0 }
            Thread.sleep(60)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun runServices(): Boolean {
        val app = shadowOf(activity.application)
        var changed = false
        while (true) {
            val intent = app.nextStartedService ?: break
            val name = intent.component!!.className
            started += "service $name"
            // A running service gets another startCommand without a new create, as Android does; a
            // new one is built from its intent, created and then started.
            services[name]?.startCommand(0, 1)
                ?: services.put(name, Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create().startCommand(0, 1))
            changed = true
        }
        while (true) {
            val intent = app.nextStoppedService ?: break
            // Removing forgets the service so a later start creates it afresh; a stop for a
            // service never started does nothing.
            services.remove(intent.component!!.className)?.destroy()
            changed = true
        }
        return changed
    }
}

fun main() {
    // Running through JUnitCore lets Robolectric's runner set up the Android environment that run
    // needs; failures print their trace, and the exit code is then 1.
    val result = JUnitCore.runClasses(Start::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
