package di

import com.norneno.domain.App

/** Sets the injected fields of the app's classes. */
interface AppComponent {
    fun inject(app: App)
}
