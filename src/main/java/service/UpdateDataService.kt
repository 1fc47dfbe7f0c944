package service

/** Refreshes what the app keeps from the server. */
class UpdateDataService {
    fun updateData() {
    }
}
