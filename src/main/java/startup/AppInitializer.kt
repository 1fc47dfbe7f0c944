package startup

import android.app.Application
import q1.AppConfig

/** Last step of the start: counts this launch. */
object AppInitializer {
    fun init(app: Application) {
        AppConfig.setLaunchCount(AppConfig.getLaunchCount() + 1)
    }
}
