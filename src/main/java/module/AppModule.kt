/*
 * Hands out the app's dependencies. The controller and the favorites repository are created on
 * first use and then shared. Each call to updateDataService or changeVersionManager makes a new
 * object.
 */
package module

import a2.NorneNoController
import basket.Basket
import com.norneno.domain.App
import favorites.FavoriteRepository
import service.UpdateDataService
import version.ChangeVersionManager

/** Provides the app-wide objects the component injects. */
class AppModule(val app: App, val basket: Basket) {
    val norneNoController by lazy { NorneNoController() }
    val favoriteRepository by lazy { FavoriteRepository() }

    fun updateDataService() = UpdateDataService(norneNoController)

    fun changeVersionManager() = ChangeVersionManager(app)
}
