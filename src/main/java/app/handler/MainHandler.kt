/*
 * Builds Android Handlers whose messages can be asynchronous, and wraps one on the main looper as
 * a coroutine dispatcher. createHandler picks its path by API level: the public createAsync
 * factory from 28 on, otherwise the three-argument constructor found by reflection, otherwise a
 * plain Handler.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.InvocationTargetException
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

abstract class MainHandler {
    companion object {
        @Volatile
        private var choreographer: Choreographer? = null

        /**
         * Null when any reflective step in createHandler throws, because runCatching swallows the
         * exception, so callers must handle null.
         */
        @JvmField
        val mainHandler: HandlerDispatcher? =
            runCatching {
                createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
            }.getOrNull()

        @JvmStatic
        @Throws(
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        fun createHandler(looper: Looper, async: Boolean): Handler {
            if (!async) return Handler(looper)
            if (Build.VERSION.SDK_INT >= 28) {
                // Handler.createAsync
                val m = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                return m.invoke(null, looper) as Handler
            }
            // Handler(Looper, null, true)
            val ctor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
            } catch (e: NoSuchMethodException) {
                // Without that constructor the result is an ordinary synchronous Handler, so the
                // async request is quietly dropped.
                return Handler(looper)
            }
            return ctor.newInstance(looper, null, true)
        }
    }
}
