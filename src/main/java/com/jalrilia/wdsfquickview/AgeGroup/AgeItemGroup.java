/*
 * Holds one heading and its list of string rows for an expandable age list, with equality over
 * both. The constructor derives the heading: several rows give the name with a count, so "Adult"
 * with three rows becomes "Adult (3)", while a single row puts fields 1 and 2 of that row before
 * the name, as in "19 - 34 : Adult".
 */
package com.jalrilia.wdsfquickview.AgeGroup;

import java.util.List;

class AgeItemGroup {
	private final String Name;
	private final List<String[]> AgeItems;

	// The user can't instantiate an empty AgeItemGroup.
	// Each AgeItemGroup has a heading (Name) and one or more AgeItems
	public AgeItemGroup(String name, List<String[]> ageItems) {
		super();
		if (ageItems.size() > 1 ){
            Name = name + " (" + ageItems.size() + ")";
        } else {
            Name = ageItems.get(0)[1] + " - " + ageItems.get(0)[2] + " : " + name;
        }
		AgeItems = ageItems;
	}


	public String getName() {
		return Name;
	}
	public List<String[]> getAgeItems() {
		return AgeItems;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((AgeItems == null) ? 0 : AgeItems.hashCode());
		result = prime * result + ((Name == null) ? 0 : Name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AgeItemGroup other = (AgeItemGroup) obj;
		if (AgeItems == null) {
			if (other.AgeItems != null)
				return false;
		} else if (!AgeItems.equals(other.AgeItems))
			return false;
		if (Name == null) {
			if (other.Name != null)
				return false;
		} else if (!Name.equals(other.Name))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "AgeItemGroup [Name=" + Name + ", CompetitionItems="
				+ AgeItems + "]";
	}
}
