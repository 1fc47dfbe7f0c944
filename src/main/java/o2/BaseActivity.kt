package o2

/** The app's base activity: the activity that hosts the screens. */
typealias BaseActivity = FragmentHost
