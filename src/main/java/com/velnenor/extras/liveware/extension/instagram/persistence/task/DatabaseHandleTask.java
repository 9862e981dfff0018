package com.velnenor.extras.liveware.extension.instagram.persistence.task;

import android.os.AsyncTask;

import com.velnenor.extras.liveware.extension.instagram.utils.InstagramUtils;

/**
 * This is an abstract class Task that will registered all data operation task
 * for executing an particular task on a target table
 * 
 * @see android.os.AsyncTask
 */
public abstract class DatabaseHandleTask<R, T> extends AsyncTask<T, Void, R> {
	/**
	 * When the constructor receives null, the value stays NONE. Subclasses then reach their
	 * default branches and perform no DAO call.
	 */
	private InstagramUtils.TASK_LIST mCurrentTask = InstagramUtils.TASK_LIST.NONE;
	private InstagramUtils.TABLE_LIST mTargetTable = InstagramUtils.TABLE_LIST.NONE;

	/**
	 * Stores the task to run and its target table; null keeps NONE
	 * 
	 * @param currentTask task to perform
	 * @param targetTable table the task works on
	 */
	protected DatabaseHandleTask(InstagramUtils.TASK_LIST currentTask, InstagramUtils.TABLE_LIST targetTable) {
		if (currentTask != null) {
			mCurrentTask = currentTask;
		}
		if (targetTable != null) {
			mTargetTable = targetTable;
		}
	}

	/**
	 * Get the current task for reading current task
	 * 
	 * @return mCurrentTask current task
	 */
	protected InstagramUtils.TASK_LIST getCurrentTask() {
		return mCurrentTask;
	}

	/**
	 * Get the target table name for reading target table
	 * 
	 * @return mTargetTable table action will be perform
	 */
	protected InstagramUtils.TABLE_LIST getTargetTable() {
		return mTargetTable;
	}

}
