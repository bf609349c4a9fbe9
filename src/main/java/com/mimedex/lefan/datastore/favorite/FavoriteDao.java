/*
 * Static helpers that record which items a user has marked as favorite in the local USER_FAVORITE
 * table, going through the FavoriteDatabase singleton for every query, insert and delete. The
 * table has no uniqueness rule, so adding the same pair twice stores two rows. isFavorite still
 * reports true for such a pair, and removeFavorite deletes all of its rows.
 */
package com.mimedex.lefan.datastore.favorite;

import android.content.ContentValues;

import java.util.List;

public class FavoriteDao {

    private static final String tag = FavoriteDao.class.getSimpleName();

    private FavoriteDao() {}

    public static boolean isFavorite(Long userId, Long itemId) {
        String query = String.format("SELECT COUNT(1) FROM USER_FAVORITE WHERE USER_ID=%d AND ITEM_ID=%d", userId, itemId);
        int count = FavoriteDatabase.getInstance().queryCount(query);
        return count > 0;
    }

    public static boolean addFavorite(Long userId, Long itemId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("USER_ID", userId);
        contentValues.put("ITEM_ID", itemId);
        // True when SQLite returned a row id, since FavoriteDatabase.insert reports failures as
        // -1.
        return (FavoriteDatabase.getInstance().insert("USER_FAVORITE", contentValues) >= 0);
    }

    public static void addFavorites(Long userId, List<Long> itemIds) {
        if (itemIds != null && !itemIds.isEmpty()) {
            for (Long itemId : itemIds) {
                addFavorite(userId, itemId);
            }
        }
    }

    /**
     * Returns the number of rows removed, or -1 if the delete failed.
     */
    public static int  removeFavorite(Long userId, Long itemId) {
        String[] args = new String[] { "" + userId, "" + itemId };
        return FavoriteDatabase.getInstance().delete("USER_FAVORITE", "USER_ID=? AND ITEM_ID=?", args);
    }

    public static int clearUserFavorites(Long userId) {
        String[] args = new String[] { "" + userId };
        return FavoriteDatabase.getInstance().delete("USER_FAVORITE", "USER_ID=?", args);
    }
}
