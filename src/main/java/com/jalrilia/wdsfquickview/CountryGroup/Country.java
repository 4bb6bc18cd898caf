package com.jalrilia.wdsfquickview.CountryGroup;

/**
 * Typed object to store a country
 *
 */
public class Country {
	public final String name;
	/**
	 * Drawable resource id of the country's flag image.
	 */
	public final int drawable;

	public Country(String name, int drawable) {
		this.name = name;
		this.drawable = drawable;
	}   
}
