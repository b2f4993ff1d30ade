package com.zalsarel.android.mo.domain.common;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.util.ResourceReader;

import java.util.Arrays;

@DatabaseTable(tableName = "todo_task")
public class ToDoTask extends BaseObject {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 提醒提前时间的可选值，下标与 R.array.matter_clock_time 中的文字一一对应
	 */
	public static final Integer[] mAlertBefores = new Integer[] { 0, 5, 10, 15, 30, 60, 120 };

	@DatabaseField
	private String id;

	@DatabaseField
	private String prototype;

	@DatabaseField
	private Entity owner;

	@DatabaseField
	private String title;

	@DatabaseField
	private String description;

	@DatabaseField
	private long startDate;

	@DatabaseField
	private long alertBefore;

	public ToDoTask() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrototype() {
		return prototype;
	}

	public void setPrototype(String prototype) {
		this.prototype = prototype;
	}

	public Entity getOwner() {
		return owner;
	}

	public void setOwner(Entity owner) {
		this.owner = owner;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getAlertBefore() {
		return alertBefore;
	}

	public void setAlertBefore(long alertBefore) {
		this.alertBefore = alertBefore;
	}

	@Override
	public String toString() {
		return "DTOToDoTask [_id=" + id + ", prototype=" + prototype
				+ ", owner=" + owner + ", title=" + title + ", description="
				+ description + ", startDate=" + startDate + ", alertBefore="
				+ alertBefore + "]";
	}

	public String getAlertBeforeTranslation() {
		final String[] mArrClockTime = ResourceReader
				.transStringArray(R.array.matter_clock_time);
		// Narrowing to int makes indexOf box it as Integer, which can equal the Integer entries; a
		// long would box to Long and never match. E.g. 30 gives position 4, while 45 gives -1 and
		// falls back to 0.
		int al = (int) alertBefore;
		int position = Arrays.asList(mAlertBefores).indexOf(al);
		if (position == -1) {
			position = 0;
		}
		// The label array needs at least as many entries as mAlertBefores, or a position past its
		// end throws ArrayIndexOutOfBoundsException.
		return mArrClockTime[position];
	}
	
	/**
	 * Same lookup without reading resources, e.g. 120 gives 6.
	 */
	public int getAlertBeforeIndex(){
		int al = (int) alertBefore;
		int position = Arrays.asList(mAlertBefores).indexOf(al);
		if (position == -1) {
			position = 0;
		}
		return position;
	}
}
