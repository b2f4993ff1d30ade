package com.zalsarel.android.mo.domain.dto;

import com.zalsarel.android.mo.domain.common.Entity;

/**
 * A message of the user's inbox: a to-do task share or change, or a system notice.
 */
public class Information extends BaseObject {

	private static final long serialVersionUID = 1L;

	public static enum MatterType {
		SHARE_PENDING, SHARE_ACCEPT, SHARE_REJECT, TODO_MODIFIED, TODO_DELETED, SYSTEM
	}

	private String messageId;
	private MatterType messageType;
	private String title;
	private Long time;
	/**
	 * The to-do task the message is about.
	 */
	private Entity content;
	/**
	 * Whether the row is ticked for deletion; kept on the client only.
	 */
	private transient boolean choiceMode;

	public String getMessageId() {
		return messageId;
	}

	public MatterType getMessageType() {
		return messageType;
	}

	public String getTitle() {
		return title;
	}

	public Long getTime() {
		return time;
	}

	public Entity getContent() {
		return content;
	}

	public boolean isChoiceMode() {
		return choiceMode;
	}

	public void setChoiceMode(boolean choiceMode) {
		this.choiceMode = choiceMode;
	}
}
