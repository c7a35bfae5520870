/*
 * Builds the fixed set of badges shown on the badge screen, in three groups (task, diary,
 * community), and marks the ones the user has earned. initDate is the single entry point. It calls
 * one builder per group and joins their results in task, diary, community order. Each builder
 * walks its group's description array and uses the same index to pick an image from that group's
 * active or inactive drawable array, so the three arrays of a group work as parallel tables. Badge
 * ids come from the index plus a per-group base (101, 301, 401) and are compared with the
 * earned-id list passed in.
 */
package com.lorvalio.ui.badget;

import com.lorvalio.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain data holder for one badge; all its fields are primitives or a String, so an instance can
 * be serialized as it stands.
 */
public class BadgeEntry implements Serializable {

    /**
     * Group codes stored in badge_type; ids are not computed from them but from the per-group
     * bases in the builders below.
     */
    public static final int BADGE_TYPE_TASK = 1;
    public static final int BADGE_TYPE_DIARY = 2;
    public static final int BADGE_TYPE_COMMUNITY = 3;

    /**
     * Thresholds shown as each task badge's description, in display order. Index i here pairs with
     * index i of taskId_active and taskId_inactive, so the three arrays must keep the same length
     * (24) and order. Adding a value here without an image in both arrays makes createTaskEntries
     * throw ArrayIndexOutOfBoundsException.
     */
    private static String[] taskDescriptions = {"1", "3", "7", "30", "60", "100", "120", "150", "200", "230",
            "270", "300", "340", "370", "400", "460", "500", "570", "600", "650", "720", "800", "850", "900"
    };

    /**
     * Diary descriptions, 21 entries, paired by index with diaryId_active and diaryId_inactive;
     * their count also fixes the diary id range at 301 to 321.
     */
    private static String[] diaryDescriptions = {"1", "5", "9", "21", "30", "50", "100", "133", "211", "321",
            "365", "400", "433", "500", "556", "666", "777", "888", "1024", "2048", "3069",
    };

    /**
     * Community descriptions, 30 entries, paired by index with communityId_active and
     * communityId_inactive; their count fixes the id range at 401 to 430.
     */
    private static String[] communityDescriptions = {"1", "3", "6", "12", "16", "24", "32", "52", "60", "65",
            "73", "88", "111", "222", "333", "432", "520", "605", "785", "812", "888", "900",
            "999", "1012", "1616", "1820", "2016", "3333", "5555", "9999"
    };
    /**
     * Images for earned task badges, one per taskDescriptions entry in the same order; each
     * drawable name carries the same threshold as the description at that index.
     */
    public static int[] taskId_active = new int[]{
            R.drawable.badge_task_bronze_1_active,
            R.drawable.badge_task_bronze_3_active,
            R.drawable.badge_task_bronze_7_active,
            R.drawable.badge_task_bronze_30_active,
            R.drawable.badge_task_bronze_60_active,
            R.drawable.badge_task_bronze_100_active,
            R.drawable.badge_task_bronze_120_active,
            R.drawable.badge_task_bronze_150_active,
            R.drawable.badge_task_bronze_200_active,
            R.drawable.badge_task_silver_230_active,
            R.drawable.badge_task_silver_270_active,
            R.drawable.badge_task_silver_300_active,
            R.drawable.badge_task_silver_340_active,
            R.drawable.badge_task_silver_370_active,
            R.drawable.badge_task_silver_400_active,
            R.drawable.badge_task_silver_460_active,
            R.drawable.badge_task_silver_500_active,
            R.drawable.badge_task_silver_570_active,
            R.drawable.badge_task_gold_600_active,
            R.drawable.badge_task_gold_650_active,
            R.drawable.badge_task_gold_720_active,
            R.drawable.badge_task_gold_800_active,
            R.drawable.badge_task_gold_850_active,
            R.drawable.badge_task_gold_900_active

    };
    /**
     * Images for task badges not yet earned; same length and order as taskId_active, so one index
     * selects either state.
     */
    public static int[] taskId_inactive = new int[]{
            R.drawable.badge_task_bronze_1_inactive,
            R.drawable.badge_task_bronze_3_inactive,
            R.drawable.badge_task_bronze_7_inactive,
            R.drawable.badge_task_bronze_30_inactive,
            R.drawable.badge_task_bronze_60_inactive,
            R.drawable.badge_task_bronze_100_inactive,
            R.drawable.badge_task_bronze_120_inactive,
            R.drawable.badge_task_bronze_150_inactive,
            R.drawable.badge_task_bronze_200_inactive,
            R.drawable.badge_task_silver_230_inactive,
            R.drawable.badge_task_silver_270_inactive,
            R.drawable.badge_task_silver_300_inactive,
            R.drawable.badge_task_silver_340_inactive,
            R.drawable.badge_task_silver_370_inactive,
            R.drawable.badge_task_silver_400_inactive,
            R.drawable.badge_task_silver_460_inactive,
            R.drawable.badge_task_silver_500_inactive,
            R.drawable.badge_task_silver_570_inactive,
            R.drawable.badge_task_gold_600_inactive,
            R.drawable.badge_task_gold_650_inactive,
            R.drawable.badge_task_gold_720_inactive,
            R.drawable.badge_task_gold_800_inactive,
            R.drawable.badge_task_gold_850_inactive,
            R.drawable.badge_task_gold_900_inactive

    };
    /**
     * Images for diary badges not yet earned, indexed like diaryDescriptions; it is declared
     * before the active array, but only the index matters.
     */
    public static int[] diaryId_inactive = new int[]{
            R.drawable.badge_note_silver_1_inactive,
            R.drawable.badge_note_silver_5_inactive,
            R.drawable.badge_note_silver_9_inactive,
            R.drawable.badge_note_silver_21_inactive,
            R.drawable.badge_note_silver_30_inactive,
            R.drawable.badge_note_silver_50_inactive,
            R.drawable.badge_note_silver_100_inactive,
            R.drawable.badge_note_silver_133_inactive,
            R.drawable.badge_note_silver_211_inactive,
            R.drawable.badge_note_silver_321_inactive,
            R.drawable.badge_note_silver_365_inactive,
            R.drawable.badge_note_silver_400_inactive,
            R.drawable.badge_note_silver_433_inactive,
            R.drawable.badge_note_silver_500_inactive,
            R.drawable.badge_note_silver_556_inactive,
            R.drawable.badge_note_gold_666_inactive,
            R.drawable.badge_note_gold_777_inactive,
            R.drawable.badge_note_gold_888_inactive,
            R.drawable.badge_note_gold_1024_inactive,
            R.drawable.badge_note_gold_2048_inactive,
            R.drawable.badge_note_gold_3069_inactive
    };
    /**
     * Images for earned diary badges, indexed like diaryDescriptions.
     */
    public static int[] diaryId_active = new int[]{
            R.drawable.badge_note_silver_1_active,
            R.drawable.badge_note_silver_5_active,
            R.drawable.badge_note_silver_9_active,
            R.drawable.badge_note_silver_21_active,
            R.drawable.badge_note_silver_30_active,
            R.drawable.badge_note_silver_50_active,
            R.drawable.badge_note_silver_100_active,
            R.drawable.badge_note_silver_133_active,
            R.drawable.badge_note_silver_211_active,
            R.drawable.badge_note_silver_321_active,
            R.drawable.badge_note_silver_365_active,
            R.drawable.badge_note_silver_400_active,
            R.drawable.badge_note_silver_433_active,
            R.drawable.badge_note_silver_500_active,
            R.drawable.badge_note_silver_556_active,
            R.drawable.badge_note_gold_666_active,
            R.drawable.badge_note_gold_777_active,
            R.drawable.badge_note_gold_888_active,
            R.drawable.badge_note_gold_1024_active,
            R.drawable.badge_note_gold_2048_active,
            R.drawable.badge_note_gold_3069_active
    };
    /**
     * Images for community badges not yet earned, indexed like communityDescriptions.
     */
    public static int[] communityId_inactive = new int[]{
            R.drawable.badge_community_silver_1_inactive,
            R.drawable.badge_community_silver_3_inactive,
            R.drawable.badge_community_silver_6_inactive,
            R.drawable.badge_community_silver_12_inactive,
            R.drawable.badge_community_silver_16_inactive,
            R.drawable.badge_community_silver_24_inactive,
            R.drawable.badge_community_silver_32_inactive,
            R.drawable.badge_community_silver_52_inactive,
            R.drawable.badge_community_silver_60_inactive,
            R.drawable.badge_community_silver_65_inactive,
            R.drawable.badge_community_silver_73_inactive,
            R.drawable.badge_community_silver_88_inactive,
            R.drawable.badge_community_silver_111_inactive,
            R.drawable.badge_community_silver_222_inactive,
            R.drawable.badge_community_silver_333_inactive,
            R.drawable.badge_community_silver_432_inactive,
            R.drawable.badge_community_silver_520_inactive,
            R.drawable.badge_community_silver_605_inactive,
            R.drawable.badge_community_gold_785_inactive,
            R.drawable.badge_community_gold_812_inactive,
            R.drawable.badge_community_gold_888_inactive,
            R.drawable.badge_community_gold_900_inactive,
            R.drawable.badge_community_gold_999_inactive,
            R.drawable.badge_community_gold_1012_inactive,
            R.drawable.badge_community_gold_1616_inactive,
            R.drawable.badge_community_gold_1820_inactive,
            R.drawable.badge_community_gold_2016_inactive,
            R.drawable.badge_community_gold_3333_inactive,
            R.drawable.badge_community_gold_5555_inactive,
            R.drawable.badge_community_gold_9999_inactive
    };
    /**
     * Images for earned community badges, indexed like communityDescriptions.
     */
    public static int[] communityId_active = new int[]{
            R.drawable.badge_community_silver_1_active,
            R.drawable.badge_community_silver_3_active,
            R.drawable.badge_community_silver_6_active,
            R.drawable.badge_community_silver_12_active,
            R.drawable.badge_community_silver_16_active,
            R.drawable.badge_community_silver_24_active,
            R.drawable.badge_community_silver_32_active,
            R.drawable.badge_community_silver_52_active,
            R.drawable.badge_community_silver_60_active,
            R.drawable.badge_community_silver_65_active,
            R.drawable.badge_community_silver_73_active,
            R.drawable.badge_community_silver_88_active,
            R.drawable.badge_community_silver_111_active,
            R.drawable.badge_community_silver_222_active,
            R.drawable.badge_community_silver_333_active,
            R.drawable.badge_community_silver_432_active,
            R.drawable.badge_community_silver_520_active,
            R.drawable.badge_community_silver_605_active,
            R.drawable.badge_community_gold_785_active,
            R.drawable.badge_community_gold_812_active,
            R.drawable.badge_community_gold_888_active,
            R.drawable.badge_community_gold_900_active,
            R.drawable.badge_community_gold_999_active,
            R.drawable.badge_community_gold_1012_active,
            R.drawable.badge_community_gold_1616_active,
            R.drawable.badge_community_gold_1820_active,
            R.drawable.badge_community_gold_2016_active,
            R.drawable.badge_community_gold_3333_active,
            R.drawable.badge_community_gold_5555_active,
            R.drawable.badge_community_gold_9999_active
    };
    /**
     * Derived in the builders from the group base plus the index, e.g. the third task badge (index
     * 2) gets 103. This value is matched against earned ids and sent as badge_id when a badge is
     * tapped.
     */
    private int id;
    /**
     * Threshold string copied from the group's description array.
     */
    private String description;
    /**
     * Size of the earned-id list passed for this badge's group, the same for every badge of that
     * group; stays 0 when the list is null.
     */
    private int count;
    /**
     * True only when the group's earned-id list contains this badge's id; also decides which image
     * imgResId holds.
     */
    private boolean activation;
    /**
     * One of the BADGE_TYPE_ constants, set by the builder that created the entry.
     */
    private int badge_type;
    /**
     * Drawable resource id, already resolved to the active or inactive image when the entry is
     * built.
     */
    private int imgResId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isActivation() {
        return activation;
    }

    public void setActivation(boolean activated) {
        this.activation = activated;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getBadge_type() {
        return badge_type;
    }

    public void setBadge_type(int badge_type) {
        this.badge_type = badge_type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getImgResId() {
        return imgResId;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }


    /**
     * Builds every badge fresh on each call. Each list holds the earned ids for one group and may
     * be null, which leaves that group all inactive. The result has 75 entries: task badges at
     * positions 0 to 23, diary at 24 to 44 and community at 45 to 74.
     */
    public static List<BadgeEntry> initDate(List<Integer> taskIDs, List<Integer> diaryIDs, List<Integer> communityIDs) {
        List<BadgeEntry> badges = new ArrayList<>();
        List<BadgeEntry> taskBadges = createTaskEntries(taskIDs);
        List<BadgeEntry> diaryBadges = createDiaryEntries(diaryIDs);
        List<BadgeEntry> communityBadges = createCommunityEntries(communityIDs);
        badges.addAll(taskBadges);
        badges.addAll(diaryBadges);
        badges.addAll(communityBadges);
        return badges;
    }

    /**
     * Creates one entry per task description. Example with ids [101, 103]: index 0 gets id 101, is
     * active and uses taskId_active[0]; index 1 gets 102, stays inactive and uses
     * taskId_inactive[1]; every entry gets count 2.
     */
    private static List<BadgeEntry> createTaskEntries(List<Integer> ids) {
        List<BadgeEntry> badges = new ArrayList<>();
        for (int i = 0; i < taskDescriptions.length; i++) {
            BadgeEntry badge = new BadgeEntry();
            // Task ids start at 101, so index i maps to 101 + i (101 to 124).
            int id = 101 + i;
            badge.setId(id);
            badge.setDescription(taskDescriptions[i]);
            boolean activated = false;
            // A null list means no earned data: count keeps its default of 0 and the badge stays
            // inactive. An empty list gives the same result, setting count to 0 explicitly.
            if (ids != null) {
                // The whole list's size, duplicates included, rather than a number for this badge.
                badge.setCount(ids.size());
                // contains boxes the int id and compares by Integer.equals, so matching is by
                // value; ids belonging to other groups simply never match here.
                if (ids.contains(id)) {
                    activated = true;
                }
            }
            // The active flag chooses which parallel array supplies the image; both arrays are
            // read at the same index i.
            badge.setImgResId(activated ? taskId_active[i] : taskId_inactive[i]);
            badge.setActivation(activated);
            badge.setBadge_type(BADGE_TYPE_TASK);
            badges.add(badge);
        }
        return badges;
    }

    /**
     * Same steps as createTaskEntries for the diary group, with ids 301 + i.
     */
    private static List<BadgeEntry> createDiaryEntries(List<Integer> ids) {
        List<BadgeEntry> badges = new ArrayList<>();
        for (int i = 0; i < diaryDescriptions.length; i++) {
            BadgeEntry badge = new BadgeEntry();
            // Example: index 2 (description "9") gets id 303.
            int id = 301 + i;
            badge.setId(id);
            badge.setDescription(diaryDescriptions[i]);
            boolean activated = false;
            if (ids != null) {
                badge.setCount(ids.size());
                if (ids.contains(id)) {
                    activated = true;
                }
            }
            badge.setImgResId(activated ? diaryId_active[i] : diaryId_inactive[i]);
            badge.setActivation(activated);
            badge.setBadge_type(BADGE_TYPE_DIARY);
            badges.add(badge);
        }
        return badges;
    }

    /**
     * Same steps for the community group, with ids 401 + i.
     */
    private static List<BadgeEntry> createCommunityEntries(List<Integer> ids) {
        List<BadgeEntry> badges = new ArrayList<>();
        for (int i = 0; i < communityDescriptions.length; i++) {
            BadgeEntry badge = new BadgeEntry();
            // Example: the last index, 29 (description "9999"), gets id 430.
            int id = 401 + i;
            badge.setId(id);
            badge.setDescription(communityDescriptions[i]);
            boolean activated = false;
            if (ids != null) {
                badge.setCount(ids.size());
                if (ids.contains(id)) {
                    activated = true;
                }
            }
            badge.setImgResId(activated ? communityId_active[i] : communityId_inactive[i]);
            badge.setActivation(activated);
            badge.setBadge_type(BADGE_TYPE_COMMUNITY);
            badges.add(badge);
        }
        return badges;
    }
}
