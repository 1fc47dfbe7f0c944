package r1

import q1.AppConfig

/** Forgets the data that belongs to the previous country: its district and branch. */
object AppDataCleaner {
    fun clean() {
        AppConfig.setCurrentDistrict(null)
        AppConfig.setCurrentBranch(null)
    }
}
