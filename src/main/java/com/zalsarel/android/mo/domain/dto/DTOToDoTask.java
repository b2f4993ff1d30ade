package com.zalsarel.android.mo.domain.dto;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalsarel.android.mo.domain.common.ToDoTask;

import java.util.ArrayList;

/**
 * 描述：服务端返回的todotask数据，用来存储从服务端获取的数据。
 */
@DatabaseTable(tableName = "dto_todotask")
public class DTOToDoTask extends BaseObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Column name for startDate queries. COL_ID_ names the generated key and COL_ID the string id.
	 */
	public static final String START_DATE = "startDate";

	@DatabaseField(generatedId = true)
	private int _id;

	@DatabaseField(useGetSet = true)
	public String id;
	public static final String COL_ID_= "_id";
	public static final String COL_ID = "id";

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ToDoTask task;
	public static final String COL_TASK = "task";

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<DTOShareStatus> shareStatuses;
	public static final String COL_SHARESTATUSES = "shareStatuses";

	@DatabaseField
	private boolean important;
	public static final String COL_IMPORTANT = "important";
	
	@DatabaseField
	private long startDate;
	
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * Fills a new instance through the setters with id, task, important and the share-status list.
	 * The list is stored by reference, and startDate keeps its default 0.
	 */
	public static DTOToDoTask copyDTO(String id, ToDoTask task,
			boolean important, ArrayList<DTOShareStatus> shareStatues,
			long dayOfTime) {
		DTOToDoTask dto = new DTOToDoTask();
		dto.setId(id);
		dto.setTask(task);
		dto.setImportant(important);
		dto.setShareStatuses(shareStatues);
		return dto;
	}

	/**
	 * Returns the task's id, not the id field, and throws NullPointerException when task is null.
	 * Because of useGetSet on id, this is also the value ORMLite saves in the id column.
	 */
	public String getId() {
		return task.getId();
	}

	public void setId(String id) {
		this.id = id;
	}

	public ToDoTask getTask() {
		return task;
	}

	public void setTask(ToDoTask task) {
		this.task = task;
	}

	public boolean isImportant() {
		return important;
	}

	public void setImportant(boolean important) {
		this.important = important;
	}

	public ArrayList<DTOShareStatus> getShareStatuses() {
		return shareStatuses;
	}

	public void setShareStatuses(ArrayList<DTOShareStatus> shareStatuses) {
		this.shareStatuses = shareStatuses;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}
}
