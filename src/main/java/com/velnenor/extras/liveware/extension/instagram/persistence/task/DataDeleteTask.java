package com.velnenor.extras.liveware.extension.instagram.persistence.task;

import com.velnenor.extras.liveware.extension.instagram.persistence.dao.CommentsDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.FollowersDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.LikesDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.MediaDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.RequestsDAO;
import com.velnenor.extras.liveware.extension.instagram.utils.InstagramUtils;

/**
 * This task is responsible for deleting data from corresponding table
 * which is passed to its constructor
 * 
 * @see DatabaseHandleTask
 */
public class DataDeleteTask extends DatabaseHandleTask<Integer, Long> {
    
    /**
     * DataDeleteTask constructor called when target table is passed in
     * 
     * @param currentTask passes current task as an parameter
     * @param targetTable passes target table as an parameter
     */
    public DataDeleteTask(InstagramUtils.TASK_LIST currentTask, InstagramUtils.TABLE_LIST targetTable) {
        super(currentTask, targetTable);
    }
	
	/**
	 * doInBackground of task runs in background thread and delete specific data from corresponding table
	 * 
	 * @param params is an variable arguments
	 */
	@Override
	protected Integer doInBackground(Long... params) {
		// The result is the sum of the counts returned by the DAO calls. It stays 0 when the task
		// is neither DELETE nor DELETE_ALL, when no ids are passed, or when the table is NONE.
		int deletedRows = 0;
		
		if (getCurrentTask().equals(InstagramUtils.TASK_LIST.DELETE)) {
			// Each id is deleted with its own DAO call. For example, three ids make three calls,
			// and their counts are added together.
			int count = params.length;
			for (int i = 0; i < count; i++) {
				// Unboxing a null element throws NullPointerException.
				long id = params[i];
				
				switch (getTargetTable()) {
				case TABLE_INSTAGRAM_LIKES:
					deletedRows += LikesDAO.delete(id);
					break;
					
				case TABLE_INSTAGRAM_COMMENTS:
					deletedRows += CommentsDAO.delete(id);
					break;
					
				case TABLE_INSTAGRAM_FOLLOWERS:
					deletedRows += FollowersDAO.delete(id);
					break;
					
				case TABLE_INSTAGRAM_REQUESTERS:
					deletedRows += RequestsDAO.delete(id);
					break;
					
				case TABLE_INSTAGRAM_MEDIA:
					deletedRows += MediaDAO.delete(id);
					break;

				default:
					break;
				}
			}
		} else if (getCurrentTask().equals(InstagramUtils.TASK_LIST.DELETE_ALL)) {
			// DELETE_ALL ignores params entirely.
			switch (getTargetTable()) {
			case TABLE_INSTAGRAM_LIKES:
				deletedRows += LikesDAO.deleteAll();
				break;
				
			case TABLE_INSTAGRAM_COMMENTS:
				deletedRows += CommentsDAO.deleteAll();
				break;
				
			case TABLE_INSTAGRAM_FOLLOWERS:
				deletedRows += FollowersDAO.deleteAll();
				break;
				
			case TABLE_INSTAGRAM_REQUESTERS:
				deletedRows += RequestsDAO.deleteAll();
				break;
				
			case TABLE_INSTAGRAM_MEDIA:
				deletedRows += MediaDAO.deleteAll();
				break;

			default:
				break;
			}
		}
		
		return deletedRows;
	}

	/**
	 * This method calls after completion of background process with result
	 */
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
	}
}
