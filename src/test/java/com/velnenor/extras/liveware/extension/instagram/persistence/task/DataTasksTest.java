/*
 * These tests check that DataInsertUpdateTask, DataSelectTask and DataDeleteTask each reach the
 * DAO of the table they are built with, for the operation given by TASK_LIST. Rows go into several
 * tables, are read back by row id, and are then deleted one at a time or all together, and each
 * check confirms the other tables keep their rows. Every task runs through execute(...).get(),
 * which blocks until the result is ready. The comment test also shows that a duplicate insert is
 * refused, and that update and delete report one affected row.
 */
package com.velnenor.extras.liveware.extension.instagram.persistence.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velnenor.extras.liveware.extension.instagram.persistence.dao.CommentsDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.FollowersDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.LikesDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.RequestsDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.CommentsData;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.FollowersData;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.LikesData;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.MediaData;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.RequestsData;
import com.velnenor.extras.liveware.extension.instagram.utils.InstagramUtils.TABLE_LIST;
import com.velnenor.extras.liveware.extension.instagram.utils.InstagramUtils.TASK_LIST;

import java.util.ArrayList;
import java.util.List;

import com.velnenor.extras.liveware.extension.instagram.NewProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J17: each task runs the DAO call of its task and table.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTasksTest {

    @Before
    public void setUp() {
        // The tasks take no Context, so the Application returned here is not kept.
        NewProcess.start();
    }

    @Test
    public void rowsAreReadBackAndDeletedFromTheirOwnTableOnly() throws Exception {
        FollowersData follower = new FollowersData();
        follower.setFollowId("follower-7");
        // One row goes into each of four tables, so each delete can be checked against the tables
        // it must not touch.
        long followerRow = insert(TABLE_LIST.TABLE_INSTAGRAM_FOLLOWERS, follower);
        long mediaRow = insert(TABLE_LIST.TABLE_INSTAGRAM_MEDIA, new MediaData(0, "m1", "/m1.jpg"));
        insert(TABLE_LIST.TABLE_INSTAGRAM_LIKES, new LikesData(0, "m1", "follower-7"));
        RequestsData request = new RequestsData();
        request.setRequestId("requester-8");
        insert(TABLE_LIST.TABLE_INSTAGRAM_REQUESTERS, request);

        assertEquals("follower-7",
                ((FollowersData) select(TABLE_LIST.TABLE_INSTAGRAM_FOLLOWERS, followerRow))
                        .getFollowId());
        assertEquals("/m1.jpg",
                ((MediaData) select(TABLE_LIST.TABLE_INSTAGRAM_MEDIA, mediaRow)).getPath());

        // DELETE with a row id reports one row removed.
        assertEquals(1, (int) new DataDeleteTask(TASK_LIST.DELETE,
                TABLE_LIST.TABLE_INSTAGRAM_FOLLOWERS).execute(followerRow).get());
        assertNull(select(TABLE_LIST.TABLE_INSTAGRAM_FOLLOWERS, followerRow));
        // The like row that names the deleted follower is still there.
        assertEquals(1, LikesDAO.selectAll().size());

        // DELETE_ALL reports 1 because the media table held exactly one row.
        assertEquals(1, (int) new DataDeleteTask(TASK_LIST.DELETE_ALL,
                TABLE_LIST.TABLE_INSTAGRAM_MEDIA).execute().get());
        assertNull(select(TABLE_LIST.TABLE_INSTAGRAM_MEDIA, mediaRow));
        assertEquals(1, RequestsDAO.selectAll().size());

        // The follower was deleted above, so it is inserted again to give DELETE_ALL one row to
        // remove, while the likes table keeps its row.
        insert(TABLE_LIST.TABLE_INSTAGRAM_FOLLOWERS, follower);
        assertEquals(1, (int) new DataDeleteTask(TASK_LIST.DELETE_ALL,
                TABLE_LIST.TABLE_INSTAGRAM_FOLLOWERS).execute().get());
        assertTrue(FollowersDAO.selectAll().isEmpty());
        assertEquals(1, LikesDAO.selectAll().size());
    }

    @Test
    public void commentRowIsReadBackRefusedTwiceUpdatedAndDeletedByItsRowId() throws Exception {
        CommentsData comment = new CommentsData();
        comment.setId("m7_1");
        long row = insert(TABLE_LIST.TABLE_INSTAGRAM_COMMENTS, comment);
        // Inserting the same comment id again gives -1, and the select below confirms the table
        // still holds only one row.
        assertEquals(-1, insert(TABLE_LIST.TABLE_INSTAGRAM_COMMENTS, comment));
        // UPDATE finds the existing comment and reports one row changed.
        assertEquals(1, (long) new DataInsertUpdateTask(TASK_LIST.UPDATE,
                TABLE_LIST.TABLE_INSTAGRAM_COMMENTS).execute(comment).get());

        // SELECT_ALL is executed with no arguments.
        List<Object> comments = new DataSelectTask(TASK_LIST.SELECT_ALL,
                TABLE_LIST.TABLE_INSTAGRAM_COMMENTS).execute().get();
        assertEquals(1, comments.size());
        assertEquals("m7_1", ((CommentsData) comments.get(0)).getId());

        // The comment is deleted by the row id from its first insert, not by its comment id.
        assertEquals(1, (int) new DataDeleteTask(TASK_LIST.DELETE,
                TABLE_LIST.TABLE_INSTAGRAM_COMMENTS).execute(row).get());
        assertTrue(CommentsDAO.selectAll().isEmpty());
    }

    /**
     * Returns the new row id, or -1 if the insert was refused.
     */
    private static long insert(TABLE_LIST table, Object data) throws Exception {
        return new DataInsertUpdateTask(TASK_LIST.INSERT, table).execute(data).get();
    }

    /**
     * After a delete the test expects null here, so for a missing row DataSelectTask must return a
     * list whose first element is null; an empty list would make get(0) throw
     * IndexOutOfBoundsException.
     */
    private static Object select(TABLE_LIST table, long id) throws Exception {
        ArrayList<Object> rows = new DataSelectTask(TASK_LIST.SELECT, table).execute(id).get();
        return rows.get(0);
    }
}
