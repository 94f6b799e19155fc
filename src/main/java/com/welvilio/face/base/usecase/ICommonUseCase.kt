/*
 * Contract for toggling visibility and observing visibility and update events as RxJava
 * Observables.
 */
package com.welvilio.face.base.usecase

import io.reactivex.Observable

interface ICommonUseCase {

    fun setVisible(isShow: Boolean)

    fun hide()

    fun observeVisibility(): Observable<Boolean>

    fun observeUpdates(): Observable<Unit>
}
