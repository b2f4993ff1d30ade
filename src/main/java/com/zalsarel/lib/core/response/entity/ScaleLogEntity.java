package com.zalsarel.lib.core.response.entity;

/**
 * One page of the scale's log. A sequence of 0 marks the last page.
 */
public class ScaleLogEntity {

	private byte dataSequence;
	private String content;

	public ScaleLogEntity(byte dataSequence, String content) {
		this.dataSequence = dataSequence;
		this.content = content;
	}

	public byte getDataSequence() {
		return dataSequence;
	}

	@Override
	public String toString() {
		return "dataSequence: " + dataSequence + "\ncontent: " + content;
	}
}
