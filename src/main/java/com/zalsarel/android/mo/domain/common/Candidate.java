/*
 * Mutable holder pairing an Entity with a float probability; the no-argument constructor leaves
 * user null and probability 0 until the setters run.
 */
package com.zalsarel.android.mo.domain.common;

public class Candidate {
	private Entity user;
	private float probability;

	public Candidate() {

	}

	public Candidate(Entity user, float probability) {
		this.user = user;
		this.probability = probability;
	}

	public Entity getUser() {
		return user;
	}

	public void setUser(Entity user) {
		this.user = user;
	}

	public float getProbability() {
		return probability;
	}

	public void setProbability(float probability) {
		this.probability = probability;
	}

}
