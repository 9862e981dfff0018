package com.velnenor.extras.liveware.extension.instagram.persistence.task;

import com.velnenor.extras.liveware.extension.instagram.persistence.dao.CommentsDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.FollowersDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.LikesDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.MediaDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.RequestsDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.CommentsData;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.FollowersData;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.LikesData;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.MediaData;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.RequestsData;
import com.velnenor.extras.liveware.extension.instagram.utils.InstagramUtils;

/**
 * This task is responsible for inserting and updating data from corresponding table
 * which is passed to its constructor
 * 
 * @see DatabaseHandleTask
 */
public class DataInsertUpdateTask extends DatabaseHandleTask<Long, Object> {

	/**
	 * DataInsertUpdateTask constructor called when target table is passed in
	 * 
	 * @param currentTask passes current task as an parameter
	 * @param targetTable passes target table as an parameter
	 */
	public DataInsertUpdateTask(InstagramUtils.TASK_LIST currentTask, InstagramUtils.TABLE_LIST targetTable) {
		super(currentTask, targetTable);
	}

	/**
	 * doInBackground of task runs in background thread and inserting or updating specific data from corresponding table
	 * 
	 * @param params is an variable arguments
	 */
	@Override
	protected Long doInBackground(Object... params) {
		// The result stays 0 when no argument is passed, or when the task or table matches no
		// case.
		long rowId = 0;

		if (params.length > 0) {
			// Only the first argument is used, and any further ones are ignored.
			Object data = params[0];
			switch (getCurrentTask()) {
			case INSERT:
				switch (getTargetTable()) {
				case TABLE_INSTAGRAM_LIKES:
					// The cast must match the target table. For example, a MediaData passed with
					// TABLE_INSTAGRAM_LIKES throws ClassCastException, while null passes the cast
					// and reaches the DAO.
					rowId = LikesDAO.insert((LikesData) data);
					break;
					
				case TABLE_INSTAGRAM_COMMENTS:
					rowId = CommentsDAO.insert((CommentsData) data);
					break;
					
				case TABLE_INSTAGRAM_FOLLOWERS:
					rowId = FollowersDAO.insert((FollowersData) data);
					break;
					
				case TABLE_INSTAGRAM_REQUESTERS:
					rowId = RequestsDAO.insert((RequestsData) data);
					break;
				
				case TABLE_INSTAGRAM_MEDIA:
					rowId = MediaDAO.insert((MediaData) data);
					break;

				default:
					break;
				}
				break;
			case UPDATE:
				switch (getTargetTable()) {
				case TABLE_INSTAGRAM_LIKES:
					// For UPDATE, rowId holds whatever the DAO's update call returns.
					rowId = LikesDAO.update((LikesData) data);
					break;

				case TABLE_INSTAGRAM_COMMENTS:
					rowId = CommentsDAO.update((CommentsData) data);
					break;

				case TABLE_INSTAGRAM_FOLLOWERS:
					rowId = FollowersDAO.update((FollowersData) data);
					break;

				case TABLE_INSTAGRAM_REQUESTERS:
					rowId = RequestsDAO.update((RequestsData) data);
					break;
					
				case TABLE_INSTAGRAM_MEDIA:
					rowId = MediaDAO.update((MediaData) data);
					break;

				default:
					break;
				}
				break;
				
			default:
				break;
			}
		}
		
		return rowId;
	}

	/**
	 * This method calls after completion of background process with result
	 */
	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
	}
}
