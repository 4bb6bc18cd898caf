/*
 * String helpers that lowercase text after its first character and put Roman numerals i to iv back
 * in upper case. Every method returns an empty string for null input.
 */
package com.jalrilia.wdsfquickview.util;

public class MyString {

    /**
     * The first character is kept as given, not upper-cased: JOHN becomes John but jOHN becomes
     * john. Strings of length 0 or 1 come back unchanged.
     */
    public static String WithCapitalFirstLetter(String str){

        if (str == null) {
            return "";
        }

        if (str.length()> 1 ) {
            return str.substring(0, 1) + str.substring(1).toLowerCase();
        } else
            return str;
    }

    public static String AgeWithCapitalFirstLetter(String str){

        if (str == null) {
            return "";
        }

        if (str.length()> 1 ) {
            String newStr = str.substring(0, 1) + str.substring(1).toLowerCase();
                // Longer numerals must go first. If " i" ran before " iv", ADULT IV would become
                // Adult Iv, which " iv" no longer matches.
                newStr = newStr.replaceAll(" iv", " IV");
                newStr = newStr.replaceAll(" iii", " III");
                newStr = newStr.replaceAll(" ii", " II");
                newStr = newStr.replaceAll(" i", " I");
            return newStr;
        } else
            return str;
    }

    public static String WordsWithCapitalFirstLetter(String str){
        String newStr = "";

        if (str == null) {
            return "";
        }
        // Splitting on single spaces yields empty parts for runs of spaces, and they add nothing,
        // so "A  B" gives "A B"; trim drops the trailing space.
        String[] parts = str.split(" ");
        for( String part : parts ) {
            if (part.length() > 0) {
                newStr += part.substring(0, 1) + part.substring(1).toLowerCase() + " ";
            }
            else newStr += part.toLowerCase();
        }
        return newStr.trim();
    }

    public static String AgeInCapital(String str){

        if (str == null) {
            return "";
        }

        if (str.length()> 1 ) {
                // No lowercasing happens here. Numerals after a space or hyphen become upper case,
                // and the Iv, Iii and Ii forms cover input already starting with a capital, so
                // Junior Ii becomes Junior II.
                str = str.replaceAll(" iv", " IV");
                str = str.replaceAll(" iii", " III");
                str = str.replaceAll(" ii", " II");
                str = str.replaceAll(" i", " I");
                str = str.replaceAll(" Iv", " IV");
                str = str.replaceAll(" Iii", " III");
                str = str.replaceAll(" Ii", " II");
                str = str.replaceAll("-iii", "-III");
                str = str.replaceAll("-iv", "-IV");
                str = str.replaceAll("-ii", "-II");
                str = str.replaceAll("-i", "-I");
                return str;
        } else
            return str;
    }
}
