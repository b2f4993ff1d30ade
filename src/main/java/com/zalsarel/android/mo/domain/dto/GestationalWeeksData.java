/*
 * Serializable pair of a date, kept as a long, and a gestational-weeks text, each with a plain
 * getter and setter and both unset until assigned.
 */
package com.zalsarel.android.mo.domain.dto;

import java.io.Serializable;

public class GestationalWeeksData implements Serializable {
   private static final long serialVersionUID = 1L;
   
   private long date;
   private String gestationalWeeks;
   
public long getDate() {
	return date;
}
public void setDate(long date) {
	this.date = date;
}
public String getGestationalWeeks() {
	return gestationalWeeks;
}
public void setGestationalWeeks(String gestationalWeeks) {
	this.gestationalWeeks = gestationalWeeks;
}
   
   
}
