package com.zalsarel.android.mo.domain.common;

import com.zalsarel.android.mo.domain.dto.BaseObject;

/**
 * Names a user, family member, document or to-do task by its type and id. Gson writes both
 * fields; ORMLite stores it as a serialized blob.
 */
public class Entity extends BaseObject {

	private static final long serialVersionUID = 1L;

	public static enum EntityType {
		USER, FAMILY_MEMBER, DOCUMENT, TODO_TASK
	}

	private EntityType type;
	private String id;

	public Entity(EntityType type, String id) {
		this.type = type;
		this.id = id;
	}

	public EntityType getType() {
		return type;
	}

	public String getId() {
		return id;
	}
}
