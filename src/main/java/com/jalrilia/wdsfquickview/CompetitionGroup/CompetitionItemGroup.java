/*
 * Holds one titled group of competition rows, each a String array, for display. The constructor
 * appends the row count to the title. The country, city and date getters read columns 13, 1 and 2
 * of the first row, and return an empty string when the list is null or empty.
 */
package com.jalrilia.wdsfquickview.CompetitionGroup;

import java.util.List;

class CompetitionItemGroup {
	
	private final String Name;
	private final List<String[]> CompetitionItems;
	
	/**
	 * Whatever the list size, the count is appended in parentheses, so three rows under the name X
	 * give the title "X (3)" and one row gives "X (1)". The list is stored as passed.
	 */
	public CompetitionItemGroup(String Name, List<String[]> CompetitionItems) {
		if (CompetitionItems.size() > 1) {
			this.Name = Name + " (" + CompetitionItems.size() + ")";
		} else {
			this.Name = Name + " (" + CompetitionItems.size() + ")";
		}
		this.CompetitionItems = CompetitionItems;
	}

	public String getName() {
		return Name;
	}

	public List<String[]> getCompetitionItems() {
		return CompetitionItems;
	}

	/**
	 * Hash and equality use the suffixed title and the row list. List equality compares the String
	 * arrays by reference, so two groups built from separate arrays with equal contents are not
	 * equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((CompetitionItems == null) ? 0 : CompetitionItems.hashCode());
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
		CompetitionItemGroup other = (CompetitionItemGroup) obj;
		if (CompetitionItems == null) {
			if (other.CompetitionItems != null)
				return false;
		} else if (!CompetitionItems.equals(other.CompetitionItems))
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
		return "CompetitionItemGroup [Name=" + Name + ", CompetitionItems=" + CompetitionItems + "]";
	}

	public String getCountry() {
		if (CompetitionItems !=null && CompetitionItems.size() > 0) {
			return CompetitionItems.get(0)[13];
		} else {
			return "";
		}
	}

	public String getCity() {
		if (CompetitionItems !=null && CompetitionItems.size() > 0) {
			return CompetitionItems.get(0)[1];
		} else {
			return "";
		}
	}

	public String getDate() {
		if (CompetitionItems !=null && CompetitionItems.size() > 0) {
			return CompetitionItems.get(0)[2];
		} else {
			return "";
		}
	}

}
