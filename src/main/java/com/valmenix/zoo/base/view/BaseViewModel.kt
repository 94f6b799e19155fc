/*
 * Gives view models a shared CompositeDisposable that is disposed on clearing, and delegates
 * ICommonUseCase calls to a CommonSignalUseCase by default.
 */
package com.valmenix.zoo.base.view

import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModel
import com.welvilio.face.base.usecase.IBaseUseCase
import com.welvilio.face.base.usecase.ICommonUseCase
import io.reactivex.disposables.CompositeDisposable
import app.usecase.signal.CommonSignalUseCase

open class BaseViewModel @JvmOverloads constructor(
    private val commonUseCase: ICommonUseCase = CommonSignalUseCase()
) : ViewModel(), ICommonUseCase by commonUseCase {

    val disposables = CompositeDisposable()

    @CallSuper
    public override fun onCleared() {
        super.onCleared()
        // Subclasses that implement IBaseUseCase also get execute() called.
        disposables.dispose()
        (this as? IBaseUseCase)?.execute()
    }

}
