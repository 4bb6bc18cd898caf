/*
 * Builds display groups of competitions by querying the competitions provider once per
 * date-and-location pair and keeping only the rows that pass the discipline, region and category
 * filters. The constructor runs the whole build, so the list is complete when construction
 * returns. Each returned row is copied into a fifteen-column string array, checked against its
 * pair again, and then passed through isDisciplineValid, isRegionValid and the category bit tests
 * in turn. Each pair that keeps at least one row becomes a CompetitionItemGroup headed by its date
 * and location, and future lists also show the weekday after the date.
 */
package com.jalrilia.wdsfquickview.CompetitionGroup;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.jalrilia.wdsfquickview.database.WDSFCompetitionsProvider;
import com.jalrilia.wdsfquickview.util.MyWorld;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

class CompetitionItemGroupList {
	private static final String TAG = CompetitionItemGroupList.class.getName();
	/**
	 * Filled only by the constructor, with one entry per pair that kept rows, in the order of the
	 * input array. Pairs that keep no rows are left out.
	 */
	final ArrayList<CompetitionItemGroup> list = new ArrayList<>();

	public CompetitionItemGroupList(	DateAndLocation[] DateAndLocations,
										String ListType,
						    			long Discipline,
						    			String Level,
										int Region){
		prepareListDataAlpha(DateAndLocations, ListType, Discipline, Level, Region);
	}
	
    
    /**
     * Returns how many rows were added across all groups; a row added under several categories is
     * counted once for each. ListType "latest" selects the latest-competitions URI, and any other
     * value selects the future one. Discipline is a bit set: bits 0x1 to 0x20000 pick disciplines
     * or dances, bits 0x40000 to 0x40000000 pick age or status categories, 0x80000000 means every
     * category and 0x100000000 means every discipline. If none of the category bits or 0x80000000
     * is set, no row is added.
     */
    private int prepareListDataAlpha(	DateAndLocation[] DateAndLocations,
										String ListType,
								    	long Discipline,
								    	String Level,
										int Region) {
    	
    	int count = 0;
    	
        // The first format parses the stored date. The second writes it back with the weekday
        // abbreviation in US English for future-list headings.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat dateWithDayFormat = new SimpleDateFormat("yyyy-MM-dd (EEE)", Locale.US);
        Uri uri = null; 
		String[] selectionArgs = null;
		WDSFCompetitionsProvider competitionsProvider = new WDSFCompetitionsProvider();
		Cursor c;

		for (DateAndLocation dateAndLocation :DateAndLocations) {
			
			// A fresh list for each pair; it is handed to that pair's group and never reused.
			ArrayList<String[]> competitionItems = new ArrayList<>();
			
			try {
				
            	// Both branches pass the location and date as LIKE patterns on suggest_text_1 and
            	// suggest_text_2 and differ only in the URI.
            	if (ListType.equals("latest")) {
            		uri = WDSFCompetitionsProvider.CONTENT_URILATESTCOMPETIONSLOCATION;
            		selectionArgs = new String[2];
            		selectionArgs[0] = dateAndLocation.location;
            		selectionArgs[1] = dateAndLocation.date;
    	            c =  competitionsProvider.query(uri, null, "suggest_text_1 LIKE ? AND suggest_text_2 LIKE ?", selectionArgs, null);
            	} else {
                	uri = WDSFCompetitionsProvider.CONTENT_URIFUTURECOMPETIONSLOCATION;
                	selectionArgs = new String[2];
                	selectionArgs[0] = dateAndLocation.location;
                	selectionArgs[1] = dateAndLocation.date;
	                c =  competitionsProvider.query(uri, null, "suggest_text_1 LIKE ? AND suggest_text_2 LIKE ?", selectionArgs, null);
            	}
                                    		            	
                if (c!=null) {

                	c.moveToFirst();
                	
                	// A do-while reads the row under the cursor before the first moveToNext, so
                	// the row reached by moveToFirst is processed as well.
                	do {
                		
                		// Copies all fifteen columns. Later code reads column 1 as location, 2 as
                		// date, 4 as title, 5 as category, 6 as discipline, 7 as "General" or
                		// "Professional", and 13 as country.
                		String[] dataRecord = new String[15];
                    	
                		dataRecord[0] = c.getString(0);
                		dataRecord[1] = c.getString(1);
                		dataRecord[2] = c.getString(2);
                		dataRecord[3] = c.getString(3);
                		dataRecord[4] = c.getString(4);
                		dataRecord[5] = c.getString(5);
                		dataRecord[6] = c.getString(6);
                		dataRecord[7] = c.getString(7);
                		dataRecord[8] = c.getString(8);
                		dataRecord[9] = c.getString(9);
                		dataRecord[10] = c.getString(10);
                		
                		dataRecord[11] = c.getString(11);
                		dataRecord[12] = c.getString(12);
                		dataRecord[13] = c.getString(13);
                		
                		dataRecord[14] = c.getString(14); 

                		// A row returned by the LIKE query is kept only if its location and date
                		// start with the pair's values, compared case-sensitively.
                		if (c.getString(1).startsWith(dateAndLocation.location)
                				&& c.getString(2).startsWith(dateAndLocation.date)) {
                			
                			if (isDisciplineValid(Discipline, dataRecord[6])) {

                				if (isRegionValid(Region, dataRecord[13])) {

									// all categories selected: no further category filtering
									if ((Discipline & 0x80000000L) == 0x80000000L) {
										competitionItems.add(dataRecord);
										count++;
										// In a do-while, continue jumps to the moveToNext
										// condition, so the row is added exactly once and all
										// category tests below are skipped.
										continue;
									}

									// Each category bit below is tested independently, so a row
									// that fits several selected categories is added and counted
									// once per match. For example, Discipline 0x2 | 0x400000 keeps
									// LATIN rows whose category or title contains "Under 21" in
									// any letter case.
									if ((Discipline & 0x400000L) == 0x400000L) {
										if (dataRecord[5].toUpperCase().contains("Under 21".toUpperCase())
												|| dataRecord[4].toUpperCase().contains("Under 21".toUpperCase())) {
											competitionItems.add(dataRecord);
											count++;
										}
									}


									if ((Discipline & 0x800000L) == 0x800000L) {
										if (dataRecord[5].toUpperCase().contains("Rising Star".toUpperCase())
												|| dataRecord[4].toUpperCase().contains("Rising Star".toUpperCase())) {
											competitionItems.add(dataRecord);
											count++;
										}
									}

									if ((Discipline & 0x1000000L) == 0x1000000L) {
										if (dataRecord[5].toUpperCase().contains("Youth".toUpperCase())
												|| dataRecord[4].toUpperCase().contains("Youth".toUpperCase())) {
											competitionItems.add(dataRecord);
											count++;
										}
									}

									// An adult row is split on column 7 ("General" or
									// "Professional") when column 5 names the category. Otherwise
									// it is split on whether the title in column 4 contains "PD ".
									if ((Discipline & 0x2000000L) == 0x2000000L) {
										if (dataRecord[5].toUpperCase().contains("Adult".toUpperCase()) && dataRecord[7].equals("General")) {
											competitionItems.add(dataRecord);
											count++;
										} else if (dataRecord[4].toUpperCase().contains("Adult".toUpperCase()) && !dataRecord[4].contains("PD ")) {
											competitionItems.add(dataRecord);
											count++;
										}
									}

									// Counterpart of the General test: column 7 must be
									// "Professional", or the title must contain "PD ", which the
									// General test excludes.
									if ((Discipline & 0x40000000L) == 0x40000000L) {
                                        if (dataRecord[5].toUpperCase().contains("Adult".toUpperCase()) && dataRecord[7].equals("Professional")) {
                                            competitionItems.add(dataRecord);
                                            count++;
                                        } else if (dataRecord[4].toUpperCase().contains("Adult".toUpperCase()) && dataRecord[4].contains("PD ")) {
                                            competitionItems.add(dataRecord);
                                            count++;
                                        }
                                    }

									// "SENIOR III" is removed from the uppercased title before
									// searching for "SENIOR II", so "Senior III Latin" becomes "
									// LATIN" and does not match. Age ranges that span Senior II,
									// such as "Senior I-III", are matched case-sensitively in the
									// title or the category.
									if ((Discipline & 0x8000000L) == 0x8000000L) {
										if (	dataRecord[5].toUpperCase().equals("Senior II".toUpperCase())
												||	dataRecord[4].toUpperCase().replaceAll("Senior III".toUpperCase(), "")
															.contains("Senior II".toUpperCase()) 
			            						||	dataRecord[4].contains("Senior I-II")
			            						||	dataRecord[4].contains("Senior I-III")
			            						||	dataRecord[4].contains("Senior I-IV")
			            						||	dataRecord[4].contains("Senior II-III")
			            						||	dataRecord[4].contains("Senior II-IV")
			            						
			            						
			            						||	dataRecord[5].contains("Senior I-II")
			            						||	dataRecord[5].contains("Senior I-III")
			            						||	dataRecord[5].contains("Senior I-IV")
			            						||	dataRecord[5].contains("Senior II-III")
			            						||	dataRecord[5].contains("Senior II-IV")
			            						)
											{
											competitionItems.add(dataRecord);
											count++;
										}
									}

									if ((Discipline & 0x200000L) == 0x200000L) {
										if (dataRecord[5].toUpperCase().equals("Junior II".toUpperCase())
												|| 	dataRecord[4].toUpperCase().contains("Junior II".toUpperCase()) 
			            						||	dataRecord[4].contains("Junior I-II")
			            						||	dataRecord[5].contains("Junior I-II")
			            						) {
											competitionItems.add(dataRecord);
											count++;
										}
									}

									if ((Discipline & 0x80000L) == 0x80000L) {
										if (dataRecord[5].toUpperCase().equals("Juvenile II".toUpperCase())
												|| 	dataRecord[4].toUpperCase().contains("Juvenile II".toUpperCase()) 
			            						||	dataRecord[4].contains("Juvenile I-II")
			            						||	dataRecord[5].contains("Juvenile I-II")
			            						) {
											competitionItems.add(dataRecord);
											count++;
										}
									}

									if ((Discipline & 0x4000000L) == 0x4000000L) {
										if (	dataRecord[5].toUpperCase().equals("Senior I".toUpperCase())
			            						||	dataRecord[4].toUpperCase()
														.replaceAll("Senior III".toUpperCase(), "")
														.replaceAll("Senior II".toUpperCase(), "")
														.replaceAll("Senior IV".toUpperCase(), "")
														.contains("Senior I".toUpperCase()) 
			            						||	dataRecord[4].contains("Senior I-II")
			            						||	dataRecord[4].contains("Senior I-III")
			            						||	dataRecord[4].contains("Senior I-IV")
			            						
			            						
			            						||	dataRecord[5].contains("Senior I-II")
			            						||	dataRecord[5].contains("Senior I-III")
			            						||	dataRecord[5].contains("Senior I-IV")
			            						) {
											competitionItems.add(dataRecord);
											count++;
										}
									}

									if ((Discipline & 0x10000000L) == 0x10000000L) {
										if (    dataRecord[5].toUpperCase().equals("Senior III".toUpperCase())
												|| 	dataRecord[4].toUpperCase().contains("Senior III".toUpperCase()) 
												||	dataRecord[4].contains("Senior I-III")
												||	dataRecord[4].contains("Senior I-IV")
												||	dataRecord[4].contains("Senior II-III")
												||	dataRecord[4].contains("Senior II-IV")
												||	dataRecord[4].contains("Senior III-IV")


												||	dataRecord[5].contains("Senior I-III")
												||	dataRecord[5].contains("Senior I-IV")
												||	dataRecord[5].contains("Senior II-III")
												||	dataRecord[5].contains("Senior II-IV")
												||	dataRecord[5].contains("Senior III-IV")
											) {
											competitionItems.add(dataRecord);
											count++;
										}
									}

									if ((Discipline & 0x20000000L) == 0x20000000L) {
										if (dataRecord[5].toUpperCase().equals("Senior IV".toUpperCase())
												|| 	dataRecord[4].toUpperCase().contains("Senior IV".toUpperCase())
												||	dataRecord[4].contains("Senior I-IV")
												||	dataRecord[4].contains("Senior II-IV")
												||	dataRecord[4].contains("Senior III-IV")

												||	dataRecord[5].contains("Senior I-IV")
												||	dataRecord[5].contains("Senior II-IV")
												||	dataRecord[5].contains("Senior III-IV")
										) {
											competitionItems.add(dataRecord);
											count++;
										}
									}

									if ((Discipline & 0x100000L) == 0x100000L) {
										if (    dataRecord[5].toUpperCase().equals("Junior I".toUpperCase())
												|| 	dataRecord[4].toUpperCase().replaceAll("Junior II".toUpperCase(), "")
                                                        .contains("Junior I".toUpperCase())) {
											competitionItems.add(dataRecord);
											count++;
										}
									}

									if ((Discipline & 0x40000L) == 0x40000L) {
										if (    dataRecord[5].toUpperCase().equals("Juvenile I".toUpperCase())
												|| 	dataRecord[4].toUpperCase().replaceAll("Juvenile II".toUpperCase(), "")
                                                        .contains("Juvenile I".toUpperCase())) {
											competitionItems.add(dataRecord);
											count++;
										}
									}
                				}
                			}
                		}
                	} while (c.moveToNext());
                	
                	c.close();
                }
            
            
            	// A pair whose rows were all filtered out gets no group.
            	if (competitionItems.size() > 0) {
            		
        			// Latest groups put the stored date string in the heading as it is; future
        			// groups reformat it.
        			if (ListType.equals("latest")) {
        				list.add(
        						new CompetitionItemGroup(
        								dateAndLocation.date + " - " + dateAndLocation.location,
        								competitionItems)
        						);
        			} else {
        				
        				// The date must parse as yyyy-MM-dd. Any failure falls back to the stored
        				// date string, so the group is still added.
        				try {
        					
							list.add(
	    							new CompetitionItemGroup(
	    									dateWithDayFormat.format(dateFormat.parse(dateAndLocation.date)) + " - " + dateAndLocation.location,
	    									competitionItems)
	    							);
							
						} catch (Exception e1) {
							
							list.add(
	    							new CompetitionItemGroup(
	    									dateAndLocation.date + " - " + dateAndLocation.location,
	    									competitionItems)
	    							);
						}	
				
        			}

            		
            	}
            	
			} catch (Exception e) {
				// Any exception for a pair, whether from the query or from a null column reached
				// by startsWith or toUpperCase, is logged. That pair then gets no group, and the
				// loop continues with the next pair.
				Log.d(TAG, "Exception in Group " + dateAndLocation + ":" + e);
			}

		}
		
		return count;

	
	}

	/**
	 * Tells whether a row's discipline passes the Discipline bits. A "?" discipline always passes,
	 * and bit 0x100000000 accepts every discipline. Otherwise a selected bit must match its exact
	 * uppercase name; for example, bit 0x4 accepts both "TEN%20DANCE" and "TEN DANCE". Any other
	 * name returns false.
	 */
	private boolean isDisciplineValid(long Discipline, String disciplineName) {
	
		if (disciplineName.equals("?")) {
			return true;
		}
		
		if ((Discipline & 0x100000000L) == 0x100000000L) {
			return true;
		} 
		
		if ((Discipline & 0x1L) == 0x1L && disciplineName.equals("STANDARD")) {
			return true;
		}

		if ((Discipline & 0x2L) == 0x2L && disciplineName.equals("LATIN")) {
			return true;
		}

		if ((Discipline & 0x4L) == 0x4L && disciplineName.equals("TEN%20DANCE")) {
			return true;
		}

		if ((Discipline & 0x4L) == 0x4L && disciplineName.equals("TEN DANCE")) {
			return true;
		}

		if ((Discipline & 0x400L) == 0x400L && disciplineName.equals("VIENNESE WALTZ")) {
			return true;
		}

		if ((Discipline & 0x100L) == 0x100L && disciplineName.equals("WALTZ")) {
			return true;
		}

		if ((Discipline & 0x10L) == 0x10L && disciplineName.equals("FORMATION LATIN")) {
			return true;
		}

		if ((Discipline & 0x8L) == 0x8L && disciplineName.equals("FORMATION STANDARD")) {
			return true;
		}

		if ((Discipline & 0x40L) == 0x40L && disciplineName.equals("SHOW DANCE LATIN")) {
			return true;
		}

		if ((Discipline & 0x20L) == 0x20L && disciplineName.equals("SHOW DANCE STANDARD")) {
			return true;
		}

		if ((Discipline & 0x200L) == 0x200L && disciplineName.equals("TANGO")) {
			return true;
		}
		
		if ((Discipline & 0x800L) == 0x800L && disciplineName.equals("SLOW FOXTROT")) {
			return true;
		}
		
		if ((Discipline & 0x1000L) == 0x1000L && disciplineName.equals("QUICKSTEP")) {
			return true;
		}
		
		if ((Discipline & 0x2000L) == 0x2000L && disciplineName.equals("SAMBA")) {
			return true;
		}
		
		if ((Discipline & 0x20000L) == 0x20000L && disciplineName.equals("JIVE")) {
			return true;
		}
		
		if ((Discipline & 0x8000L) == 0x8000L && disciplineName.equals("RUMBA")) {
			return true;
		}
		
		if ((Discipline & 0x10000L) == 0x10000L && disciplineName.equals("PASO DOBLE")) {
			return true;
		}
		
		if ((Discipline & 0x80L) == 0x80L && disciplineName.equals("WHEELCHAIR")) {
			return true;
		}
		
		if ((Discipline & 0x4000L) == 0x4000L && disciplineName.equals("CHA CHA CHA")) {
			return true;
		}
		
		
		return false;
	}

	/**
	 * Passes a country if a selected region bit names a region that MyWorld places it in, or if
	 * bit 0x80000000 is set, which accepts any country. For example, Region 0x11 with a European
	 * country fails the Asia test and then passes the Europe test. Region is an int, so 0x80000000
	 * is its sign bit, and both sides of that comparison are ints.
	 */
	private boolean isRegionValid(int Region, String country) {

		if (	(Region & 0x10) == 0x10
				&& MyWorld.isInRegion("Asia", country)) {
			return true;
		}

		if (	(Region & 0x1) == 0x1
				&& MyWorld.isInRegion("Europe", country)) {
			return true;
		}

		if (	(Region & 0x4) == 0x4
				&& MyWorld.isInRegion("America", country)) {
			return true;
		}

		if (	(Region & 0x2) == 0x2
				&& MyWorld.isInRegion("Africa", country)) {
			return true;
		}

		if (	(Region & 0x8) == 0x8
				&& MyWorld.isInRegion("Middle East", country)) {
			return true;
		}

		if (	(Region & 0x20) == 0x20
				&& MyWorld.isInRegion("Oceania", country)) {
			return true;
		}

		if ((Region & 0x80000000) == 0x80000000) {
			return true;
		}

		return false;
	}

}
