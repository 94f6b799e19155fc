package livedata

import androidx.lifecycle.MutableLiveData

/**
 * A LiveData that any thread may set through postValue.
 */
class PostableLiveData<T> : MutableLiveData<T>()
