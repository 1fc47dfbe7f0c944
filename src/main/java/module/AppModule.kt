package module

import a2.NorneNoController
import basket.Basket
import com.norneno.domain.App
import service.UpdateDataService
import version.ChangeVersionManager

/** Provides the app-wide objects the component injects. */
class AppModule(val app: App, val basket: Basket) {
    val norneNoController by lazy { NorneNoController() }

    fun updateDataService() = UpdateDataService(norneNoController)

    fun changeVersionManager() = ChangeVersionManager(app)
}
