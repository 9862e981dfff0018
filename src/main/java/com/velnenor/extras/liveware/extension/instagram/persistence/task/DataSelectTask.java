package com.velnenor.extras.liveware.extension.instagram.persistence.task;

import com.velnenor.extras.liveware.extension.instagram.persistence.dao.CommentsDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.FollowersDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.LikesDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.MediaDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.RequestsDAO;
import com.velnenor.extras.liveware.extension.instagram.utils.InstagramUtils;

import java.util.ArrayList;

/**
 * This task is responsible for selecting data from corresponding table
 * which is passed to its constructor
 * 
 * @see DatabaseHandleTask
 */
public class DataSelectTask extends
		DatabaseHandleTask<ArrayList<Object>, Long> {
	
    /**
     * DataSelectTask constructor called when target table is passed in
     * 
     * @param currentTask passes current task as an parameter
     * @param targetTable passes target table as an parameter
     */
    public DataSelectTask(InstagramUtils.TASK_LIST currentTask,
            InstagramUtils.TABLE_LIST targetTable) {
        super(currentTask, targetTable);
    }

	/**
	 * doInBackground of task runs in background thread and select specific data from corresponding table
	 * 
	 * @param params is an variable arguments
	 */
	@Override
	protected ArrayList<Object> doInBackground(Long... params) {
		// The returned list is never null. It is empty when the task is neither SELECT nor
		// SELECT_ALL, or when no ids are given.
		ArrayList<Object> objectsList = new ArrayList<Object>();
		if (getCurrentTask().equals(InstagramUtils.TASK_LIST.SELECT)) {
			int count = params.length;
			for (int i = 0; i < count; i++) {
				// One entry is added per id, in the same order as the ids. Unboxing a null element
				// throws NullPointerException.
				long id = params[i];
				switch (getTargetTable()) {
				case TABLE_INSTAGRAM_LIKES:
					objectsList.add(LikesDAO.select(id));
					break;

				case TABLE_INSTAGRAM_COMMENTS:
					objectsList.add(CommentsDAO.select(id));
					break;

				case TABLE_INSTAGRAM_FOLLOWERS:
					objectsList.add(FollowersDAO.select(id));
					break;

				case TABLE_INSTAGRAM_REQUESTERS:
					objectsList.add(RequestsDAO.select(id));
					break;
					
				case TABLE_INSTAGRAM_MEDIA:
					objectsList.add(MediaDAO.select(id));
					break;

				default:
					break;
				}		
			}
		} else if (getCurrentTask().equals(InstagramUtils.TASK_LIST.SELECT_ALL)) {
			// SELECT_ALL ignores params. Each row of the table is one entry of the list.
			switch (getTargetTable()) {
			case TABLE_INSTAGRAM_LIKES:
				objectsList.addAll(LikesDAO.selectAll());
				break;

			case TABLE_INSTAGRAM_COMMENTS:
				objectsList.addAll(CommentsDAO.selectAll());
				break;

			case TABLE_INSTAGRAM_FOLLOWERS:
				objectsList.addAll(FollowersDAO.selectAll());
				break;

			case TABLE_INSTAGRAM_REQUESTERS:
				objectsList.addAll(RequestsDAO.selectAll());
				break;
				
			default:
				break;
			}			
		}
		
		return objectsList;
	}

	/**
	 * This method calls after completion of background process with result
	 */
	@Override
	protected void onPostExecute(ArrayList<Object> result) {
		super.onPostExecute(result);
	}

}
