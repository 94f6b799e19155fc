package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valmenix.zoo.base.template.db.SongInfo

/**
 * The template wizard's answers, shared by TemplateActivity and its three steps. The steps write
 * them; TemplateActivity sends them to submitSongByMode in its order: content is the song's "who",
 * description and relation the other person's name and whether it is sung, instrument and type
 * the user's own name and whether it is sung, bpm and accompaniment the why and the what, lyrics
 * the mood, genre the style.
 */
class CreationViewModel : ViewModel() {
    val content = MutableLiveData<String>()
    val description = MutableLiveData<String>()
    val relation = MutableLiveData<Boolean>()
    val instrument = MutableLiveData<String>()
    val type = MutableLiveData<Boolean>()
    val bpm = MutableLiveData<String>()
    val accompaniment = MutableLiveData<String>()
    val lyrics = MutableLiveData<String>()
    val genre = MutableLiveData<String>()
    private val songInfo = MutableLiveData<SongInfo>()

    /** An earlier template song whose answers the steps show again. */
    fun setSongInfo(info: SongInfo) = songInfo.setValue(info)

    fun songInfoLiveData(): LiveData<SongInfo> = songInfo

    fun setWhoName(name: String?) = content.setValue(name)

    fun setTargetName(name: String?) = description.setValue(name)

    fun setTargetSwitch(open: Boolean) = relation.setValue(open)

    fun targetSwitchState(): LiveData<Boolean> = relation

    fun setMyName(name: String?) = instrument.setValue(name)

    fun setMySwitch(open: Boolean) = type.setValue(open)

    fun mySwitchState(): LiveData<Boolean> = type

    fun updateMetaWhy(why: String?) = bpm.setValue(why)

    fun updateMetaWhat(what: String?) = accompaniment.setValue(what)

    fun setMood(mood: String?) = lyrics.setValue(mood)

    fun setGenre(name: String?) = genre.setValue(name)
}
