/*
 * Sets up SlideActivity and moves its ViewPager2 to each of its three intro pages in turn. For
 * each page it checks that the page's PlayerView holds a player whose current item is the matching
 * raw video, set to repeat one item and to play when ready. Pages are switched without smooth
 * scrolling, and the main looper is idled so that the page's view holder is bound before the test
 * looks it up.
 */
package slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.priretro.ailab.slide.SlideActivity;
import com.valmenix.module_edit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The intro's pages as SlideActivity shows them: each page loops its own video. */
@RunWith(RobolectricTestRunner.class)
public class SlideAdapterTest {

    @Test
    public void eachIntroPageLoopsItsOwnVideo() {
        SlideActivity activity = Robolectric.buildActivity(SlideActivity.class).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.viewpager);
        int[] videos = {R.raw.slide_video1, R.raw.slide_video2, R.raw.slide_video3};
        for (int page = 0; page < 3; page++) {
            // Without smooth scrolling the page is selected at once, with no animation left to
            // run.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            // ViewPager2 keeps its pages in an inner RecyclerView, its first child.
            RecyclerView pages = (RecyclerView) pager.getChildAt(0);
            PlayerView view = pages.findViewHolderForAdapterPosition(page).itemView.findViewById(R.id.video_view);
            Player player = view.getPlayer();
            // A raw resource's URI is the package name and the resource id; for page 1 it ends in
            // the id of slide_video2.
            assertEquals("android.resource://" + activity.getPackageName() + "/" + videos[page],
                    player.getCurrentMediaItem().localConfiguration.uri.toString());
            assertEquals(Player.REPEAT_MODE_ONE, player.getRepeatMode());
            assertTrue(player.getPlayWhenReady());
        }
    }
}
