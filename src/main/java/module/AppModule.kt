package module

import basket.Basket
import com.norneno.domain.App
import service.UpdateDataService
import version.ChangeVersionManager

/** Provides the app-wide objects the component injects. */
class AppModule(val app: App, val basket: Basket) {
    fun updateDataService() = UpdateDataService()

    fun changeVersionManager() = ChangeVersionManager(app)
}
