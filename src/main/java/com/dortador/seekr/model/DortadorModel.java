/*
 * Data holders for a video catalog: movies, shows with episodes and clips, viewing variants with
 * priced formats, paged result sets, login results and a device profile. VideoItem carries the
 * shared title, genre, cast and thumbnail data, and both MovieItem and ShowItem.Info extend it.
 * ShowItem keeps episodes and clips in integer-keyed maps beside Variant arrays, and each variant
 * points to its episode through its parent id. Variant.Format entries pair an access type such as
 * "rent" or "purchase" with a quality such as "HD" and a price string, which the price methods
 * parse as floats. DeviceProfile.init fills its fields from an Android Context and a counter
 * shared by the whole process.
 */
package com.dortador.seekr.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * The outer class has no members of its own and only groups the nested static classes.
 */
public class DortadorModel {
    /**
     * Pairs an id with a name, both set only through the constructor.
     */
    public static class Provider {
        private String id, name;

        public Provider(String id, String name) {
            this.id = id;
            this.name = name;
        }

    }

    /**
     * Shared base for catalog entries, with mutable fields and print helpers that format them for
     * display.
     */
    public static class VideoItem {
        private int id;
        private String title;
        private String type;
        /**
         * Kept as text; getTitlePrint uses only its first four characters.
         */
        private String release_year;
        private int duration;
        private String[] genres;
        private String[] cast;
        /**
         * Read only by position: the first element is the default, the last is the large one, and
         * nothing here sorts them by size.
         */
        private VideoItem.Thumbnail[] thumbnails;

        public static class Thumbnail {
            private String link;
            private String size;

            public String getLink() {
                return link;
            }

            public void setLink(String link) {
                this.link = link;
            }

            public String getSize() {
                return size;
            }

            /**
             * Parses the text after the first "x" as an int, so "320x180" gives 180. With no "x",
             * indexOf returns -1 and the whole string is parsed, so "180" also gives 180; text
             * that is not a number throws NumberFormatException.
             */
            public int getSizeHeight() {
                return Integer.valueOf(size.substring(size.indexOf("x") + 1));
            }

            public void setSize(String size) {
                this.size = size;
            }

        }

        public int getId() {
            return this.id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getType() {
            return this.type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return this.title;
        }

        /**
         * Appends the first four characters of release_year in parentheses when it has at least
         * four, so title "Alien" with year "1979-05-25" gives "Alien (1979)". A null or shorter
         * year returns the bare title.
         */
        public String getTitlePrint() {

            if (release_year != null && release_year.length()>3) {
                return title + " (" + release_year.substring(0, 4) + ")";
            } else {
                return title;
            }
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getReleaseYear() {
            return this.release_year;
        }

        public void setReleaseYear(String release_year) {
            this.release_year = release_year;
        }

        public int getDuration() {
            return this.duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String[] getGenres() {
            return this.genres;
        }

        /**
         * Appends ", " after each genre and then cuts the last two characters, so {"Drama",
         * "Comedy"} gives "Drama, Comedy". An empty array gives "", and a null array throws
         * NullPointerException at the length check.
         */
        public String getGenresPrint() {
            String res = "";
            if (this.genres.length == 0) {
                return res;
            } else {
                for (int i = 0; i < this.genres.length; i++) {
                    res += this.genres[i] + ", ";
                }

                return res.substring(0, res.length() - 2);
            }

        }

        public void setGenres(String[] genres) {
            this.genres = genres;
        }

        public String[] getCast() {
            return this.cast;
        }

        /**
         * Joins every cast name the same way as getGenresPrint, and returns "" for an empty array.
         */
        public String getCastPrint() {
            String res = "";
            if (this.cast.length == 0) {
                return res;
            } else {
                for (int i = 0; i < this.cast.length; i++) {
                    res += this.cast[i] + ", ";
                }

                return res.substring(0, res.length() - 2);
            }

        }

        /**
         * Takes at most the first five names and always ends with "...", even when there are fewer
         * than five: {"A", "B"} gives "A, B...". Only an empty array returns "" without the
         * ellipsis.
         */
        public String getCastShortPrint() {
            String res = "";
            if (this.cast.length == 0) {
                return res;
            } else {
                int length = 5;
                if (this.cast.length < 5)
                    length = this.cast.length;
                for (int i = 0; i < length; i++) {
                    res += this.cast[i] + ", ";
                }

                return res.substring(0, res.length() - 2) + "...";
            }

        }


        public void setCast(String[] cast) {
            this.cast = cast;
        }

        /**
         * Returns element 0; an empty array throws ArrayIndexOutOfBoundsException.
         */
        public VideoItem.Thumbnail getThumbnail() {
            return this.thumbnails[0];
        }

        /**
         * Picks the second-to-last thumbnail when there are three or more, and otherwise the last
         * one. Length 4 gives index 2, length 2 gives index 1, length 1 gives index 0, and length
         * 0 gives index -1, which throws.
         */
        public VideoItem.Thumbnail getThumbnailMedium() {
            return this.thumbnails[this.thumbnails.length < 3 ? this.thumbnails.length - 1 : this.thumbnails.length - 2];
        }

        /**
         * The last element is treated as the largest; an empty array throws.
         */
        public VideoItem.Thumbnail getThumbnailLarge() {
            return this.thumbnails[this.thumbnails.length - 1];
        }

        public VideoItem.Thumbnail[] getThumbnails() {
            return this.thumbnails;
        }

    }

    /**
     * Bundles a show's info, seasons, episode and clip maps, and the variant arrays that link to
     * those episodes by id.
     */
    public static class ShowItem {

        /**
         * Adds network, status and an IMDb id to the shared VideoItem fields.
         */
        public static class Info extends VideoItem {
            private String network;
            private String status;
            private String imdb_id;

            public String getNetwork() {
                return network;
            }

            public void setNetwork(String network) {
                this.network = network;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getImdbId() {
                return imdb_id;
            }

            public void setImdbId(String imdb_id) {
                this.imdb_id = imdb_id;
            }

        }

        /**
         * Stands apart from VideoItem and has its own numbering and thumbnail array.
         */
        public static class Episode {
            private int id;
            private String type;
            private String title;
            private int duration;
            private int season_number;
            private int episode_number;
            private VideoItem.Thumbnail thumbnails[];
            private String first_aired;

            public String getFirstAired() {
                return this.first_aired;
            }

            public void setFirstAired(String first_aired) {
                this.first_aired = first_aired;
            }

            public String getTitle() {
                return this.title;
            }

            /**
             * When both the season and episode numbers are positive, the title is replaced by a
             * label such as "S2:E5" for season 2, episode 5. Otherwise the stored title is
             * returned, even if it is null.
             */
            public String getTitlePrint() {
                String print_title = this.title;

                if (this.season_number > 0 && this.episode_number > 0) {
                    print_title = "S" + this.season_number + ":E" + this.episode_number;

                }
                return print_title;

            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getDuration() {
                return this.duration;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }

            public int getSeasonNumber() {
                return this.season_number;
            }

            public void setSeasonNumber(int season_number) {
                this.season_number = season_number;
            }

            public int getEpisodeNumber() {
                return this.episode_number;
            }

            public void setEpisodeNumber(int episode_number) {
                this.episode_number = episode_number;
            }

            public String getType() {
                return this.type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public int getId() {
                return this.id;
            }

            public void setId(int id) {
                this.id = id;
            }

            /**
             * Returns the first thumbnail; an empty array throws.
             */
            public VideoItem.Thumbnail getThumbnail() {
                return this.thumbnails[0];
            }

            /**
             * Returns the last thumbnail; an empty array throws.
             */
            public VideoItem.Thumbnail getThumbnailLarge() {
                return this.thumbnails[this.thumbnails.length - 1];
            }


            public VideoItem.Thumbnail[] getThumbnails() {
                return this.thumbnails;
            }

            public void setThumbnails(VideoItem.Thumbnail[] thumbnails) {
                this.thumbnails = thumbnails;
            }

        }

        public static class Season {
            private int season_number;
            private String first_airdate;
        }


        public static class Content {
            public static class Web {

            }

        }

        // fields
        private Info info;
        private Season seasons[];
        private Content available_content;
        /**
         * Only the values are read here; the list methods never look at the keys.
         */
        private Map<Integer, Episode> episodes;
        /**
         * getClipsList and getEpisodesAndClipsList call clips.values(), so a null map throws
         * there.
         */
        private Map<Integer, Episode> clips;
        /**
         * Each Variant belongs to an episode when its getParent() equals that episode's getId().
         */
        private Variant[] episodes_variants;
        private Variant[] clips_variants;

        // getter setter

        public Info getInfo() {
            return this.info;
        }

        public void setInfo(Info info) {
            this.info = info;
        }

        public Season[] getSeasons() {
            return this.seasons;
        }

        public void setSeasons(Season[] seasons) {
            this.seasons = seasons;
        }

        public Content getAvailable_content() {
            return this.available_content;
        }

        public void setAvailable_content(Content available_content) {
            this.available_content = available_content;
        }

        public Map<Integer, Episode> getEpisodes() {
            return this.episodes;
        }

        /**
         * Copies the map values into a new list and sorts it by episode_number, ascending. Season
         * number is ignored, so episodes from different seasons that share a number sit side by
         * side. Collections.sort is stable, so such ties keep the map's iteration order.
         */
        public ArrayList<Episode> getEpisodesList() {
            ArrayList<Episode> episodesListToSort = new ArrayList<Episode>(episodes.values());
            Collections.sort(episodesListToSort, new Comparator<Episode>() {
                @Override
                public int compare(Episode e1, Episode e2) {
                    return e1.episode_number - e2.episode_number;
                }
            });

            return episodesListToSort;
        }

        /**
         * Sorts clips by episode_number exactly as getEpisodesList sorts episodes.
         */
        public ArrayList<Episode> getClipsList() {
            ArrayList<Episode> clipsListToSort = new ArrayList<Episode>(clips.values());
            Collections.sort(clipsListToSort, new Comparator<Episode>() {
                @Override
                public int compare(Episode e1, Episode e2) {
                    return e1.episode_number - e2.episode_number;
                }
            });

            return clipsListToSort;
        }

        /**
         * Clips are added before episodes, and the sort is stable, so on an equal episode_number a
         * clip comes before an episode: clip 1 and episode 1 give clip 1 first.
         */
        public ArrayList<Episode> getEpisodesAndClipsList() {

            ArrayList<Episode> episodesListToSort = new ArrayList<Episode>(clips.values());
            episodesListToSort.addAll(episodes.values());

            Collections.sort(episodesListToSort, new Comparator<Episode>() {
                @Override
                public int compare(Episode e1, Episode e2) {
                    return e1.episode_number - e2.episode_number;
                }
            });

            return episodesListToSort;
        }



        public void setEpisodes(Map<Integer, Episode> episodes) {
            this.episodes = episodes;
        }

        /**
         * Returns a new list, so adding or removing entries leaves the array alone, although the
         * Variant objects themselves are shared. A null array makes the copy throw
         * NullPointerException.
         */
        public ArrayList<Variant> getEpisodesVariants() {
            return new ArrayList<Variant>(Arrays.asList(this.episodes_variants));

        }

        /**
         * Clip variants come first, then episode variants, each in array order.
         */
        public ArrayList<Variant> getEpisodesAndClipsVariants() {
            ArrayList<Variant> ret = new ArrayList<Variant>(Arrays.asList(this.clips_variants));
            ret.addAll(Arrays.asList(this.episodes_variants));

            return ret;
        }

        public ArrayList<Variant> getClipsVariants() {
            return new ArrayList<Variant>(Arrays.asList(this.clips_variants));
        }


        /**
         * Returns one variant per episode, in episode order: among that episode's variants with
         * the given access type, the one whose HD price for that type is lowest, or null when it
         * has none. The result length equals the episode count.
         */
        public Variant[] getSortedEpisodesVariants(String access_type) {
            ArrayList<Variant> ret = new ArrayList<Variant>();

            // Walking the sorted episode list keeps the result index-aligned with
            // getEpisodesList(). Every episode scans every variant, so the work grows with
            // episodes times variants.
            for (DortadorModel.ShowItem.Episode episode : getEpisodesList()) {
                ArrayList<Variant> candidates = new ArrayList<Variant>();
                for (int i = 0; i < episodes_variants.length; i++) {
                    // A variant qualifies only when its access type matches and its parent equals
                    // this episode's id; a variant with a null access type throws here.
                    if (episodes_variants[i].getAccessType().equals(access_type) && episodes_variants[i].getParent() == episode.getId())
                        candidates.add(episodes_variants[i]);
                }
                // order by HD price, cheapest first
                Collections.sort(candidates, new Comparator<Variant>() {
                    @Override
                    public int compare(Variant e1, Variant e2) {
                        // Prices are strings and parsed on every comparison; a non-numeric price
                        // throws NumberFormatException. A candidate with no HD format of this type
                        // goes after those with one.
                        Variant.Format f1 = e1.getHDFormat(access_type), f2 = e2.getHDFormat(access_type);
                        if (f1 == null || f2 == null)
                            return f1 == f2 ? 0 : (f1 == null ? 1 : -1);
                        // For example, "3.99" against "2.99" gives a difference of 1.0 and returns
                        // 1, so the 2.99 variant sorts first and is the one picked.
                        Float dif = Float.parseFloat(f1.getPrice()) - Float.parseFloat(f2.getPrice());
                        return dif > 0 ? 1 : (dif < 0) ? -1 : 0;

                    }
                });

                // An episode with no variant of this access type gets null at its place.
                ret.add(candidates.isEmpty() ? null : candidates.get(0));
            }
            // Sized to the list; null entries for episodes without candidates are kept.
            return ret.toArray(new Variant[0]);
        }


        /**
         * Keeps every episode variant of the given access type in array order, with no grouping by
         * episode and no price ordering. The result is empty when none match.
         */
        public Variant[] getEpisodesVariantsByAccessType(String access_type) {
            ArrayList<Variant> ret = new ArrayList<Variant>();
            for (int i = 0; i < this.episodes_variants.length; i++) {
                if (this.episodes_variants[i].access_type.equals(access_type)) {
                    ret.add(episodes_variants[i]);
                }
            }
            return ret.toArray(new Variant[0]);
        }

        public void setEpisodesVariants(Variant[] episodes_variants) {
            this.episodes_variants = episodes_variants;
        }

    }

    /**
     * A movie entry: the VideoItem fields plus IMDb id, variants, writers and directors.
     */
    public static class MovieItem extends VideoItem {

        private String imdb_id;
        private Variant[] variants;
        private String[] writers;
        private String[] directors;

        /**
         * Returns a new list over the variants; a null array throws while it is copied.
         */
        public ArrayList<Variant> getVariants() {

            return new ArrayList<Variant>(Arrays.asList(this.variants));

        }

        /**
         * Filters by access type in array order, the same way as
         * ShowItem.getEpisodesVariantsByAccessType.
         */
        public Variant[] getMovieVariantsByAccessType(String access_type) {

            ArrayList<Variant> ret = new ArrayList<Variant>();
            for (int i = 0; i < this.variants.length; i++) {
                if (this.variants[i].access_type.equals(access_type)) {
                    ret.add(variants[i]);
                }
            }
            return ret.toArray(new Variant[0]);
        }

        public void setVariants(Variant[] variants) {
            this.variants = variants;
        }

        public String[] getDirectors() {
            return this.directors;
        }

        /**
         * Joins the directors with ", " and returns "" when the array is empty, in the same way as
         * getGenresPrint.
         */
        public String getDirectorsPrint() {
            String res = "";
            if (this.directors.length == 0) {
                return res;
            } else {
                for (int i = 0; i < this.directors.length; i++) {
                    res += this.directors[i] + ", ";
                }

                return res.substring(0, res.length() - 2);
            }

        }

        public void setDirectors(String[] directors) {
            this.directors = directors;
        }

        public String[] getWriters() {
            return this.writers;
        }

        /**
         * Joins the writers with ", " and returns "" when the array is empty, in the same way as
         * getGenresPrint.
         */
        public String getWritersPrint() {
            String res = "";
            if (this.writers.length == 0) {
                return res;
            } else {
                for (int i = 0; i < this.writers.length; i++) {
                    res += this.writers[i] + ", ";
                }

                return res.substring(0, res.length() - 2);
            }

        }

        public void setWriters(String[] writers) {
            this.writers = writers;
        }

        public String getImdbId() {
            return this.imdb_id;
        }

        public void setImdbId(String imdb_id) {
            this.imdb_id = imdb_id;
        }

    }

    /**
     * One way to watch an item: a link, platform and source, an access type, the id of the owning
     * episode or item, and its priced formats.
     */
    public static class Variant {
        public static class Format {
            private String format;
            private String type;
            private String price;

            public String getPrice() {
                return this.price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getType() {
                return this.type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getFormat() {
                return this.format;
            }

            public void setFormat(String format) {
                this.format = format;
            }

        }

        private String link;
        private String display_name;
        private String app_name;
        /**
         * Compared with Episode.getId() in getSortedEpisodesVariants to tie this variant to an
         * episode.
         */
        private int parent;
        private String platform;
        private String access_type;
        private String source;
        private String id;
        private String app_download_link;
        private int app_required;
        private int app_link;
        private Format formats[];

        public Format[] getFormats() {
            return this.formats;
        }

        /**
         * Returns the first format whose type equals access_type and whose quality is exactly
         * "HD". It returns null when formats is null, empty or has no such entry. A format with a
         * null type throws at the equals call.
         */
        public Format getHDFormat(String access_type) {

            if (this.formats != null && this.formats.length > 0) {
                for (Format format : this.formats) {
                    if (format.type.equals(access_type) && format.format.equals("HD")) {
                        return format;
                    }
                }
            }

            return null;
        }

        /**
         * Lists only the qualities that share the first format's type, behind a " | " prefix. For
         * [rent HD, rent SD, purchase HD] it gives " | HD, SD". No formats give "".
         */
        public String getFormatsList() {
            String out = "";
            if (this.formats != null && this.formats.length > 0) {
                String type = this.formats[0].type;

                for (Format format : this.formats) {
                    if (format.type.equals(type))
                        out += format.format + ", ";
                }


            }

            return out.length() > 0 ? " | " + out.substring(0, out.length() - 2) : "";
        }

        /**
         * Returns the price of the first "purchase" format with this quality, or "" when none
         * matches or formats is null or empty.
         */
        public String getPurchasePrice(String quality) {
            if (this.formats != null && this.formats.length > 0) {
                for (Format format : this.formats) {
                    if (format.type.equals("purchase") && format.format.equals(quality))
                        return format.price;
                }
            }
            return "";
        }

        /**
         * Returns the price of the first "rent" format with this quality, or "" when none matches
         * or formats is null or empty.
         */
        public String getRentPrice(String quality) {
            if (this.formats != null && this.formats.length > 0) {
                for (Format format : this.formats) {
                    if (format.type.equals("rent") && format.format.equals(quality))
                        return format.price;
                }
            }
            return "";
        }


        /**
         * Returns the lowest price among formats of this access type, or -1 when there is none.
         */
        public Float getMinPrice(String access_type) {

            // The -1 start value also means "nothing found yet", so the first matching price is
            // always taken. For rent prices "3.99" then "2.99", min_price goes -1 → 3.99 → 2.99.
            Float min_price = -1.0f;

            if (this.formats != null && this.formats.length > 0) {
                for (Format format : this.formats) {
                    // Each price is parsed as a float; a null or non-numeric price throws here.
                    if (format.type.equals(access_type) && (min_price == -1 || Float.parseFloat(format.price) < min_price))
                        min_price = Float.parseFloat(format.price);
                }
            }

            return min_price;

        }

        public void setFormats(Format[] formats) {
            this.formats = formats;
        }

        public String getLink() {
            return this.link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getDisplayName() {
            return this.display_name;
        }

        public String getAppName() {
            return this.app_name;
        }

        public void setDisplayName(String display_name) {
            this.display_name = display_name;
        }

        public int getParent() {
            return this.parent;
        }

        public void setParent(int parent) {
            this.parent = parent;
        }

        public String getPlatform() {
            return this.platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getAccessType() {
            return this.access_type;
        }

        public void setAccessType(String access_type) {
            this.access_type = access_type;
        }

        public String getSource() {
            return this.source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getId() {
            return this.id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAppDownloadLink() {
            return app_download_link;
        }

        public int getAppRequired() {
            return app_required;
        }

        public int getAppLink() {
            return app_link;
        }

    }

    /**
     * Holds one set of results along with separate has-next flags and offsets for movies and for
     * shows.
     */
    public static class VideoResponse {


        private VideoItem[] results;
        private boolean has_next_movies;
        private boolean has_next_shows;
        private int offset_movies;
        private int offset_shows;

        public boolean hasNextShows() {
            return this.has_next_shows;
        }

        public boolean hasNextMovies() {
            return this.has_next_movies;
        }

        public int getOffsetShows() {return this.offset_shows;}
        public int getOffsetMovies() {return this.offset_movies;}

        public VideoItem[] getVideos() {
            return this.results;
        }

    }

    /**
     * Read-only holder for the session token and user id; no setters are defined here.
     */
    public static class LoginReturn {
        private String session_token;
        private String user_id;

        public String getSessionToken() {
            return session_token;
        }

        public String getUserId() {
            return user_id;
        }

    }


    /**
     * Plain profile with public, mutable fields that are read and written directly.
     */
    public static class SeekrProfile {
        public int timezone;
        public String gender;
        public String name;
        public String locale;
        public String fbid;
        public String email;
    }

    /**
     * Its two fields are set only through init, and only the profile has a getter here.
     */
    public static class SocialNetwork {
        private String type;
        private SeekrProfile profile;

        public void init(String type, SeekrProfile profile) {
            this.type = type;
            this.profile = profile;
        }

        public SeekrProfile getProfile() {
            return this.profile;
        }
    }

    /**
     * Describes the device and app. Its fields are set by init, apart from token, which init never
     * touches.
     */
    public static class DeviceProfile {
        private String app_version;
        private String client_utc;
        private String client_token;
        private String device_details;
        private String cume;
        private String token;
        private SocialNetwork[] social_networks;

        /**
         * Static, so it is shared by every DeviceProfile in the process and starts again at 1
         * whenever the process restarts.
         */
        private static int seqcounter = 1;

        /**
         * Returns this app's own versionName, or "" when there is no PackageManager or the package
         * lookup throws NameNotFoundException.
         */
        private static String versionname(Context context) {
            String versionName = "";

            PackageManager manager = context.getPackageManager();
            if (manager != null) {
                try {
                    PackageInfo info = manager.getPackageInfo(
                            context.getPackageName(), 0);
                    versionName = info.versionName;

                } catch (PackageManager.NameNotFoundException e) {
                }
            }

            return versionName;
        }

        /**
         * Stamps client_utc in whole seconds, so 12345678 ms gives "12345". client_token is the
         * device's ANDROID_ID, and device_details is the model and OS release joined by a space.
         * cume takes the counter before it is incremented, so successive calls give "1", "2" and
         * so on. social_networks is replaced only when sn is non-null; otherwise it keeps its
         * previous value.
         */
        public void init(Context ctx, SocialNetwork sn) {
            this.app_version = versionname(ctx);
            this.client_utc = Long.toString(System.currentTimeMillis() / 1000);
            this.client_token = Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            this.device_details = Build.MODEL + " " + Build.VERSION.RELEASE;
            this.cume = Integer.toString(seqcounter++);
            if (sn != null) {
                social_networks = new SocialNetwork[1];
                social_networks[0] = sn;
            }

        }

    }


}
