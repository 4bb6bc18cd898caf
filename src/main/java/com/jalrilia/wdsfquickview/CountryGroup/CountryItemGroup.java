/*
 * One node of the countries tree: a display name, a drawable resource id and the String[] rows
 * under it. Equality and the hash use the name and the rows, but not the drawable.
 */
package com.jalrilia.wdsfquickview.CountryGroup;

import java.util.List;

/**
 * Contains a single country node, to serve a tree
 *
 */
class CountryItemGroup {
	private final String Name;
    private final List<String[]> CountryItems;
    private final int mDrawable;
    
	public CountryItemGroup(
    		String country,
    		int  drawable, 
	        List<String[]> CountryItems) {
    	// With more than one row, the name is the country plus a count; for example, "France" with
    	// 3 rows gives "France (3)". With one row, the name is that row's first field. An empty
    	// list makes get(0) throw IndexOutOfBoundsException.
    	if (CountryItems.size() > 1) {
    		Name = country + " (" + CountryItems.size() + ")";
			mDrawable = drawable;
    	} else {
    		Name = CountryItems.get(0)[0];
			mDrawable = drawable;
    	}
        this.CountryItems = CountryItems;
	}

    public String getName() {
        return Name;
    }
    
    public int getDrawable() {
        return mDrawable;
    }
    
    public List<String[]> getCountryItems() {
        return CountryItems;
    }

	/**
	 * The drawable is left out, so two groups that differ only in drawable hash alike and are
	 * equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((CountryItems == null) ? 0 : CountryItems.hashCode());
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
        CountryItemGroup other = (CountryItemGroup) obj;
		if (CountryItems == null) {
			if (other.CountryItems != null)
				return false;
		} else if (!CountryItems.equals(other.CountryItems))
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
        return "CountryItemGroup [Name=" + Name + ", CountryItems="
                + CountryItems + "]";
	}
}
