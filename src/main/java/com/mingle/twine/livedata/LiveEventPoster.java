package com.mingle.twine.livedata;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

/**
 * Signals an event that carries no value to the observers of a LiveData.
 */
public class LiveEventPoster {

    /** Sets the value at once on the main thread; from another thread it is posted to it. */
    public static void post(MutableLiveData<Void> event) {
        // setValue works only on the main thread. postValue delivers later, and several posts
        // before delivery collapse into one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            event.setValue(null);
        } else {
            event.postValue(null);
        }
    }
}
