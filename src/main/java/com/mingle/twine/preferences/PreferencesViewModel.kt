/*
 * Holds a user's match filters (gender, distance, age range, countries) for a preferences screen
 * and publishes them through LiveData. reloadUser reads the user from userRepository, builds
 * selectable Gender and Distance lists and posts them with the age range. The setters write into
 * that user object, update the selection flags and recompute hasChanges by comparing it with
 * UserDataManager's current user. savePreferences sends the user through the repository, toggling
 * loading and posting EventBus events on success or the error on failure. The two-argument
 * constructor must be used and reloadUser called first, since the setters do nothing to the user
 * while currentUser is null.
 */
package com.mingle.twine.preferences

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mingle.twine.models.Country
import com.mingle.twine.models.User
import com.mingle.twine.models.eventbus.UpdateLookingForGenderEvent
import com.mingle.twine.models.eventbus.UpdateMeetScreen
import com.mingle.twine.models.eventbus.UserPowerAccountUpdatedEvent
import com.mingle.twine.data.PreferenceStore
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.utils.analytics.AnalyticsLogger
import com.mingle.twine.utils.FeedManager
import com.mingle.twine.utils.LanguageUtils
import com.mingle.twine.utils.ListUtils
import com.mingle.twine.utils.SingleLiveEvent
import com.mingle.twine.livedata.LiveEventPoster
import com.mingle.twine.repository.UserRepository
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

class PreferencesViewModel : AndroidViewModel {

    private val displayableGenders = MutableLiveData<DisplayableGender>()
    private val displayableDistances = MutableLiveData<DisplayableDistance>()
    private val ageRange = MutableLiveData<Age>()
    private val loading = MutableLiveData<Boolean>()
    /**
     * savePreferences sets null here after a successful save and the throwable after a failed one.
     */
    private val errors = SingleLiveEvent<Throwable>()
    private val hasChanges = MutableLiveData<Boolean>()
    /**
     * Carries no value; it is only a signal, posted through LiveEventPoster after a reload, a
     * country change or a power account update.
     */
    private val updateEvent = MutableLiveData<Void>()
    /**
     * Holds the latest result of hasCountryFilter, refreshed by reloadUser and
     * setLookingForCountries.
     */
    private val filtersChanged = MutableLiveData<Boolean>()

    /**
     * User being edited, read from userRepository in reloadUser; every change check compares it
     * field by field with UserDataManager's current user.
     */
    private var currentUser: User? = null
    /**
     * The setters flip the selected flags of these entries in place rather than rebuilding the
     * lists.
     */
    private var genders = emptyList<Gender>()
    private var distances = emptyList<Distance>()

    private val disposables = CompositeDisposable()

    // Fixed km values mapped to rounded mile values; other values are converted directly
    private val kmToMilesMap = mapOf(50 to 25, 100 to 50, 150 to 100, 400 to 250, 800 to 500)

    /**
     * Read once from PreferenceStore; they stand in when the user has no stored age bound.
     */
    private val defaultMaxAge: Int
    private val defaultMinAge: Int
    /**
     * Set only by the two-argument constructor, so reloadUser and savePreferences throw
     * UninitializedPropertyAccessException on an instance built with the one-argument constructor
     * alone.
     */
    private lateinit var userRepository: UserRepository

    constructor(application: Application) : super(application) {
        defaultMaxAge = PreferenceStore.getInstance().getDefaultMaxAge(application)
        defaultMinAge = PreferenceStore.getInstance().getDefaultMinAge(application)
    }

    constructor(application: Application, userRepository: UserRepository) : this(application) {
        this.userRepository = userRepository
        // Needed for onEvent to receive UserPowerAccountUpdatedEvent; onCleared undoes it.
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        // Disposes a pending saveUser subscription so its callbacks no longer write to this
        // model's LiveData.
        disposables.clear()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Map entries win, otherwise the value is divided by 1.6 and truncated: 400 gives 250 from the
     * map, 200 gives 125, and 30 gives 18.75, which becomes 18.
     */
    fun kmToMiles(km: Int): Int {
        return kmToMilesMap[km] ?: (km / 1.6).toInt()
    }

    fun getAgeRange(): LiveData<Age> = ageRange

    fun getHasChanges(): LiveData<Boolean> = hasChanges

    fun getDisplayableDistances(): LiveData<DisplayableDistance> = displayableDistances

    fun getErrors(): LiveData<Throwable> = errors

    /**
     * MAIN delivery keeps reloadUser's direct LiveData value writes on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserPowerAccountUpdatedEvent?) {
        reloadUser()
        LiveEventPoster.post(updateEvent)
    }

    private fun hasCountriesChanged(): Boolean {
        // Holds two entries only when both users exist, and the saved/edited destructuring relies
        // on this argument order; if either is null the result is false.
        val users = listOfNotNull(UserDataManager.getInstance().currentUser, currentUser)
        if (users.size == 2) {
            val (savedUser, editedUser) = users
            return !ListUtils.isEqual(savedUser.lookingForCountries, editedUser.lookingForCountries)
        }

        return false
    }

    private fun refreshHasChanges() {
        val user = UserDataManager.getInstance().currentUser
        if (user != null) {
            // Skipped entirely when there is no saved user, leaving the previous value; the checks
            // short-circuit at the first difference.
            hasChanges.value = hasGenderChanged()
                    || user.lookingForDistance != currentUser?.lookingForDistance
                    || hasAgeRangeChanged()
                    || hasFlagChanged()
                    || hasCountriesChanged()
        }
    }

    /**
     * No check that min is not above max; the range is posted even when there is no user.
     */
    fun setAgeRange(min: Int, max: Int) {
        currentUser?.lookingForMinAge = min
        currentUser?.lookingForMaxAge = max
        ageRange.value = Age(min, max)
        refreshHasChanges()
    }


    /**
     * Only entries whose value equals distance are marked, so a value missing from the list leaves
     * nothing selected.
     */
    fun setDistance(distance: Int) {
        currentUser?.lookingForDistance = distance

        for (item in distances) {
            item.selected = item.distance == distance
        }

        // forceRefresh is false for user edits and true for reloadUser's rebuilds.
        displayableDistances.value = DisplayableDistance(false, distances)
        refreshHasChanges()
    }

    fun setGender(selectedGender: String) {
        val settings = currentUser?.channelSetting

        // The choice is applied only when the channel offers genders, but hasChanges is recomputed
        // either way.
        if (settings?.genders != null) {
            currentUser?.lookingFor = selectedGender
            for (item in genders) {
                item.selected = item.gender == selectedGender
            }
            displayableGenders.value = DisplayableGender(false, genders)
        }

        refreshHasChanges()
    }

    fun setLookingForCountries(lookingForCountries: List<Country>) {
        // Only the country codes are stored.
        currentUser?.lookingForCountries = ArrayList(lookingForCountries.map { it.code })

        refreshHasChanges()

        LiveEventPoster.post(updateEvent)
        this.filtersChanged.value = hasCountryFilter()
    }

    private fun hasFlagChanged(): Boolean {
        var flagChanged = false

        val users = listOfNotNull(UserDataManager.getInstance().currentUser, currentUser)
        if (users.size == 2) {
            val (savedUser, editedUser) = users
            // With no saved flag, only an edited value of true counts as a change: null or false
            // does not. Once saved, any difference counts, including false to null.
            flagChanged = if (savedUser.reviewBonusClaimed == null) {
                editedUser.reviewBonusClaimed != null && editedUser.reviewBonusClaimed != false
            } else {
                savedUser.reviewBonusClaimed != editedUser.reviewBonusClaimed
            }
        }

        return flagChanged
    }

    private fun hasAgeRangeChanged(): Boolean {
        var hasChanged = false
        val users = listOfNotNull(UserDataManager.getInstance().currentUser, currentUser)
        if (users.size == 2) {
            val (savedUser, editedUser) = users
            // A missing saved bound counts as the default, so with a default of 18 an edited 18 is
            // unchanged while 20 is a change.
            hasChanged = if (savedUser.lookingForMinAge == null) {
                editedUser.lookingForMinAge != null && editedUser.lookingForMinAge != defaultMinAge
            } else {
                savedUser.lookingForMinAge != editedUser.lookingForMinAge
            }

            // A changed minimum is enough, so the maximum is not checked.
            if (hasChanged) {
                return true
            }

            hasChanged = if (savedUser.lookingForMaxAge == null) {
                editedUser.lookingForMaxAge != null && editedUser.lookingForMaxAge != defaultMaxAge
            } else {
                savedUser.lookingForMaxAge != editedUser.lookingForMaxAge
            }
        }

        return hasChanged
    }

    private fun hasGenderChanged(): Boolean {
        var hasChanged = false
        val users = listOfNotNull(UserDataManager.getInstance().currentUser, currentUser)
        if (users.size == 2) {
            val (savedUser, editedUser) = users
            // Plain, case-sensitive string comparison.
            hasChanged = savedUser.lookingFor != editedUser.lookingFor
        }

        return hasChanged
    }

    fun getDisplayableGenders(): LiveData<DisplayableGender> = displayableGenders

    fun savePreferences() {
        val user = currentUser
        if (user != null) {
            // Captured before subscribing, so the success handler uses the comparison made before
            // this save ran.
            val hasGenderChanged = hasGenderChanged()

            disposables.add(
                    userRepository.saveUser(user)
                            .doOnSubscribe { loading.value = true }
                            .doOnEach { loading.value = false }
                            .subscribe({
                                if (hasGenderChanged) {
                                    EventBus.getDefault().post(UpdateLookingForGenderEvent())
                                }
                                EventBus.getDefault().post(UpdateMeetScreen())
                                FeedManager.getInstance().loadFeedUsers()
                                errors.value = null
                            }) { errors.value = it }
            )

            // Logged right after subscribing, without waiting for the save result; the unit is
            // always written as km, and a null bound is printed as null.
            val distance = String.format(Locale.US, "%d%s", user.lookingForDistance, "km")
            val ageRange = String.format(Locale.US, "%d-%d", user.lookingForMinAge, user.lookingForMaxAge)

            AnalyticsLogger.logFilters(distance, ageRange)
        }
    }

    fun getDefaultMaxAge(): Int = defaultMaxAge

    fun getDefaultMinAge(): Int = defaultMinAge

    /**
     * True only when the channel settings list at least one country.
     */
    fun hasSettingsOptions(): Boolean {
        val option = currentUser?.channelSetting
        return !option?.countries.isNullOrEmpty()
    }

    // A filter is active unless the only selected country is the user's own one or the power account has expired
    private fun hasCountryFilter(): Boolean {
        // With no country list there is no filter; when the user has no country code, any list,
        // even an empty one, counts as a filter.
        val countries = currentUser?.lookingForCountries ?: return false
        if (!TextUtils.isEmpty(currentUser?.countryCode)) {
            if (isLookingForEveryone()) {
                return false
            }
            // A list holding just the own code returns false, while the own code plus any other
            // returns true.
            if (countries.size == 1 && countries.contains(currentUser?.countryCode)) {
                return false
            }
        }
        return true
    }

    fun getLookingForLabel(): String {
        val user = currentUser

        // Falls back to the user's own country when the power account has expired or no countries
        // are chosen; otherwise every chosen country is named, joined with commas.
        return if (user == null) {
            ""
        } else {
            if (user.isPowerAccountExpired || ListUtils.isEmpty(user.lookingForCountries)) {
                // Country names are localized into the language stored in the app preferences, not
                // the device locale.
                if (TextUtils.isEmpty(user.countryCode)) "" else Locale("", user.countryCode).getDisplayCountry(Locale(LanguageUtils.getLanguageFromPreference(getApplication())))
            } else {
                val localNames = ArrayList<String>()
                for (code in user.lookingForCountries) {
                    localNames.add(Locale("", code).getDisplayCountry(Locale(LanguageUtils.getLanguageFromPreference(getApplication()))))
                }

                TextUtils.join(", ", localNames)
            }
        }
    }

    fun isLookingForEveryone(): Boolean {
        // No user counts as looking for everyone.
        return (currentUser?.isPowerAccountExpired ?: true)
    }

    fun getLookingForCountries(): ArrayList<String> {
        return currentUser?.lookingForCountries ?: ArrayList()
    }

    fun getFiltersChanged(): MutableLiveData<Boolean> {
        return filtersChanged
    }

    fun getUpdateEvent(): LiveData<Void> {
        return updateEvent
    }

    fun getLoading(): LiveData<Boolean> {
        return loading
    }

    fun reloadUser() {
        currentUser = userRepository.getCurrentUser()
        // Local copy gives a smart-castable non-null value, since the property is a mutable var.
        val currentUser = this.currentUser

        if (currentUser != null) {
            val availableGenders = currentUser.channelSetting?.genders
            // Fewer than two genders yields an empty list, so no gender choice is offered.
            genders = if ((availableGenders?.size ?: 0) < 2)
                emptyList()
            else
                availableGenders?.map { gender ->
                    Gender(gender, ListUtils.getGenderResId(gender), gender.equals(this.currentUser?.lookingFor, true))
                } ?: emptyList()

            this.displayableGenders.value = DisplayableGender(true, genders)

            val distances = currentUser.channelSetting?.distances

            this.distances = if (distances == null || distances.isEmpty()) {
                emptyList()
            } else {
                distances.map { distance ->
                    Distance(distance, distance == this.currentUser?.lookingForDistance
                            ?: -1)
                }
            }

            this.displayableDistances.value = DisplayableDistance(true, this.distances)

            // Missing bounds fall back to the PreferenceStore defaults.
            val minAge = this.currentUser?.lookingForMinAge ?: defaultMinAge
            val maxAge = this.currentUser?.lookingForMaxAge ?: defaultMaxAge
            ageRange.value = Age(minAge, maxAge)

            LiveEventPoster.post(updateEvent)
            filtersChanged.value = hasCountryFilter()
        }
    }

    /**
     * selected is mutable so setGender can move the selection without rebuilding the list.
     */
    data class Gender(val gender: String, val displayGenderResId: Int, var selected: Boolean)

    data class DisplayableGender(val forceRefresh: Boolean, val genders: List<Gender>)

    data class Age(val minAge: Int, val maxAge: Int)

    data class Distance(val distance: Int, var selected: Boolean)

    data class DisplayableDistance(val forceRefresh: Boolean, val distances: List<Distance>)
}
