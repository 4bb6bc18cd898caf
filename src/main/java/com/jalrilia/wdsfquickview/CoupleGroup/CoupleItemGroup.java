/*
 * Groups couple rows (string arrays) under a display name built from a country and the row count.
 * At construction it also records the best (lowest) rank among those rows for one discipline
 * column. CoupleItemGroupList creates one group per country and sorts the groups by getSize and
 * getFirst. CouplesItemGroupAdapter reads the name, country and rows for display. The rows list is
 * stored by reference, so later changes to it show through every getter.
 */
package com.jalrilia.wdsfquickview.CoupleGroup;

import java.util.List;

public class CoupleItemGroup {
    private final List<String[]> CoupleItems;
    private final String Name;
    private final int First;
    public CoupleItemGroup(String countryFull, String mode, List<String[]> CoupleItems) {

        if (CoupleItems.size()>1){
            // The name is the country text plus the row count in brackets; for example, "Italy"
            // with 3 rows gives "Italy (3)".
            this.Name = countryFull+" ("+CoupleItems.size()+")";
        }else{
            this.Name = countryFull+" ("+CoupleItems.size()+")";
        }
        this.CoupleItems = CoupleItems;
        // CoupleItems must be assigned before this call, because computeFirst iterates over it.
        First = computeFirst(mode);
    }

    public String getName() {
        return Name;
    }

    public int getFirst() {
        return First;
    }

    public List<String[]> getCoupleItems() {
        return CoupleItems;
    }
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((CoupleItems == null) ? 0 : CoupleItems.hashCode());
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
        CoupleItemGroup other = (CoupleItemGroup) obj;
        // List.equals compares elements with String[].equals, which is identity, so two groups are
        // equal only when they hold the very same array objects in the same order.
        if (CoupleItems == null) {
            if (other.CoupleItems != null)
                return false;
        } else if (!CoupleItems.equals(other.CoupleItems))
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
        return "CoupleItemGroup [Name=" + Name + ", CoupleItems=" + CoupleItems
                + "]";
    }

    public String getCountry(){
        String country = "";
        if (CoupleItems != null && CoupleItems.size()>0) {
            // Column 2 (the country) of the first item stands for the whole group. An empty list
            // gives "".
            country = CoupleItems.get(0)[2];
        }
        return country;
    }
    public int getSize() {
        if (CoupleItems != null) {
            return CoupleItems.size();
        }
        return 0;
    }

    public int getMax() {
        if (CoupleItems != null) {
            return  CoupleItems.size();
        }
        return 0;
    }
    /**
     * Picks the rank column from mode: 9 for "Standard", 10 for "Latin" and 8 for anything else.
     * It takes each row's text before the first ";", strips leading zeros and keeps the smallest
     * value; for example, "012;340" and "5;100" give 5. An empty list returns -1, and a
     * non-numeric rank makes parseInt throw NumberFormatException.
     */
    public int computeFirst(String mode){
        int modeIndex = 8;
        if (mode.equals("Standard")){
            modeIndex = 9;
        }
        if (mode.equals("Latin")) {
            modeIndex = 10;
        }
        int first = -1;
        int rank;
        for (String[] coupleItem : CoupleItems) {
            String rankStr0 = coupleItem[modeIndex];
            String[] rankParts = rankStr0.split(";");
            // The lookahead keeps a lone "0" intact instead of reducing it to "". When splitting
            // yields no parts at all, 70000 is used as the rank.
            String rankStr = rankParts.length > 0 ? rankParts[0].replaceFirst("^0+(?!$)", "") : "70000";
            rank = Integer.parseInt(rankStr);
            if ((first == -1) || (rank < first)) {
                first = rank;
            }
        }
        return first;
    }
}
