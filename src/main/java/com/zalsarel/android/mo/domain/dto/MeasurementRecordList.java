/*
 * Wraps the MeasurementRecord items that make up one entry of HistoryRecordResponse's history.
 * records stays null until setRecords is called.
 */
package com.zalsarel.android.mo.domain.dto;

import java.util.ArrayList;

/**
 * @title: MeasurementRecordList.java
 * @description: history的子项记录，一次测量的各项记录
 */
public class MeasurementRecordList extends BaseObject {

	private static final long serialVersionUID = 1L;
	private ArrayList<MeasurementRecord> records;
	
	public ArrayList<MeasurementRecord> getRecords() {
		return records;
	}
	public void setRecords(ArrayList<MeasurementRecord> records) {
		this.records = records;
	}

}
