package components

import com.norneno.domain.App
import di.AppComponent

/** Hands out the running app's component. */
object ComponentHolder {
    /**
     * Each call asks App.instance again, and nothing is cached here.
     */
    fun get(): AppComponent = App.instance.getAppComponent()
}
