/*
 * Holds a date and a location as two final strings; note that the constructor takes the date
 * first.
 */
package com.jalrilia.wdsfquickview.CompetitionGroup;

/**
 * Helper class to store params 
 *
 */
class DateAndLocation {
	public final String location;
	public final String date;

	public DateAndLocation(String date, String location) {
		this.location = location;
		this.date = date;
	}   
}
