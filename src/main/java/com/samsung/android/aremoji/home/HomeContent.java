/*
 * Holds the fixed catalogue of cards for the home screen and builds the shared lists that other
 * code reads. Every card is an immutable HomeContentItem tagged with one of five category types.
 * The per-body-type dress-up catalogues sit in private fixed-size lists, and the public ArrayLists
 * hold what is actually offered. A static initializer fills the dance card, what's-new and
 * suggestion lists once, when the class loads, and reads the feature and lite-version checks at
 * that moment. The shortcut list and the dress-up list stay empty until initShortcutItem and
 * updateShuffleMyEmojiContents are called; those two methods and updateShuffleCardContents share
 * the class lock while they clear, refill or reorder shared lists.
 */
package com.samsung.android.aremoji.home;

import android.content.Context;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.home.util.HomeUtil;
import com.samsung.android.camera.feature.Feature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Used only through static members: nothing in this class creates an instance of HomeContent, and
 * every list is class-level state. Each reader in the process therefore sees the same list
 * objects, and a change made by one caller, such as a shuffle, is seen by all.
 */
public class HomeContent {
    /**
     * Category tags 0 to 4, stored in each item's contentCategoryType. Each list built here holds
     * items of a single tag; for example, every EMOJI_SUGGESTION_ITEMS entry carries 3 and every
     * dress-up entry carries 2. A reader can therefore route a card by its tag without knowing
     * which list it came from.
     */
    public static final int HOME_CATEGORY_TYPE_DANCE_CARDS = 0;
    public static final int HOME_CATEGORY_TYPE_WHATS_NEW = 1;
    public static final int HOME_CATEGORY_TYPE_DRESS_UP = 2;
    public static final int HOME_CATEGORY_TYPE_EMOJI_SUGGESTION = 3;
    public static final int HOME_CATEGORY_TYPE_APP_SHORTCUT = 4;

    /**
     * Editor category names that the dress-up entries copy verbatim into contentExtra.
     * getContentExtra on such an item returns one of these exact strings, including spaces and
     * capitals, such as "Face decorations" for the ear gear entries. Any code that compares
     * against these values must use the same text.
     */
    public static final String EDITOR_CATEGORY_COSTUMES = "Costumes";
    public static final String EDITOR_CATEGORY_OUTFITS = "Outfits";
    public static final String EDITOR_CATEGORY_TOPS = "Tops";
    public static final String EDITOR_CATEGORY_BOTTOMS = "Bottoms";
    public static final String EDITOR_CATEGORY_EARRINGS = "Earrings";
    public static final String EDITOR_CATEGORY_PIERCINGS = "Piercings";
    public static final String EDITOR_CATEGORY_HEADWEAR = "Headwear";
    public static final String EDITOR_CATEGORY_GLOVES = "Gloves";
    public static final String EDITOR_CATEGORY_SOCKS = "Socks";
    public static final String EDITOR_CATEGORY_SHOES = "Shoes";
    public static final String EDITOR_CATEGORY_HAIR_STYLES = "Hair styles";
    public static final String EDITOR_CATEGORY_EYESHADOW = "Eyeshadow";
    public static final String EDITOR_CATEGORY_BLUSHER = "Blusher";
    public static final String EDITOR_CATEGORY_EYELINER = "Eyeliner";
    public static final String EDITOR_CATEGORY_FACIAL_HAIRS = "Facial hairs";
    public static final String EDITOR_CATEGORY_GLASSES = "Glasses";
    public static final String EDITOR_CATEGORY_FACE = "Face";
    public static final String EDITOR_CATEGORY_FACE_DECORATIONS = "Face decorations";

    /**
     * Immutable description of one home card. It holds an id whose meaning depends on the
     * category, the category tag, an image resource id, a title resource id and up to two
     * free-form strings. Every field is final and is set once in a constructor, so a single
     * instance can sit in several lists at once. The dress-up copying depends on this, because
     * addAll shares the same item objects and does not duplicate them.
     */
    public static class HomeContentItem {
        /**
         * Per-category id. It is a Constants.DANCE_* value for dance cards and a
         * Constants.SHORTCUT_* value for shortcuts. What's-new cards use 1 to 6, suggestions use 1
         * to 42, and every dress-up item uses 0, so dress-up items cannot be told apart by id.
         */
        private final int contentId;
        /**
         * One of the HOME_CATEGORY_TYPE_* values, passed in as-is; the constructors do not check
         * the range.
         */
        private final int contentCategoryType;
        /**
         * Drawable resource id of the card image. Every item built in this class passes one.
         * Colour variants of dress-up items point at their own drawable, for example one whose
         * name ends in _colorset1.
         */
        private final int contentImageResId;
        /**
         * String resource id of the card title. Suggestion items pass 0, a value the Android
         * resource system never assigns, so those items carry no title resource.
         */
        private final int contentTitleResId;
        /**
         * First extra string, whose meaning depends on the category. Dress-up items hold an editor
         * category name. What's-new items hold String.valueOf of a tutorial constant. Suggestions
         * hold a name key such as "05_caucasian_male". Dance cards and shortcuts hold null.
         */
        private final String contentExtra;
        /**
         * Second extra string. It is non-null only on dress-up items, where it holds the item's
         * asset identifier, sometimes ending in a "/color_set_N" suffix.
         */
        private final String contentExtra2;

        /**
         * Five-argument form for items that have at most one extra. It fixes contentExtra2 to
         * null, which is why only dress-up items, built with the six-argument form, return a
         * non-null getContentExtra2. It is package-private, so only code in this package can
         * create items.
         */
        HomeContentItem(int contentId, int contentCategoryType,
                int contentImageResId, int contentTitleResId,
                String contentExtra) {
            this.contentId = contentId;
            this.contentCategoryType = contentCategoryType;
            this.contentImageResId = contentImageResId;
            this.contentTitleResId = contentTitleResId;
            this.contentExtra = contentExtra;
            this.contentExtra2 = null;
        }

        /**
         * Six-argument form, used by every dress-up entry. It stores both extras unchanged and
         * does no checking, so a null or empty string passes straight through to the getters.
         */
        HomeContentItem(int contentId, int contentCategoryType,
                int contentImageResId, int contentTitleResId,
                String contentExtra, String contentExtra2) {
            this.contentId = contentId;
            this.contentCategoryType = contentCategoryType;
            this.contentImageResId = contentImageResId;
            this.contentTitleResId = contentTitleResId;
            this.contentExtra = contentExtra;
            this.contentExtra2 = contentExtra2;
        }

        /**
         * Returns the tag given at construction; every item built in this class carries one of the
         * five HOME_CATEGORY_TYPE_* values.
         */
        public int getContentCategoryType() {
            return contentCategoryType;
        }

        /**
         * Returns the category-specific first extra. This is null for dance and shortcut cards, so
         * it can only be used directly once the category is known.
         */
        public String getContentExtra() {
            return contentExtra;
        }

        /**
         * Returns null unless the item came from the six-argument constructor, which in this class
         * means a dress-up item.
         */
        public String getContentExtra2() {
            return contentExtra2;
        }

        /**
         * Returns the per-category id. Every dress-up item returns 0, so a lookup by id only tells
         * items apart within the other categories.
         */
        public int getContentId() {
            return contentId;
        }

        /**
         * Returns the image drawable id set at construction; it is never 0 for items built here.
         */
        public int getContentImageResId() {
            return contentImageResId;
        }

        /**
         * Returns the title string resource id, which is 0 for every suggestion item.
         */
        public int getContentTitleResId() {
            return contentTitleResId;
        }
    }

    /**
     * Fixed dress-up catalogue for the man body type, selected by updateShuffleMyEmojiContents.
     * Arrays.asList returns a fixed-size list over its backing array, so elements cannot be added
     * or removed. DRESS_UP_ITEMS receives copies of the references through addAll, so shuffling
     * DRESS_UP_ITEMS never reorders this list. Entries are grouped by editor category in source
     * order, from costumes to shoes. An asset string ending in "/color_set_1" is paired with the
     * matching drawable: the top172a entry uses dressup_male_top_top172a_colorset1 with
     * ".../color_set_1". Its title id keeps the plain name.
     */
    private static final List<HomeContentItem> maleDressUpItems = Arrays.asList(
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_costume_costume18,
                    R.string.home_card_dressup_male_costume_costume18,
                    EDITOR_CATEGORY_COSTUMES,
                    "com.samsung.android.app.aremoji.costume18.myemojicostumemen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_costume_costume19,
                    R.string.home_card_dressup_male_costume_costume19,
                    EDITOR_CATEGORY_COSTUMES,
                    "com.samsung.android.app.aremoji.costume19.myemojicostumemen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_costume_costume22a,
                    R.string.home_card_dressup_male_costume_costume22a,
                    EDITOR_CATEGORY_COSTUMES,
                    "com.samsung.android.app.aremoji.costume22a.myemojicostumemen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_outfit_outfit75c,
                    R.string.home_card_dressup_male_outfit_outfit75c,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit75c.myemojioutfitmen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_outfit_outfit75d,
                    R.string.home_card_dressup_male_outfit_outfit75d,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit75d.myemojioutfitmen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_outfit_outfit76a,
                    R.string.home_card_dressup_male_outfit_outfit76a,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit76a.myemojioutfitmen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_outfit_outfit97a,
                    R.string.home_card_dressup_male_outfit_outfit97a,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit97a.myemojioutfitmen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_top_top166a,
                    R.string.home_card_dressup_male_top_top166a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top166a.myemojitopmen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_top_top158a,
                    R.string.home_card_dressup_male_top_top158a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top158a.myemojitopmen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_top_top159a,
                    R.string.home_card_dressup_male_top_top159a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top159a.myemojitopmen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_top_top165a,
                    R.string.home_card_dressup_male_top_top165a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top165a.myemojitopmen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_top_top154b,
                    R.string.home_card_dressup_male_top_top154b,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top154b.myemojitopmen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_top_top172a_colorset1,
                    R.string.home_card_dressup_male_top_top172a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top172a.myemojitopmen"
                            + "/color_set_1"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_top_top174a_colorset1,
                    R.string.home_card_dressup_male_top_top174a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top174a.myemojitopmen"
                            + "/color_set_1"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_top_top175c,
                    R.string.home_card_dressup_male_top_top175c,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top175c.myemojitopmen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_top_top177a,
                    R.string.home_card_dressup_male_top_top177a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top177a.myemojitopmen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_bottom_bottom87a,
                    R.string.home_card_dressup_male_bottom_bottom87a,
                    EDITOR_CATEGORY_BOTTOMS,
                    "com.samsung.android.app.aremoji.bottom87a.myemojibottommen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_bottom_bottom88a,
                    R.string.home_card_dressup_male_bottom_bottom88a,
                    EDITOR_CATEGORY_BOTTOMS,
                    "com.samsung.android.app.aremoji.bottom88a.myemojibottommen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_bottom_bottom87b,
                    R.string.home_card_dressup_male_bottom_bottom87b,
                    EDITOR_CATEGORY_BOTTOMS,
                    "com.samsung.android.app.aremoji.bottom87b.myemojibottommen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_bottom_bottom91b,
                    R.string.home_card_dressup_male_bottom_bottom91b,
                    EDITOR_CATEGORY_BOTTOMS,
                    "com.samsung.android.app.aremoji.bottom91b.myemojibottommen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_bottom_bottom92a,
                    R.string.home_card_dressup_male_bottom_bottom92a,
                    EDITOR_CATEGORY_BOTTOMS,
                    "com.samsung.android.app.aremoji.bottom92a.myemojibottommen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_bottom_bottom93b,
                    R.string.home_card_dressup_male_bottom_bottom93b,
                    EDITOR_CATEGORY_BOTTOMS,
                    "com.samsung.android.app.aremoji.bottom93b.myemojibottommen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_earring_earring17,
                    R.string.home_card_dressup_male_earring_earring17,
                    EDITOR_CATEGORY_EARRINGS,
                    "com.samsung.android.app.aremoji.Earring17.myemojiearring"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_earring_earring18_colorset1,
                    R.string.home_card_dressup_male_earring_earring18,
                    EDITOR_CATEGORY_EARRINGS,
                    "com.samsung.android.app.aremoji.Earring18.myemojiearring"
                            + "/color_set_1"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_earring_earring21_colorset1,
                    R.string.home_card_dressup_male_earring_earring21,
                    EDITOR_CATEGORY_EARRINGS,
                    "com.samsung.android.app.aremoji.Earring21.myemojiearring"
                            + "/color_set_1"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_earring_earring22,
                    R.string.home_card_dressup_male_earring_earring22,
                    EDITOR_CATEGORY_EARRINGS,
                    "com.samsung.android.app.aremoji.Earring22.myemojiearring"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_eargear_eargear05a,
                    R.string.home_card_dressup_male_eargear_eargear05a,
                    EDITOR_CATEGORY_FACE_DECORATIONS,
                    "com.samsung.android.app.aremoji.eargear05a.myemojieardeco_L"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_headwear_headwear37a,
                    R.string.home_card_dressup_male_headwear_headwear37a,
                    EDITOR_CATEGORY_HEADWEAR,
                    "com.samsung.android.app.aremoji.Headwear37a.myemojiheadwear"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_headwear_headwear44,
                    R.string.home_card_dressup_male_headwear_headwear44,
                    EDITOR_CATEGORY_HEADWEAR,
                    "com.samsung.android.app.aremoji.Headwear44.myemojiheadwear"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_headwear_headwear45,
                    R.string.home_card_dressup_male_headwear_headwear45,
                    EDITOR_CATEGORY_HEADWEAR,
                    "com.samsung.android.app.aremoji.Headwear45.myemojiheadwear"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_headwear_headwear46,
                    R.string.home_card_dressup_male_headwear_headwear46,
                    EDITOR_CATEGORY_HEADWEAR,
                    "com.samsung.android.app.aremoji.Headwear46.myemojiheadwear"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_gloves_glove022a,
                    R.string.home_card_dressup_male_gloves_glove022a,
                    EDITOR_CATEGORY_GLOVES,
                    "com.samsung.android.app.aremoji.glove022a.myemojiglovesmen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_socks_socks002neon,
                    R.string.home_card_dressup_male_socks_socks002neon,
                    EDITOR_CATEGORY_SOCKS,
                    "com.samsung.android.app.aremoji.socks002neon.myemojisocksmen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_shoes_shoes53c,
                    R.string.home_card_dressup_male_shoes_shoes53c,
                    EDITOR_CATEGORY_SHOES,
                    "com.samsung.android.app.aremoji.shoes53c.myemojishoesmen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_shoes_shoes46b,
                    R.string.home_card_dressup_male_shoes_shoes46b,
                    EDITOR_CATEGORY_SHOES,
                    "com.samsung.android.app.aremoji.shoes46b.myemojishoesmen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_shoes_shoes67a,
                    R.string.home_card_dressup_male_shoes_shoes67a,
                    EDITOR_CATEGORY_SHOES,
                    "com.samsung.android.app.aremoji.shoes67a.myemojishoesmen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_male_shoes_shoes70a,
                    R.string.home_card_dressup_male_shoes_shoes70a,
                    EDITOR_CATEGORY_SHOES,
                    "com.samsung.android.app.aremoji.shoes70a.myemojishoesmen")
    );

    /**
     * Fixed dress-up catalogue for the woman body type, built the same way as the man list and
     * equally fixed in size. The colour suffix number varies per entry: the top177a entry pairs
     * the dressup_female_top_top177a_colorset6 drawable with an asset string ending in
     * "/color_set_6". This is the only one of the three lists whose entries use
     * EDITOR_CATEGORY_PIERCINGS, so piercing cards appear only for the woman type or when all
     * lists are merged.
     */
    private static final List<HomeContentItem> femaleDressUpItems = Arrays.asList(
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_costume_costume18,
                    R.string.home_card_dressup_female_costume_costume18,
                    EDITOR_CATEGORY_COSTUMES,
                    "com.samsung.android.app.aremoji.costume18.myemojicostumewomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_costume_costume19_colorset1,
                    R.string.home_card_dressup_female_costume_costume19,
                    EDITOR_CATEGORY_COSTUMES,
                    "com.samsung.android.app.aremoji.costume19.myemojicostumewomen"
                            + "/color_set_1"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_costume_costume21b,
                    R.string.home_card_dressup_female_costume_costume21b,
                    EDITOR_CATEGORY_COSTUMES,
                    "com.samsung.android.app.aremoji.costume21b.myemojicostumewomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_outfit_outfit73a,
                    R.string.home_card_dressup_female_outfit_outfit73a,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit73a.myemojioutfitwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_outfit_outfit75d,
                    R.string.home_card_dressup_female_outfit_outfit75d,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit75d.myemojioutfitwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_outfit_outfit76a,
                    R.string.home_card_dressup_female_outfit_outfit76a,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit76a.myemojioutfitwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_outfit_outfit78c_colorset1,
                    R.string.home_card_dressup_female_outfit_outfit78c,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit78c.myemojioutfitwomen"
                            + "/color_set_1"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_outfit_outfit79a,
                    R.string.home_card_dressup_female_outfit_outfit79a,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit79a.myemojioutfitwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_outfit_outfit80a,
                    R.string.home_card_dressup_female_outfit_outfit80a,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit80a.myemojioutfitwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_outfit_outfit80c,
                    R.string.home_card_dressup_female_outfit_outfit80c,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit80c.myemojioutfitwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_outfit_outfit81a,
                    R.string.home_card_dressup_female_outfit_outfit81a,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit81a.myemojioutfitwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_outfit_outfit98a,
                    R.string.home_card_dressup_female_outfit_outfit98a,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit98a.myemojioutfitwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_top_top166a,
                    R.string.home_card_dressup_female_top_top166a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top166a.myemojitopwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_top_top156a,
                    R.string.home_card_dressup_female_top_top156a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top156a.myemojitopwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_top_top165a,
                    R.string.home_card_dressup_female_top_top165a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top165a.myemojitopwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_top_top139e,
                    R.string.home_card_dressup_female_top_top139e,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top139e.myemojitopwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_top_top133c,
                    R.string.home_card_dressup_female_top_top133c,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top133c.myemojitopwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_top_top145b,
                    R.string.home_card_dressup_female_top_top145b,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top145b.myemojitopwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_top_top151b,
                    R.string.home_card_dressup_female_top_top151b,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top151b.myemojitopwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_top_top154b,
                    R.string.home_card_dressup_female_top_top154b,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top154b.myemojitopwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_top_top173a,
                    R.string.home_card_dressup_female_top_top173a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top173a.myemojitopwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_top_top175c,
                    R.string.home_card_dressup_female_top_top175c,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top175c.myemojitopwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_top_top177a_colorset6,
                    R.string.home_card_dressup_female_top_top177a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top177a.myemojitopwomen"
                            + "/color_set_6"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_top_top178a_colorset1,
                    R.string.home_card_dressup_female_top_top178a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top178a.myemojitopwomen"
                            + "/color_set_1"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_top_top179a,
                    R.string.home_card_dressup_female_top_top179a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.Top179a.myemojitopwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_bottom_bottom65b,
                    R.string.home_card_dressup_female_bottom_bottom65b,
                    EDITOR_CATEGORY_BOTTOMS,
                    "com.samsung.android.app.aremoji.bottom65b.myemojibottomwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_bottom_bottom91b,
                    R.string.home_card_dressup_female_bottom_bottom91b,
                    EDITOR_CATEGORY_BOTTOMS,
                    "com.samsung.android.app.aremoji.bottom91b.myemojibottomwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_bottom_bottom92a,
                    R.string.home_card_dressup_female_bottom_bottom92a,
                    EDITOR_CATEGORY_BOTTOMS,
                    "com.samsung.android.app.aremoji.bottom92a.myemojibottomwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_bottom_bottom93b,
                    R.string.home_card_dressup_female_bottom_bottom93b,
                    EDITOR_CATEGORY_BOTTOMS,
                    "com.samsung.android.app.aremoji.bottom93b.myemojibottomwomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_earring_earring20,
                    R.string.home_card_dressup_female_earring_earring20,
                    EDITOR_CATEGORY_EARRINGS,
                    "com.samsung.android.app.aremoji.Earring20.myemojiearring"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_piercing_eardeco_r_02,
                    R.string.home_card_dressup_female_piercing_eardeco_r_02,
                    EDITOR_CATEGORY_PIERCINGS,
                    "com.samsung.android.app.aremoji.Eardeco_R_02.myemojiearpiercingright"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_eargear_eargear04a,
                    R.string.home_card_dressup_female_eargear_eargear04a,
                    EDITOR_CATEGORY_FACE_DECORATIONS,
                    "com.samsung.android.app.aremoji.eargear04a.myemojieardeco_L"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_headwear_headwear37b,
                    R.string.home_card_dressup_female_headwear_headwear37b,
                    EDITOR_CATEGORY_HEADWEAR,
                    "com.samsung.android.app.aremoji.Headwear37b.myemojiheadwear"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_headwear_headwear37a,
                    R.string.home_card_dressup_female_headwear_headwear37a,
                    EDITOR_CATEGORY_HEADWEAR,
                    "com.samsung.android.app.aremoji.Headwear37a.myemojiheadwear"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_headwear_headwear42,
                    R.string.home_card_dressup_female_headwear_headwear42,
                    EDITOR_CATEGORY_HEADWEAR,
                    "com.samsung.android.app.aremoji.Headwear42.myemojiheadwear"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_headwear_headwear45,
                    R.string.home_card_dressup_female_headwear_headwear45,
                    EDITOR_CATEGORY_HEADWEAR,
                    "com.samsung.android.app.aremoji.Headwear45.myemojiheadwear"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_headwear_headwear33b,
                    R.string.home_card_dressup_female_headwear_headwear33b,
                    EDITOR_CATEGORY_HEADWEAR,
                    "com.samsung.android.app.aremoji.Headwear33b.myemojiheadwear"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_headwear_headwear33c,
                    R.string.home_card_dressup_female_headwear_headwear33c,
                    EDITOR_CATEGORY_HEADWEAR,
                    "com.samsung.android.app.aremoji.Headwear33c.myemojiheadwear"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_headwear_headwear58a,
                    R.string.home_card_dressup_female_headwear_headwear58a,
                    EDITOR_CATEGORY_HEADWEAR,
                    "com.samsung.android.app.aremoji.Headwear58a.myemojiheadwear"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_gloves_gloves25a,
                    R.string.home_card_dressup_female_gloves_gloves25a,
                    EDITOR_CATEGORY_GLOVES,
                    "com.samsung.android.app.aremoji.gloves25a.myemojigloveswomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_gloves_glove022a,
                    R.string.home_card_dressup_female_gloves_glove022a,
                    EDITOR_CATEGORY_GLOVES,
                    "com.samsung.android.app.aremoji.glove022a.myemojigloveswomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_shoes_shoes46b,
                    R.string.home_card_dressup_female_shoes_shoes46b,
                    EDITOR_CATEGORY_SHOES,
                    "com.samsung.android.app.aremoji.shoes46b.myemojishoeswomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_shoes_shoes67a,
                    R.string.home_card_dressup_female_shoes_shoes67a,
                    EDITOR_CATEGORY_SHOES,
                    "com.samsung.android.app.aremoji.shoes67a.myemojishoeswomen"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_female_shoes_shoes70a,
                    R.string.home_card_dressup_female_shoes_shoes70a,
                    EDITOR_CATEGORY_SHOES,
                    "com.samsung.android.app.aremoji.shoes70a.myemojishoeswomen")
    );

    /**
     * Fixed dress-up catalogue shared by the boy and girl body types; updateShuffleMyEmojiContents
     * sends both to this one list. More entries here carry colour suffixes than in the other
     * lists, with numbers other than 1. For example, top158a uses the colorset3 drawable with
     * "/color_set_3", and top177a uses colorset2 with "/color_set_2".
     */
    private static final List<HomeContentItem> juniorDressUpItems = Arrays.asList(
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_costume_costume18,
                    R.string.home_card_dressup_junior_costume_costume18,
                    EDITOR_CATEGORY_COSTUMES,
                    "com.samsung.android.app.aremoji.costume18.myemojicostumejunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_costume_costume19_colorset1,
                    R.string.home_card_dressup_junior_costume_costume19,
                    EDITOR_CATEGORY_COSTUMES,
                    "com.samsung.android.app.aremoji.costume19.myemojicostumejunior"
                            + "/color_set_1"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_costume_costume22a_colorset1,
                    R.string.home_card_dressup_junior_costume_costume22a,
                    EDITOR_CATEGORY_COSTUMES,
                    "com.samsung.android.app.aremoji.costume22a.myemojicostumejunior"
                            + "/color_set_1"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_outfit_outfit70a,
                    R.string.home_card_dressup_junior_outfit_outfit70a,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit70a.myemojioutfitjunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_outfit_outfit46c,
                    R.string.home_card_dressup_junior_outfit_outfit46c,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit46c.myemojioutfitjunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_outfit_outfit75a,
                    R.string.home_card_dressup_junior_outfit_outfit75a,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit75a.myemojioutfitjunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_outfit_outfit75b,
                    R.string.home_card_dressup_junior_outfit_outfit75b,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit75b.myemojioutfitjunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_outfit_outfit46e,
                    R.string.home_card_dressup_junior_outfit_outfit46e,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit46e.myemojioutfitjunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_outfit_outfit78a,
                    R.string.home_card_dressup_junior_outfit_outfit78a,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit78a.myemojioutfitjunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_outfit_outfit80a_colorset1,
                    R.string.home_card_dressup_junior_outfit_outfit80a,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit80a.myemojioutfitjunior"
                            + "/color_set_1"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_outfit_outfit82a,
                    R.string.home_card_dressup_junior_outfit_outfit82a,
                    EDITOR_CATEGORY_OUTFITS,
                    "com.samsung.android.app.aremoji.outfit82a.myemojioutfitjunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_top_top166a,
                    R.string.home_card_dressup_junior_top_top166a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top166a.myemojitopjunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_top_top158a_colorset3,
                    R.string.home_card_dressup_junior_top_top158a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top158a.myemojitopjunior"
                            + "/color_set_3"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_top_top165a_colorset1,
                    R.string.home_card_dressup_junior_top_top165a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top165a.myemojitopjunior"
                            + "/color_set_1"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_top_top96,
                    R.string.home_card_dressup_junior_top_top96,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top96.myemojitopjunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_top_top174a,
                    R.string.home_card_dressup_junior_top_top174a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top174a.myemojitopjunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_top_top175c,
                    R.string.home_card_dressup_junior_top_top175c,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top175c.myemojitopjunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_top_top177a_colorset2,
                    R.string.home_card_dressup_junior_top_top177a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top177a.myemojitopjunior"
                            + "/color_set_2"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_top_top178a_colorset1,
                    R.string.home_card_dressup_junior_top_top178a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.top178a.myemojitopjunior"
                            + "/color_set_1"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_top_top179a_colorset1,
                    R.string.home_card_dressup_junior_top_top179a,
                    EDITOR_CATEGORY_TOPS,
                    "com.samsung.android.app.aremoji.Top179a.myemojitopjunior"
                            + "/color_set_1"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_bottom_bottom87a,
                    R.string.home_card_dressup_junior_bottom_bottom87a,
                    EDITOR_CATEGORY_BOTTOMS,
                    "com.samsung.android.app.aremoji.bottom87a.myemojibottomjunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_bottom_bottom89a,
                    R.string.home_card_dressup_junior_bottom_bottom89a,
                    EDITOR_CATEGORY_BOTTOMS,
                    "com.samsung.android.app.aremoji.bottom89a.myemojibottomjunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_bottom_bottom87b,
                    R.string.home_card_dressup_junior_bottom_bottom87b,
                    EDITOR_CATEGORY_BOTTOMS,
                    "com.samsung.android.app.aremoji.bottom87b.myemojibottomjunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_bottom_bottom91b,
                    R.string.home_card_dressup_junior_bottom_bottom91b,
                    EDITOR_CATEGORY_BOTTOMS,
                    "com.samsung.android.app.aremoji.bottom91b.myemojibottomjunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_bottom_bottom92a,
                    R.string.home_card_dressup_junior_bottom_bottom92a,
                    EDITOR_CATEGORY_BOTTOMS,
                    "com.samsung.android.app.aremoji.bottom92a.myemojibottomjunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_bottom_bottom93b_colorset1,
                    R.string.home_card_dressup_junior_bottom_bottom93b,
                    EDITOR_CATEGORY_BOTTOMS,
                    "com.samsung.android.app.aremoji.bottom93b.myemojibottomjunior"
                            + "/color_set_1"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_earring_earring17,
                    R.string.home_card_dressup_junior_earring_earring17,
                    EDITOR_CATEGORY_EARRINGS,
                    "com.samsung.android.app.aremoji.Earring17.myemojiearring"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_earring_earring18_colorset1,
                    R.string.home_card_dressup_junior_earring_earring18,
                    EDITOR_CATEGORY_EARRINGS,
                    "com.samsung.android.app.aremoji.Earring18.myemojiearring"
                            + "/color_set_1"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_eargear_eargear04b,
                    R.string.home_card_dressup_junior_eargear_eargear04b,
                    EDITOR_CATEGORY_FACE_DECORATIONS,
                    "com.samsung.android.app.aremoji.eargear04b.myemojieardeco_L"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_headwear_headwear37b,
                    R.string.home_card_dressup_junior_headwear_headwear37b,
                    EDITOR_CATEGORY_HEADWEAR,
                    "com.samsung.android.app.aremoji.Headwear37b.myemojiheadwear"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_headwear_headwear37a,
                    R.string.home_card_dressup_junior_headwear_headwear37a,
                    EDITOR_CATEGORY_HEADWEAR,
                    "com.samsung.android.app.aremoji.Headwear37a.myemojiheadwear"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_headwear_headwear45,
                    R.string.home_card_dressup_junior_headwear_headwear45,
                    EDITOR_CATEGORY_HEADWEAR,
                    "com.samsung.android.app.aremoji.Headwear45.myemojiheadwear"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_headwear_headwear46,
                    R.string.home_card_dressup_junior_headwear_headwear46,
                    EDITOR_CATEGORY_HEADWEAR,
                    "com.samsung.android.app.aremoji.Headwear46.myemojiheadwear"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_socks_socks003neon,
                    R.string.home_card_dressup_junior_socks_socks003neon,
                    EDITOR_CATEGORY_SOCKS,
                    "com.samsung.android.app.aremoji.socks003neon.myemojisocksjunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_gloves_glove022a,
                    R.string.home_card_dressup_junior_gloves_glove022a,
                    EDITOR_CATEGORY_GLOVES,
                    "com.samsung.android.app.aremoji.glove022a.myemojiglovesjunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_gloves_gloves25a,
                    R.string.home_card_dressup_junior_gloves_gloves25a,
                    EDITOR_CATEGORY_GLOVES,
                    "com.samsung.android.app.aremoji.gloves25a.myemojiglovesjunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_shoes_shoes64a,
                    R.string.home_card_dressup_junior_shoes_shoes64a,
                    EDITOR_CATEGORY_SHOES,
                    "com.samsung.android.app.aremoji.shoes64a.myemojishoesjunior"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_shoes_shoes67a_colorset1,
                    R.string.home_card_dressup_junior_shoes_shoes67a,
                    EDITOR_CATEGORY_SHOES,
                    "com.samsung.android.app.aremoji.shoes67a.myemojishoesjunior"
                            + "/color_set_1"),
            new HomeContentItem(0, HOME_CATEGORY_TYPE_DRESS_UP,
                    R.drawable.dressup_junior_shoes_shoes70a,
                    R.string.home_card_dressup_junior_shoes_shoes70a,
                    EDITOR_CATEGORY_SHOES,
                    "com.samsung.android.app.aremoji.shoes70a.myemojishoesjunior")
    );


    /**
     * Shortcut cards. The list is empty from class load until initShortcutItem runs, and each call
     * rebuilds it from scratch. The field is public and non-final, and every reader shares this
     * one instance.
     */
    public static ArrayList<HomeContentItem> APP_SHORTCUT_ITEM = new ArrayList<>();
    /**
     * Phone dance cards, filled once by the static initializer below; no method in this class
     * changes them afterwards.
     */
    public static ArrayList<HomeContentItem> DANCE_CARDS_ITEMS = new ArrayList<>();
    /**
     * Tablet variant of the dance cards. It uses the same ids, titles and flag checks as
     * DANCE_CARDS_ITEMS and differs only in its drawables, so the two lists always have the same
     * length and order.
     */
    public static ArrayList<HomeContentItem> DANCE_CARDS_ITEMS_FOR_TABLET = new ArrayList<>();
    /**
     * What's-new tutorial cards, filled once at class load; their content depends on the
     * lite-version check made at that time.
     */
    public static ArrayList<HomeContentItem> WHATS_NEW_ITEMS = new ArrayList<>();
    /**
     * Dress-up cards offered on the home screen. The list is empty until
     * updateShuffleMyEmojiContents runs, and then holds a shuffled copy of one private catalogue
     * or of all three.
     */
    public static ArrayList<HomeContentItem> DRESS_UP_ITEMS = new ArrayList<>();
    /**
     * Suggestion cards with ids 1 to 42, stored in id order at class load. The order changes only
     * if this list is passed to updateShuffleCardContents.
     */
    public static ArrayList<HomeContentItem> EMOJI_SUGGESTION_ITEMS = new ArrayList<>();

    static {
        // The static block runs once, when the class is initialized, after the private lists
        // above, because static initializers run in textual order. The feature flags and the lite
        // check are read only here, so a later change to them does not alter these lists. The
        // custom video card is added first and without any condition, so each dance list always
        // has at least one card.
        DANCE_CARDS_ITEMS.add(new HomeContentItem(Constants.DANCE_CUSTOM, HOME_CATEGORY_TYPE_DANCE_CARDS,
                R.drawable.emoji_studio_dance_custom,
                R.string.title_customize_your_galaxy_dance_card_video, null));
        // The call-screen card is added only when the flag is true at class load. With both flags
        // false the list holds one card; with both true it holds three, in the order custom, call,
        // lock screen.
        if (Feature.SUPPORT_CALL_BG) {
            DANCE_CARDS_ITEMS.add(new HomeContentItem(Constants.DANCE_CALL, HOME_CATEGORY_TYPE_DANCE_CARDS,
                    R.drawable.emoji_studio_dance_call,
                    R.string.title_customize_your_galaxy_dance_card_call_screen, null));
        }
        // The lock-screen check is independent of the call check. The list can therefore also be
        // custom followed by lock screen, with no call card between them.
        if (Feature.SUPPORT_LOCKSCREEN_BG) {
            DANCE_CARDS_ITEMS.add(new HomeContentItem(Constants.DANCE_LOCK_SCREEN, HOME_CATEGORY_TYPE_DANCE_CARDS,
                    R.drawable.emoji_studio_dance_lockscreen,
                    R.string.title_customize_your_galaxy_dance_card_lock_screen, null));
        }

        // The tablet list repeats the same three-step build using the _tablet drawables. A change
        // to the phone conditions has to be made here too, or the two lists will stop matching in
        // length and order.
        DANCE_CARDS_ITEMS_FOR_TABLET.add(new HomeContentItem(Constants.DANCE_CUSTOM, HOME_CATEGORY_TYPE_DANCE_CARDS,
                R.drawable.emoji_studio_dance_custom_tablet,
                R.string.title_customize_your_galaxy_dance_card_video, null));
        if (Feature.SUPPORT_CALL_BG) {
            DANCE_CARDS_ITEMS_FOR_TABLET.add(new HomeContentItem(Constants.DANCE_CALL, HOME_CATEGORY_TYPE_DANCE_CARDS,
                    R.drawable.emoji_studio_dance_call_tablet,
                    R.string.title_customize_your_galaxy_dance_card_call_screen, null));
        }
        if (Feature.SUPPORT_LOCKSCREEN_BG) {
            DANCE_CARDS_ITEMS_FOR_TABLET.add(new HomeContentItem(Constants.DANCE_LOCK_SCREEN, HOME_CATEGORY_TYPE_DANCE_CARDS,
                    R.drawable.emoji_studio_dance_lockscreen_tablet,
                    R.string.title_customize_your_galaxy_dance_card_lock_screen, null));
        }

        // What's-new ids are numbered by hand, 1 to 6. contentExtra stores the tutorial constant
        // as decimal text through String.valueOf, so a reader of getContentExtra gets a String and
        // not an int.
        WHATS_NEW_ITEMS.add(new HomeContentItem(1, HOME_CATEGORY_TYPE_WHATS_NEW,
                R.drawable.tutorial_tips_profile_01,
                R.string.home_tutorial_studio_profile_maker_title, String.valueOf(Constants.TUTORIAL_CONTENT_EMOJI_STUDIO_PROFILE_MAKER)));
        WHATS_NEW_ITEMS.add(new HomeContentItem(2, HOME_CATEGORY_TYPE_WHATS_NEW,
                R.drawable.tutorial_tips_studio_01,
                R.string.home_tutorial_studio_video_maker_title, String.valueOf(Constants.TUTORIAL_CONTENT_EMOJI_STUDIO_VIDEO_MAKER)));
        WHATS_NEW_ITEMS.add(new HomeContentItem(3, HOME_CATEGORY_TYPE_WHATS_NEW,
                R.drawable.tutorial_tips_sticker_01,
                R.string.home_tutorial_sticker_multi_avatar_title, String.valueOf(Constants.TUTORIAL_CONTENT_EMOJI_STICKER_MULTI_AVATAR)));
        // The face-tracking card is skipped in the lite version, and the later ids are not
        // renumbered. In lite the list holds ids 1, 2, 3, 5, 6, so from the fourth card on, a
        // card's position no longer equals its id minus one.
        if (!com.samsung.android.aremoji.common.Util.isLiteVersion()) {
            WHATS_NEW_ITEMS.add(new HomeContentItem(4, HOME_CATEGORY_TYPE_WHATS_NEW,
                    R.drawable.tutorial_tips_sticker_02,
                    R.string.home_tutorial_sticker_face_tracking_title, String.valueOf(Constants.TUTORIAL_CONTENT_EMOJI_STICKER_FACE_TRACKING)));
        }
        // The id stays 5 whether or not id 4 was added above, so an id keeps naming the same
        // tutorial on both lite and full builds.
        WHATS_NEW_ITEMS.add(new HomeContentItem(5, HOME_CATEGORY_TYPE_WHATS_NEW,
                R.drawable.tutorial_tips_editor_01,
                R.string.home_tutorial_editor_latest_looks_title, String.valueOf(Constants.TUTORIAL_CONTENT_EMOJI_EDITOR_LATEST_LOOKS)));
        // Last what's-new card, id 6. It is added without any condition, so the list holds five
        // cards in lite and six otherwise.
        WHATS_NEW_ITEMS.add(new HomeContentItem(6, HOME_CATEGORY_TYPE_WHATS_NEW,
                R.drawable.tutorial_tips_clothesdesigner_01,
                R.string.home_tutorial_clothes_designer_title, String.valueOf(Constants.TUTORIAL_CONTENT_EMOJI_EDITOR_DRESS_MAKER)));

        // Suggestion cards follow one pattern: ids 1 to 42 in order, title id 0, and an extra that
        // repeats the drawable name's suffix. For example, id 4 uses drawable
        // suggest_04_caucasian_male and extra "04_caucasian_male". The two-digit prefix of each
        // extra always equals the item's id.
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(1, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_01_black_male, 0, "01_black_male"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(2, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_02_black_male, 0, "02_black_male"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(3, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_03_black_male, 0, "03_black_male"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(4, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_04_caucasian_male, 0, "04_caucasian_male"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(5, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_05_caucasian_male, 0, "05_caucasian_male"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(6, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_06_caucasian_male, 0, "06_caucasian_male"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(7, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_07_black_female, 0, "07_black_female"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(8, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_08_black_female, 0, "08_black_female"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(9, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_09_black_female, 0, "09_black_female"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(10, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_10_black_female, 0, "10_black_female"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(11, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_11_caucasian_female, 0, "11_caucasian_female"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(12, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_12_caucasian_female, 0, "12_caucasian_female"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(13, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_13_caucasian_female, 0, "13_caucasian_female"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(14, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_14_caucasian_female, 0, "14_caucasian_female"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(15, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_15_asian_male, 0, "15_asian_male"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(16, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_16_asian_male, 0, "16_asian_male"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(17, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_17_asian_male, 0, "17_asian_male"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(18, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_18_asian_male, 0, "18_asian_male"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(19, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_19_asian_female, 0, "19_asian_female"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(20, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_20_asian_female, 0, "20_asian_female"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(21, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_21_asian_female, 0, "21_asian_female"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(22, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_22_asian_female, 0, "22_asian_female"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(23, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_23_special_female, 0, "23_special_female"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(24, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_24_special_male, 0, "24_special_male"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(25, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_25_special_male, 0, "25_special_male"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(26, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_26_caucasian_male_junior, 0, "26_caucasian_male_junior"));
        // The same pattern is split over lines only because the name is longer: id 27 pairs
        // suggest_27_caucasian_female_junior with "27_caucasian_female_junior".
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(27, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_27_caucasian_female_junior, 0,
                        "27_caucasian_female_junior"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(28, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_28_black_female_junior, 0, "28_black_female_junior"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(29, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_29_black_male_junior, 0, "29_black_male_junior"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(30, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_30_black_female_junior, 0, "30_black_female_junior"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(31, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_31_black_male_junior, 0, "31_black_male_junior"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(32, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_32_asian_male_junior, 0, "32_asian_male_junior"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(33, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_33_asian_female_junior, 0, "33_asian_female_junior"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(34, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_34_asian_male, 0, "34_asian_male"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(35, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_35_caucasian_female, 0, "35_caucasian_female"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(36, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_36_caucasian_male, 0, "36_caucasian_male"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(37, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_37_caucasian_female, 0, "37_caucasian_female"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(38, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_38_caucasian_male, 0, "38_caucasian_male"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(39, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_39_black_female, 0, "39_black_female"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(40, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_40_asian_female, 0, "40_asian_female"));
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(41, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_41_black_male, 0, "41_black_male"));
        // Last suggestion, id 42. After this line EMOJI_SUGGESTION_ITEMS holds exactly 42 items,
        // and none of the conditions in this block affect it.
        EMOJI_SUGGESTION_ITEMS.add(
                new HomeContentItem(42, HOME_CATEGORY_TYPE_EMOJI_SUGGESTION,
                        R.drawable.suggest_42_caucasian_female, 0, "42_caucasian_female"));
    }

    /**
     * Rebuilds APP_SHORTCUT_ITEM from the device state at the time of each call. Unlike the static
     * lists, the lite check is read again on every call. static synchronized locks
     * HomeContent.class, the same lock the two shuffle methods use, so these three methods never
     * run at the same time. Code that reads the public lists directly takes no lock. The context
     * is used only for the watch-face check.
     */
    public static synchronized void initShortcutItem(Context context) {
        // Clearing first makes repeated calls replace the list instead of appending to it; without
        // this step, a second call would add every shortcut twice.
        APP_SHORTCUT_ITEM.clear();
        // The camera shortcut is left out in the lite version. When present it is always first,
        // because it is added before any other shortcut.
        if (!com.samsung.android.aremoji.common.Util.isLiteVersion()) {
            APP_SHORTCUT_ITEM.add(new HomeContentItem(Constants.SHORTCUT_CAMERA, HOME_CATEGORY_TYPE_APP_SHORTCUT,
                    R.drawable.ic_studio_apps_camera,
                    R.string.home_apps_shortcut_camera_text, null));
        }
        // The clothes designer, sticker and profile shortcuts are added without conditions, so the
        // list always holds at least three items. On lite without watch or cover-screen support it
        // holds exactly designer, sticker, profile.
        APP_SHORTCUT_ITEM.add(new HomeContentItem(Constants.SHORTCUT_DESIGNER, HOME_CATEGORY_TYPE_APP_SHORTCUT,
                R.drawable.ic_studio_apps_clothesdesigner,
                R.string.home_apps_shortcut_clothesdesigner_text, null));
        APP_SHORTCUT_ITEM.add(new HomeContentItem(Constants.SHORTCUT_STICKER, HOME_CATEGORY_TYPE_APP_SHORTCUT,
                R.drawable.ic_studio_apps_sticker,
                R.string.home_apps_shortcut_stickers_text, null));
        APP_SHORTCUT_ITEM.add(new HomeContentItem(Constants.SHORTCUT_PROFILE, HOME_CATEGORY_TYPE_APP_SHORTCUT,
                R.drawable.ic_studio_apps_myprofile,
                R.string.home_apps_shortcut_myprofile_text, null));

        // The watch-face shortcut depends on HomeUtil.isWatchFaceSupported(context) at call time.
        // It is placed after the four fixed shortcuts.
        if (HomeUtil.isWatchFaceSupported(context)) {
            APP_SHORTCUT_ITEM.add(new HomeContentItem(Constants.SHORTCUT_WATCH, HOME_CATEGORY_TYPE_APP_SHORTCUT,
                    R.drawable.ic_studio_apps_watchface,
                    R.string.home_apps_shortcut_watch_text, null));
        }

        // The cover-screen check is independent of the watch check and takes no context. With
        // every check passing, the list holds six items in the order camera, designer, sticker,
        // profile, watch, cover screen.
        if (HomeUtil.isCoverScreenForWatchFaceSupported()) {
            APP_SHORTCUT_ITEM.add(new HomeContentItem(Constants.SHORTCUT_COVERSCREEN, HOME_CATEGORY_TYPE_APP_SHORTCUT,
                    R.drawable.ic_studio_apps_coverscreen,
                    R.string.home_apps_shortcut_coverscreen_text, null));
        }
    }

    /**
     * Reorders the caller's list in place with Collections.shuffle, using its default source of
     * randomness. Nothing is copied, so passing a shared static list such as
     * EMOJI_SUGGESTION_ITEMS changes the order every reader sees. An empty or one-item list is
     * left as it is, and a null list throws NullPointerException. The class lock orders this call
     * only against the other two synchronized methods.
     */
    public static synchronized void updateShuffleCardContents(
            ArrayList<HomeContentItem> baseItems) {
        // Items keep their ids through the shuffle. After this call, a suggestion or what's-new
        // card can still be found by id, but not by its former position.
        Collections.shuffle(baseItems);
    }


    /**
     * Refills DRESS_UP_ITEMS for the given body type and then shuffles it. The String switch
     * compares by equals against the Constants values, so only an exact match selects a specific
     * catalogue. Because the method holds the class lock, a concurrent initShortcutItem or
     * updateShuffleCardContents call waits until the refill and shuffle are done.
     */
    public static synchronized void updateShuffleMyEmojiContents(String availableMyEmojiType) {
        // Clearing before addAll means items from a previous body type do not remain. Without this
        // step, switching from man to woman would leave the man items mixed in.
        DRESS_UP_ITEMS.clear();

        // A switch on a String calls hashCode on the value, so a null type throws
        // NullPointerException here. That happens after the clear above, which leaves
        // DRESS_UP_ITEMS empty.
        switch (availableMyEmojiType) {
            // Man type: only the male catalogue is copied, in its source order, before the final
            // shuffle.
            case Constants.MY_EMOJI_BODY_TYPE_MAN:
                DRESS_UP_ITEMS.addAll(maleDressUpItems);
                break;
            // Woman type: only the female catalogue is copied; this is the one branch that brings
            // in piercing cards without the others.
            case Constants.MY_EMOJI_BODY_TYPE_WOMAN:
                DRESS_UP_ITEMS.addAll(femaleDressUpItems);
                break;
            // Boy falls through to the girl label, so both body types receive the same junior
            // catalogue.
            case Constants.MY_EMOJI_BODY_TYPE_BOY:
            case Constants.MY_EMOJI_BODY_TYPE_GIRL:
                DRESS_UP_ITEMS.addAll(juniorDressUpItems);
                break;
            // NONE and any string that matches no label, such as an unknown value, take this
            // branch. The three lists are appended, so counting the entries above gives 37 + 44 +
            // 39 = 120 items. Some asset strings repeat across lists. For example, the Headwear45
            // identifier appears three times, each time with its own image and title.
            case Constants.MY_EMOJI_BODY_TYPE_NONE:
            default:
                // Without a specific My Emoji type, all dress-up items are offered
                DRESS_UP_ITEMS.addAll(maleDressUpItems);
                DRESS_UP_ITEMS.addAll(femaleDressUpItems);
                DRESS_UP_ITEMS.addAll(juniorDressUpItems);
                break;
        }
        // Only the combined copy is shuffled; the private catalogues keep their source order. Each
        // call therefore starts from the same grouped order and ends in a new random one, with
        // every item's id still 0.
        Collections.shuffle(DRESS_UP_ITEMS);
    }
}
