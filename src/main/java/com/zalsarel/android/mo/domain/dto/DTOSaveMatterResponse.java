package com.zalsarel.android.mo.domain.dto;

/**
 * Reply to creating or updating a to-do task: the task's id.
 */
public class DTOSaveMatterResponse extends BaseObject {

	private static final long serialVersionUID = 1L;
	private String taskId;

	public String getTaskId() {
		return taskId;
	}
}
