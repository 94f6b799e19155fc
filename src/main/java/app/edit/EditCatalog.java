/*
 * Builds two fixed, ordered catalogs once, when the class loads: 19 genre entries and 10 mood
 * entries, each pairing drawable resource ids with a label. Both lists are static and created in
 * the static block. Each getter on the shared instance returns that same list. In both lists the
 * boolean argument is true only for the first entry, "Random" for genres and "Love" for moods.
 */
package app.edit;

import com.valmenix.module_edit.R;

import app.genre.GenreBean;
import app.genre.MoodBean;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class EditCatalog {

    /**
     * Shared instance that callers use to reach the getters; the lists themselves are static, so
     * every caller sees the same two lists.
     */
    @NotNull
    public static final EditCatalog instance = new EditCatalog();
    /**
     * Ordered list of 19 genres, from "Random" first to "Other" last, in the order of the array
     * literal in the static block.
     */
    @NotNull
    public static final List<GenreBean> genres;

    @NotNull
    public final List<GenreBean> getGenres() {
        return genres;
    }

    /**
     * Ordered list of 10 moods, "Love" first and "Bittersweet" last.
     */
    @NotNull
    public static final List<MoodBean> moods;

    @NotNull
    public final List<MoodBean> getMoods() {
        return moods;
    }

    static {
        int randomIcon = R.drawable.icon_genre_random;
        int randomUnselectedIcon = R.drawable.icon_genre_un_random;
        int randomName = R.string.rythmix_str_random;
        // The array has 19 slots; the last one is null here and is filled just below, before the
        // list is built from the array.
        GenreBean[] genreArray = new GenreBean[]{new GenreBean(randomIcon, randomUnselectedIcon, randomName, "Random", true, R.drawable.icon_genre_random_small), new GenreBean(R.drawable.icon_genre_electronic, R.drawable.icon_genre_un_electronic, R.string.music_genre_electronic, "Electronic", false, R.drawable.icon_genre_electronic_small), new GenreBean(R.drawable.icon_genre_pop, R.drawable.icon_genre_un_pop, R.string.music_genre_pop, "Pop", false, R.drawable.icon_genre_pop_small), new GenreBean(R.drawable.icon_genre_hip_hop, R.drawable.icon_genre_un_hip_hop, R.string.music_genre_hip_hop, "Hip Hop", false, R.drawable.icon_genre_hip_hop_small), new GenreBean(R.drawable.icon_genre_rock, R.drawable.icon_grnre_un_rock, R.string.music_genre_rock, "Rock", false, R.drawable.icon_genre_rock_small), new GenreBean(R.drawable.icon_genre_rap, R.drawable.icon_genre_un_rap, R.string.music_genre_rap, "Rap", false, R.drawable.icon_genre_rap_small), new GenreBean(R.drawable.icon_genre_rb, R.drawable.icon_genre_un_rb, R.string.music_genre_randb, "R&B", false, R.drawable.icon_genre_rb_small), new GenreBean(R.drawable.icon_genre_dance, R.drawable.icon_genre_un_dance, R.string.music_genre_dance, "Dance Pop", false, R.drawable.icon_genre_dance_small), new GenreBean(R.drawable.icon_genre_folk, R.drawable.icon_genre_un_folk, R.string.music_genre_folk, "Folk", false, R.drawable.icon_genre_folk_small), new GenreBean(R.drawable.icon_genre_country, R.drawable.icon_genre_un_country, R.string.music_genre_country, "Country", false, R.drawable.icon_genre_country_small), new GenreBean(R.drawable.icon_genre_jazz, R.drawable.icon_genre_un_jazz, R.string.music_genre_jazz, "Jazz", false, R.drawable.icon_genre_jazz_small), new GenreBean(R.drawable.icon_genre_blues, R.drawable.icon_genre_un_blues, R.string.music_genre_blues, "Blues", false, R.drawable.icon_genre_blues_small), new GenreBean(R.drawable.icon_genre_reggae, R.drawable.icon_genre_un_reggae, R.string.music_genre_reggae, "Reggae", false, R.drawable.icon_genre_reggae_small), new GenreBean(R.drawable.icon_genre_soul, R.drawable.icon_genre_un_soul, R.string.music_genre_soul, "Soul", false, R.drawable.icon_genre_soul_small), new GenreBean(R.drawable.icon_genre_metal, R.drawable.icon_genre_un_metal, R.string.music_genre_metal, "Metal", false, R.drawable.icon_genre_metal_small), new GenreBean(R.drawable.icon_genre_punk, R.drawable.icon_genre_un_punk, R.string.music_genre_punk, "Punk", false, R.drawable.icon_genre_punk_small), new GenreBean(R.drawable.icon_genre_house, R.drawable.icon_genre_un_house, R.string.music_genre_house, "House", false, R.drawable.icon_genre_house_small), new GenreBean(R.drawable.icon_genre_drum, R.drawable.icon_genre_un_drum, R.string.music_genre_drumbass, "Drum&Bass", false, R.drawable.icon_genre_drum_small), null};
        // "Other" uses the same drawable for its selected icon, its unselected icon and its small
        // icon.
        int otherIcon = R.drawable.edit_icon_style_other;
        int otherUnselectedIcon = R.drawable.edit_icon_style_other;
        int otherName = R.string.rythmix_str_template_tag_other;
        // Index 18 is the last slot of the array. If a genre is added to or removed from the
        // literal above, this index must move with it, or it overwrites a real genre and leaves a
        // null entry in the list.
        genreArray[18] = new GenreBean(otherIcon, otherUnselectedIcon, otherName, "Other", false, R.drawable.edit_icon_style_other);
        // The list keeps the array's order, so list positions match the array indices, with
        // "Other" at 18.
        genres = CollectionsKt.listOf(genreArray);
        // Each mood repeats one drawable for both icon arguments and one string for both text
        // arguments; only "Love" passes true.
        MoodBean loveMood = new MoodBean(R.drawable.edit_icon_love, R.drawable.edit_icon_love, "Love", "Love", true);
        MoodBean happyMood = new MoodBean(R.drawable.edit_icon_happy, R.drawable.edit_icon_happy, "Happy", "Happy", false);
        MoodBean heartbreakMood = new MoodBean(R.drawable.edit_icon_band, R.drawable.edit_icon_band, "Heartbreak", "Heartbreak", false);
        moods = CollectionsKt.listOf(loveMood, happyMood, heartbreakMood, new MoodBean(R.drawable.edit_icon_encourage, R.drawable.edit_icon_encourage, "Encourage", "Encourage", false), new MoodBean(R.drawable.edit_icon_sad, R.drawable.edit_icon_sad, "Sad", "Sad", false), new MoodBean(R.drawable.edit_icon_angry, R.drawable.edit_icon_angry, "Angry", "Angry", false), new MoodBean(R.drawable.edit_icon_funny, R.drawable.edit_icon_funny, "Funny", "Funny", false), new MoodBean(R.drawable.edit_icon_fire, R.drawable.edit_icon_fire, "Passion", "Passion", false), new MoodBean(R.drawable.edit_icon_nemaste, R.drawable.edit_icon_nemaste, "Respect", "Respect", false), new MoodBean(R.drawable.edit_icon_smiling, R.drawable.edit_icon_smiling, "Bittersweet", "Bittersweet", false));
    }
}
