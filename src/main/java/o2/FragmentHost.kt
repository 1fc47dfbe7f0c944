package o2

import androidx.appcompat.app.AppCompatActivity

/** The activity that hosts the app's screens; views check it before loading into a dying host. */
abstract class FragmentHost : AppCompatActivity()
