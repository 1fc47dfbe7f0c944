package q1

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.locations.Branch
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District
import com.norneno.domain.App
import java.util.Locale

/** The chosen location and the launch counters, kept in SharedPreferences. */
object AppConfig {
    /** The language the app's texts are in. */
    fun language(): String = Locale.getDefault().language

    /**
     * These key names are what is stored; renaming one loses the value already saved under it.
     */
    private const val LAUNCH_COUNT = "launch_count"
    private const val ROUND_NUMBER = "round_number"
    private const val COUNTRY = "country"
    private const val CITY = "city"
    private const val DISTRICT = "district"
    private const val BRANCH = "branch"
    private const val CURRENCY_SYMBOL = "currency_symbol"
    private const val MAP_HIDDEN = "map_hidden"
    private const val PICKUP = "pickup"
    private const val PICKUP_ADDRESS = "pickup_address"
    private const val PRIVACY_URL = "privacy_url"

    private val gson = Gson()

    /**
     * Looked up on every access; Android returns the same instance for the same name, so this
     * reads no file each time.
     */
    private val prefs: SharedPreferences
        get() = App.instance.getSharedPreferences("app_config", Context.MODE_PRIVATE)

    /**
     * Objects are stored as JSON strings; a missing key gives null.
     */
    private fun <T> read(key: String, type: Class<T>): T? = prefs.getString(key, null)?.let { gson.fromJson(it, type) }

    /**
     * A null value removes the key, as SharedPreferences.Editor treats putString with null, so
     * clearing the country or city makes isInitialized false.
     */
    private fun write(key: String, value: Any?) = prefs.edit().putString(key, value?.let { gson.toJson(it) }).apply()

    /** The number of launches so far; AppInitializer counts each start. */
    fun getLaunchCount(): Int = prefs.getInt(LAUNCH_COUNT, 0)

    /**
     * apply changes the in-memory value at once and writes to disk later.
     */
    fun setLaunchCount(value: Int) = prefs.edit().putInt(LAUNCH_COUNT, value).apply()

    /** The number of decimal places prices are shown with. */
    fun getRoundNumber(): Int = prefs.getInt(ROUND_NUMBER, 2)

    /**
     * Until set, prices use 2 decimal places.
     */
    fun setRoundNumber(value: Int) = prefs.edit().putInt(ROUND_NUMBER, value).apply()

    /** The currency sign prices are shown with; empty when the server gave none. */
    fun currencySymbol(): String = prefs.getString(CURRENCY_SYMBOL, null).orEmpty()

    /**
     * Null removes the key, so currencySymbol then returns an empty string.
     */
    fun setCurrencySymbol(value: String?) = prefs.edit().putString(CURRENCY_SYMBOL, value).apply()

    /** True once a country and a city have been chosen and saved. */
    fun isInitialized(): Boolean = prefs.contains(COUNTRY) && prefs.contains(CITY)

    fun currentCountry(): Country? = read(COUNTRY, Country::class.java)

    fun currentCity(): City? = read(CITY, City::class.java)

    fun getCityId(): Int? = currentCity()?.id

    fun currentDistrict(): District? = read(DISTRICT, District::class.java)

    fun currentBranch(): Branch? = read(BRANCH, Branch::class.java)

    fun getBranchId(): Int? = currentBranch()?.id

    fun getChainId(): Int? = currentBranch()?.chainId

    /** True when the server asks the screens to leave their maps out. */
    fun isMapHidden(): Boolean = prefs.getBoolean(MAP_HIDDEN, false)

    fun setMapHidden(value: Boolean) = prefs.edit().putBoolean(MAP_HIDDEN, value).apply()

    /**
     * Both are written even when null, and a null one is removed, so isInitialized is true only
     * when both are non-null.
     */
    fun saveLocation(country: Country?, city: City?) {
        write(COUNTRY, country)
        write(CITY, city)
    }

    /** The saved country and city, as saveLocation keeps them. */
    var savedCountry: Country?
        get() = currentCountry()
        set(value) = write(COUNTRY, value)

    var savedCity: City?
        get() = currentCity()
        set(value) = write(CITY, value)

    /** The saved country's zone. */
    val zone: String? get() = currentCountry()?.zone

    /** The countries of the last answer, and a choice not yet saved; kept while the app runs. */
    var countries: List<Country>? = null
    /**
     * Held in memory only and lost when the process ends, unlike the saved values.
     */
    var selectedCountry: Country? = null
    var selectedCity: City? = null

    fun setCurrentDistrict(district: District?) = write(DISTRICT, district)

    fun setCurrentBranch(branch: Branch?) = write(BRANCH, branch)

    /** True when the order is to be picked up, false when it is to be delivered. */
    fun isPickup(): Boolean = prefs.getBoolean(PICKUP, false)

    fun setPickup(value: Boolean) = prefs.edit().putBoolean(PICKUP, value).apply()

    /** The pickup point the last order was, or the next is, picked up at. */
    fun pickupAddress(): PickupAddress? = read(PICKUP_ADDRESS, PickupAddress::class.java)

    fun setPickupAddress(address: PickupAddress?) = write(PICKUP_ADDRESS, address)
    /**
     * Same as isPickup.
     */
    fun isPickupDelivery(): Boolean = isPickup()

    /** Nothing is paid for delivery: the order is picked up, or the branch delivers for free. */
    fun deliveryFree(): Boolean = isPickup() || delivery.DeliveryInfo.getDeliveryPrice() <= 0

    object DELIVERY_IS_AVAILABLE {
        /**
         * Delivery counts as selected whenever pickup is off, so the two never hold together.
         */
        fun isDeliverySelected(): Boolean = !isPickup()
    }

    /** The shop's privacy policy, shown from the sign-in screen. */
    fun getPrivacyUrl(): String = prefs.getString(PRIVACY_URL, null).orEmpty()

    /**
     * Null removes the key, so getPrivacyUrl then returns an empty string.
     */
    fun setPrivacyUrl(value: String?) = prefs.edit().putString(PRIVACY_URL, value).apply()

    /** The current branch's phone, as the server wrote it or, without [formatted], its digits alone. */
    fun getPhone(formatted: Boolean): String? = currentBranch()?.phone?.let { if (formatted) it else it.filter(Char::isDigit) }
}
