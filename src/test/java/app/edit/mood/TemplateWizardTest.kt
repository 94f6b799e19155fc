/*
 * Drives the three creation step fragments inside one activity and checks what they write into
 * CreationViewModel, which they share with the test through ViewModelProvider(activity). The first
 * test types and taps answers and reads them back from the model; the second feeds the model a
 * song whose template answer is empty and checks that no thread crashes.
 */
package app.edit.mood

import android.app.Application
import android.os.Looper
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.SongInfo
import com.valmenix.zoo.base.template.db.SpiltInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import viewmodel.CreationViewModel
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TemplateWizardTest {

    @Test
    fun stepsWriteTheAnswersTheTemplatePageSends() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The AppCompat theme is set before the fragments are added, so their views inflate with
        // it.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        val relation = RelationStep1Fragment()
        val mood = MoodStepFragment()
        val step2 = EditStep2Fragment()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, relation).add(android.R.id.content, step2).add(android.R.id.content, mood)
            .commitNow()
        // commitNow creates the views synchronously; idling then runs whatever they posted to the
        // main looper.
        shadowOf(Looper.getMainLooper()).idle()
        val answers = ViewModelProvider(activity)[CreationViewModel::class.java]

        relation.requireView().findViewById<EditText>(R.id.editWho).setText("my sister")
        step2.requireView().findViewById<EditText>(R.id.edit1).setText("her birthday")
        // The second mood tag is "Happy".
        mood.requireView().findViewById<FlexboxLayout>(R.id.flexBox).getChildAt(1).performClick()
        // the third style of step 3's row is "Pop"
        mood.requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        // editWho fills content, edit1 fills bpm, the tapped mood tag fills lyrics and the tapped
        // style fills genre.
        assertEquals("my sister", answers.content.value)
        assertEquals("her birthday", answers.bpm.value)
        assertEquals("Happy", answers.lyrics.value)
        assertEquals("Pop", answers.genre.value)
    }

    @Test
    fun aSongWithEmptyTemplateAnswersOpensTheStepsWithoutACrash() {
        // The steps read the song on a background thread; a failure there would end the app.
        val crashes = CopyOnWriteArrayList<Throwable>()
        // The previous handler is saved and restored in finally so later tests keep it; the list
        // is a CopyOnWriteArrayList because the handler adds from other threads while the test
        // reads.
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat)
            val step2 = EditStep2Fragment()
            activity.supportFragmentManager.beginTransaction()
                .add(android.R.id.content, RelationStep1Fragment()).add(android.R.id.content, step2)
                .add(android.R.id.content, MoodStepFragment())
                .commitNow()
            shadowOf(Looper.getMainLooper()).idle()
            // a song made from a template whose answers came back empty
            val song = SongInfo().apply { prepares = listOf(SpiltInfo().apply { type = "13"; assetInfo = "" }) }
            ViewModelProvider(activity)[CreationViewModel::class.java].setSongInfo(song)
            // The sleep gives the background read time to finish; the idle that follows delivers
            // its results to the views on the main looper.
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()

            assertEquals(emptyList<Throwable>(), crashes.toList())
            // The empty answer leaves the step's field empty.
            assertEquals("", step2.requireView().findViewById<EditText>(R.id.edit1).text.toString())
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }
}
