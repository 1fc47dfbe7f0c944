package startup

import android.app.Application
import g1.KeyboardHelper
import q1.AppConfig

/** Last step of the start: counts this launch and lets KeyboardHelper follow the activity on screen. */
object AppInitializer {
    fun init(app: Application) {
        AppConfig.setLaunchCount(AppConfig.getLaunchCount() + 1)
        app.registerActivityLifecycleCallbacks(KeyboardHelper)
    }
}
