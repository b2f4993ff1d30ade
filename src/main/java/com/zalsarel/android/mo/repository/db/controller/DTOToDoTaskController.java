package com.zalsarel.android.mo.repository.db.controller;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zalsarel.android.mo.domain.common.ToDoTask;
import com.zalsarel.android.mo.domain.dto.DTOToDoTask;
import com.zalsarel.android.mo.repository.db.DBController;
import com.zalsarel.android.mo.repository.db.DBNotInitializeException;

import java.sql.SQLException;

/**
 * Local copies of to-do tasks, found by the server's task id. Failures are printed, not thrown.
 */
public class DTOToDoTaskController {
	private static Dao<DTOToDoTask, Integer> getDao() throws SQLException, DBNotInitializeException {
		return DBController.getDB().getDao(DTOToDoTask.class);
	}

	private static DTOToDoTask queryByTaskId(String taskId) throws SQLException, DBNotInitializeException {
		return getDao().queryBuilder().where().eq(DTOToDoTask.COL_ID, taskId).queryForFirst();
	}

	/**
	 * The local row id of the task, used as the alarm's request code; a task not stored yet gets a
	 * row of its id, so each task keeps its own alarm. 0 when the database fails.
	 */
	public static int queryMatterId(String taskId) {
		try {
			DTOToDoTask task = queryByTaskId(taskId);
			if (task == null) {
				task = new DTOToDoTask();
				task.setTask(new ToDoTask());
				task.getTask().setId(taskId);
				getDao().create(task);
			}
			return task.get_id();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Stores task in place of the row with taskId, or as a new row when there is none.
	 */
	public static void updateTask(String taskId, DTOToDoTask task) {
		try {
			DTOToDoTask old = queryByTaskId(taskId);
			if (old != null) {
				task.set_id(old.get_id());
			}
			getDao().createOrUpdate(task);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
	}

	public static void deleteTask(String taskId) {
		try {
			DeleteBuilder<DTOToDoTask, Integer> deleteBuilder = getDao().deleteBuilder();
			deleteBuilder.where().eq(DTOToDoTask.COL_ID, taskId);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
	}
}
