/*
 * Small helpers for Entity values: building the current user's entity, wrapping entities in a
 * list, and comparing two entities by id.
 */
package com.zalsarel.android.mo.util;

import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.profile.UserProfileService;

import java.util.Arrays;
import java.util.List;

public class EntityUtils {

	public static Entity getCurrentUserEntity() {
		String userId = UserProfileService.getCurrentUserId();
		return new Entity(Entity.EntityType.USER, userId);
	}
	
	public static List<Entity> obtainEntities(Entity... entities) {
		// Arrays.asList gives a fixed-size list backed by the passed array.
		return Arrays.asList(entities);
	}
	
	/**
	 * 比较实体
	 * @param oneEntity
	 * @param otherEntity
	 * @return 如果主键相同，则返回true
	 */
	public static boolean deepEquals(Entity oneEntity, Entity otherEntity) {
		// Two nulls count as equal and one null as unequal; otherwise ids are compared ignoring
		// case.
		return oneEntity == null && otherEntity == null ? true :
			oneEntity != null && otherEntity != null ? oneEntity.getId().equalsIgnoreCase(otherEntity.getId()) : false;
	}
}
