package app.mainhandler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

abstract class MainThreadHandler {

    companion object {

        @Volatile
        private var choreographer: Choreographer? = null

        init {
            // Wrap an asynchronous handler for the main thread; a failure is swallowed
            runCatching { MainHandlerContext(createMainHandler(Looper.getMainLooper())) }.getOrNull()
        }

        /**
         * Creates an asynchronous handler for the given looper based on API level.
         *
         * @param looper The looper the handler runs on
         * @return A Handler configured for async message processing
         */
        @JvmStatic
        fun createMainHandler(looper: Looper): Handler {
            if (Build.VERSION.SDK_INT >= 28) {
                // API 28+ (P - Pie): Handler.createAsync, looked up by reflection
                return Handler::class.java
                    .getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, looper) as Handler
            }
            val constructor: Constructor<Handler>
            try {
                // Access the hidden constructor: Handler(Looper, Callback, Boolean)
                // booleanValue "true" enables async message processing
                constructor = Handler::class.java
                    .getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
            } catch (e: NoSuchMethodException) {
                // If the hidden constructor is missing, fall back to a standard handler
                return Handler(looper)
            }
            return constructor.newInstance(looper, null, true)
        }
    }
}
