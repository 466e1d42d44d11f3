package com.mingle.twine.coinsdialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of the app's dialogs: the content view comes from whichever of the three hooks a dialog
 * overrides (created after the dialog, so the hooks can reach its window), and work added with
 * [addDisposable] is disposed when the view is destroyed.
 */
open class BaseDialogFragment : DialogFragment() {
    private val disposables = CompositeDisposable()

    /**
     * Chain: onCreateDialogView, then onCreateContentView, then createView. A dialog overrides one
     * level, and overriding a higher level skips the ones below it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return onCreateDialogView(inflater, container, savedInstanceState)
    }

    open fun onCreateDialogView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return onCreateContentView(inflater, container, savedInstanceState)
    }

    open fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createView(inflater, container, savedInstanceState)
    }

    open fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no override the fragment has no content view.
        return null
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onDestroyView() {
        // clear keeps the composite usable, unlike dispose, so work added after the view is
        // recreated is still tracked.
        disposables.clear()
        super.onDestroyView()
    }
}
