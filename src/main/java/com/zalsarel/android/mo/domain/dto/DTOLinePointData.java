/*
 * Holds five lists of DTOLinePoint, one each in P3, P15, P50, P85 and P97, and offers static
 * helpers that turn any such list into chart arrays. transXValues takes each point's month, and
 * transYValues takes each point's weight passed through UnitConverter.getConvertedWeight. Both
 * arrays keep the list's order and length, so index i in one matches index i in the other.
 */
package com.zalsarel.android.mo.domain.dto;

import com.zalsarel.android.mo.framework.UnitConverter;

import java.util.ArrayList;
import java.util.List;

public class DTOLinePointData extends BaseObject {

	private static final long serialVersionUID = 1L;

	private ArrayList<DTOLinePoint> P3, P15, P50, P85, P97;

	public ArrayList<DTOLinePoint> getP3() {
		return P3;
	}

	public void setP3(ArrayList<DTOLinePoint> p3) {
		P3 = p3;
	}

	public ArrayList<DTOLinePoint> getP15() {
		return P15;
	}

	public void setP15(ArrayList<DTOLinePoint> p15) {
		P15 = p15;
	}

	public ArrayList<DTOLinePoint> getP50() {
		return P50;
	}

	public void setP50(ArrayList<DTOLinePoint> p50) {
		P50 = p50;
	}

	public ArrayList<DTOLinePoint> getP85() {
		return P85;
	}

	public void setP85(ArrayList<DTOLinePoint> p85) {
		P85 = p85;
	}

	public ArrayList<DTOLinePoint> getP97() {
		return P97;
	}

	public void setP97(ArrayList<DTOLinePoint> p97) {
		P97 = p97;
	}

	/**
	 * The array is sized from the list, so an empty list gives an empty array, and a null list
	 * throws NullPointerException.
	 */
	public static double[] transXValues(List<DTOLinePoint> which) {
		double[] xV = new double[which.size()];
		for (int i = 0; i < which.size(); i++) {
			xV[i] = which.get(i).getMonth();
		}
		return xV;
	}
	
	public static double[] transYValues(List<DTOLinePoint> which) {
		double[] xV = new double[which.size()];
		for (int i = 0; i < which.size(); i++) {
			double weightKg = which.get(i).getWeight();
			xV[i] = UnitConverter.getConvertedWeight(weightKg);
		}
		return xV;
	}
}
