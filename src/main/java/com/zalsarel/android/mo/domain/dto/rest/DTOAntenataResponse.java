/*
 * Wraps a list of antenatal check groups, each holding a date, a gestation week count and
 * measurements keyed by data point type.
 */
package com.zalsarel.android.mo.domain.dto.rest;

import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.dto.BaseObject;

import java.util.List;
import java.util.Map;

public class DTOAntenataResponse extends BaseObject {

	private static final long serialVersionUID = 1L;
	private List<DTOAntenatalCheckDataGroup> data;

	public void setData(List<DTOAntenatalCheckDataGroup> data) {
		this.data = data;
	}

	public List<DTOAntenatalCheckDataGroup> getData() {
		return data;
	}

	/**
	 * As a non-static inner class, each group instance belongs to an enclosing response instance.
	 */
	public class DTOAntenatalCheckDataGroup extends BaseObject {

		private static final long serialVersionUID = 1L;

		private long date;

		private int gestationWeeks;

		/**
		 * Maps each measured data point type to its value; it stays null until setDataPoints is
		 * called.
		 */
		private Map<DataPoint.DataPointType, Double> dataPoints;

		public long getDate() {
			return date;
		}

		public int getGestationWeeks() {
			return gestationWeeks;
		}

		public Map<DataPoint.DataPointType, Double> getDataPoints() {
			return dataPoints;
		}

		public void setDate(long date) {
			this.date = date;
		}

		public void setGestationWeeks(int gestationWeeks) {
			this.gestationWeeks = gestationWeeks;
		}

		public void setDataPoints(Map<DataPoint.DataPointType, Double> dataPoints) {
			this.dataPoints = dataPoints;
		}

	}

}
