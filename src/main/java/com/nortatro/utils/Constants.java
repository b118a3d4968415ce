/*
 * Collects the string and integer constants shared across the app. The groups cover local
 * broadcast actions, SharedPreferences keys, settings keys and theme identifiers, sort-mode
 * values, and result codes for adding a song to a playlist. Nested classes group them, so callers
 * write Constants.Group.NAME. Inner classes may declare these fields because they are compile-time
 * constants of String or int type. Where a value serves as a stored key, changing it means data
 * saved under the old value is no longer found.
 */
package com.nortatro.utils;

public class Constants
{
    /**
     * Action strings for local broadcasts. Only equality between sender and receiver matters, so
     * each side must use the constant rather than retyping the literal.
     */
    public class LocalBroadcastReceiverIntentFilters
    {
        public static final String MUSICSERVICETONOWPLAYING = "musicservicetonaowplaying";
        public static final String ARTISTDETAILSTOSONGSTAB = "artistdetailstosongstab";
        public static final String ARTISTDETAILSTOALBUMSTAB = "artistdetailstoalbumstab";
    }

    public class GeneralConst
    {
        /**
         * Because this is a compile-time constant, the compiler copies it into every class that
         * reads it. After changing it, those classes must be recompiled.
         */
        public static final String LASTFMAPIKEY = "YOUR_LASTFM_API_KEY";
    }

    /**
     * Besides the setting keys, this group holds one string per color theme. Each theme string
     * must differ from the others so a stored choice maps back to exactly one theme.
     */
    public class SettingsVariables
    {
        public static final String HEADPHONES_DISCONNECTED_VALUE = "headphonesdisconnctedcalue";
        public static final String AWAKE_GENERAL = "awakegeneral";
        public static final String AWAKE_NOWPLAY = "awakenowplay";
        public static final String SLEEP_TIMER_CB = "sleeptimercb";
        public static final String SLEEP_TIMER_TIME = "sleeptimertime";
        public static final String MIN_SONG_DURATION_CB = "minsongdurationcb";
        public static final String MIN_SONG_DURATION_TIME = "minsongdurationtime";
        public static final String IS_CUSTOM_IMAGE_LOADED = "iscustomimageloaded";
        public static final String CUSTOM_IMAGE_PATH = "customimagepath";
        public static final String REMOVE_BCK_IMAGE_BLUR_VALUE = "removebckimageblurvalue";
        public static final String USE_TRANSPARENCY_VALUE = "usetransparencyvalue";
        public static final String LAYOUT_SELECTION = "layoutselection";
        public static final String WHITE_THEME = "whitteme";
        /**
         * The theme values need not match their constant names; only their distinctness is relied
         * on when they are compared.
         */
        public static final String BLACK_THEME = "blacktheme";
        public static final String BLUE_THEME = "bluepinktheme";
        public static final String YELLOW_THEME = "yellowtheme";
        public static final String RED_THEME = "redtheme";
        public static final String GREEN_THEME = "greentheme";
        public static final String GRAY_THEME = "graytheme";
        public static final String LIME_THEME = "limetheme";
        public static final String TEAL_THEME = "tealtheme";
        public static final String PINK_THEME = "pinktheme";
        public static final String PURPLE_THEME = "purpletheme";
        public static final String BLUE_GRAY_THEME = "bluegraytheme";
    }

    /**
     * Keys for values kept in SharedPreferences. Two keys with the same string would read and
     * overwrite the same entry, so every value here must stay unique within the preferences file
     * it is used with.
     */
    public class SharedPreferencesConsts
    {
        public static final String ARTISTSTITLEARTISTDETAILS = "artiststitleartistdetails";
        public static final String ARTISTDETAILSSTARTEDFROM = "artistdetaislstartedfrom";
        public static final String ARTIST_ALBUMS_SORT_MODE = "artistalbumssortmode";
        public static final String ARTIST_SONGS_SORT_MODE = "artistsongssortmode";
        public static final String SONG_SORT_MODE = "songsortmode";
        public static final String ALBUMS_SORT_MODE = "albumssortmode";
        public static final String APP_THEME = "apptheme";
        public static final String NOWPLAYINGISLISTVISIBLE = "islistvisiblenowplaying";
        public static final String NOWPLAYINGISSHUFFLEENGAGED = "nowplayingisshuffleengaged";
        public static final String NOWPLAYINGISREPEATENGAGED = "nowplayingisrepeatengaged";
        public static final String NOWPLAYINGSONGPOSITION = "songpositionnowplaying";
        public static final String NOWPLAYINGSTARTEDFROMSTRING = "nowplayingstartedfromstring";
        public static final String PLAYLISTSSTARTEDFROM = "playlistsstartedfrom";
        public static final String SONGSACTIVITYSTARTEDFROM = "songsactivitstartedfrom";
        public static final String MUSICSERVICESONGPOSITION = "musicservicesongposition";
        public static final String ALBUMSTITLEALBUMSSONGS = "albumtitlealbumssongs";
        public static final String ALBUMSPOSITIONALBUMSSONGS = "albumpositionalbumssongs";
        public static final String ALBUMSSONGSSTARTEDFROM = "albumssongsstartedfrom";
        public static final String PLAYLISTADDSONGSTOLISTPLID = "playlistaddsongstolistplid";
        public static final String ISSONGLOADED = "issongloaded";
        public static final String ISSONGPLAYINGGENERAL = "issongplayinggeneral";
        public static final String NOWPLAYINGISREGULARBACK = "nowplayingisregularback";
        public static final String PREVIOUSLY_CLICKED_SONG_LIST_ITEM = "previouslyclickedsonglistitem";
        public static final String ASK_TO_RATE_COUNT = "asktoratecount";
    }

    /**
     * Distinct values, one per album sort order. Each must differ from the others in its group so
     * a saved mode selects exactly one order.
     */
    public class AlbumSortMode
    {
        public static final String ALBUM_SORT_BY_TITLE = "albumsortmodebytitle";
        public static final String ALBUM_SORT_BY_ARTIST = "albumsortmodebyartist";
    }

    /**
     * Song list sort orders. The four values must stay pairwise distinct for the same reason as
     * the album modes.
     */
    public class SongSortMode
    {
        public static final String SONG_SORT_BY_TITLE = "songsortmodebytitle";
        public static final String SONG_SORT_BY_ALBUM = "songsortmodebyalbum";
        public static final String SONG_SORT_BY_ARTIST = "songsortmodebyartist";
        public static final String SONG_SORT_BY_DURATION = "songsortmodebyduration";
    }

    /**
     * Sort orders for an artist's song list. They are kept separate from SongSortMode values so
     * the two stored modes cannot be mixed up.
     */
    public class ArtistSongsSortMode
    {
        public static final String ARTIST_SONGS_SORT_BY_TITLE = "artistsongssortbytitle";
        public static final String ARTIST_SONGS_SORT_BY_ALBUM = "artistsongssortbyalbum";
        public static final String ARTIST_SONGS_SORT_BY_DURATION = "artistsongssortbyduration";
    }

    /**
     * Sort orders for an artist's album list. Only the exact string matters, so the spelling of a
     * value must not change once it has been stored.
     */
    public class ArtistAlbumsSortMode
    {
        public static final String ARTIST_ALBUMS_SORT_BY_TITLE = "artistalbumssotrtbytitle";
        public static final String ARTIST_ALBUMS_SORT_BY_DURATION = "artistalbumssortbyduration";
    }

    /**
     * Integer result codes for adding a song to a playlist. 0 means the song was added and 1 means
     * it was already in the list, so a caller branches on the returned code.
     */
    public class AddSongToPlaylistMessage
    {
        public static final int SONGADDED = 0;
        public static final int SONGALREADYINLIST = 1;
    }
}
