package com.velrotor.reader.ui.tracking.consent

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Carries the consent dialog's result to the activity that showed it.
 */
class Consent3SharedViewModel : ViewModel() {
    private val events = PublishSubject.create<ViewModelEvents>()

    val eventStream: Observable<ViewModelEvents> = events

    fun post(event: ViewModelEvents) = events.onNext(event)

    sealed class ViewModelEvents {
        data class FinishedFlow(val allowTracking: Boolean) : ViewModelEvents()
    }
}
