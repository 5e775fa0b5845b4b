/*
 * Checks that FavoritDao keeps at most one row per post id and deletes by that id, and which
 * strings ConnectivityUtil.isEmailValid accepts.
 */
package com.cyrarex.aljadid24;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import models.Post;
import sqlite.FavoritDao;
import utils.ConnectivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules under favourites and comments: one favourite per post, and the email check. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    @Test
    public void aPostIsAFavouriteOnceAndDeletingRemovesOnlyIt() {
        FavoritDao dao = new FavoritDao(RuntimeEnvironment.getApplication());
        Post first = new Post();
        first.setId(7);
        first.setTitle("first");
        Post second = new Post();
        second.setId(8);

        assertTrue(dao.insert(first) > 0);
        // A second insert of id 7 is expected to return -1 and add no row.
        assertEquals(-1, dao.insert(first));
        dao.insert(second);
        // Post 8 has no title and is still stored, giving two rows.
        assertEquals(2, dao.getCount());

        // The delete takes a post id, not a row number.
        dao.delete(7);

        assertFalse(dao.isFav(7));
        assertTrue(dao.isFav(8));
        // Only post 8 remains, first in the list.
        assertEquals(8, dao.getList().get(0).getId());
    }

    @Test
    public void emailsNeedANameAnAtAndADomain() {
        // Rejected in turn: no domain, no @, and no name before the @.
        assertTrue(ConnectivityUtil.isEmailValid("huda@example.org"));
        assertFalse(ConnectivityUtil.isEmailValid("huda@"));
        assertFalse(ConnectivityUtil.isEmailValid("huda.example.org"));
        assertFalse(ConnectivityUtil.isEmailValid("@example.org"));
    }
}
