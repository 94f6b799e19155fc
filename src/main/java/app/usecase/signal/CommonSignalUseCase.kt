/*
 * Holds a visibility flag and an update signal in two RxJava BehaviorSubjects; setVisible pushes
 * the flag, and hide emits Unit on the update stream without changing the flag.
 */
package app.usecase.signal

import com.welvilio.face.base.usecase.ICommonUseCase
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class CommonSignalUseCase: ICommonUseCase {

    private val flagSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * With no initial value, subscribers get nothing until the first hide call; after that, each
     * new subscriber immediately receives the latest Unit.
     */
    private val signalSubject:BehaviorSubject<Unit> = BehaviorSubject.create()

    override fun observeUpdates(): Observable<Unit> {
        return signalSubject
    }

    override fun observeVisibility(): Observable<Boolean> {
        return flagSubject
    }

    override fun hide(){
        signalSubject.onNext(Unit)
    }

    override fun setVisible(flag: Boolean){
        flagSubject.onNext(flag)
    }

}
