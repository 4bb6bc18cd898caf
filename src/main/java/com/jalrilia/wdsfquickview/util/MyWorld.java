/*
 * Holds static country lookup data and puts flag icons on Android TextViews. A table of
 * country-to-region pairs is copied into a private HashMap when the class loads. isInRegion reads
 * that map to decide whether a country belongs to a selected region, and a name missing from the
 * table counts as a match. A separate array pairs country names with flag drawable IDs through the
 * imported Country type. setCountryFlag turns a country name into a drawable in two steps, name to
 * integer key and key to drawable, then places it with a private helper and adjusts the view's
 * gravity and padding.
 */
package com.jalrilia.wdsfquickview.util;

import android.view.Gravity;
import android.widget.TextView;

import com.jalrilia.wdsfquickview.CountryGroup.Country;
import com.jalrilia.wdsfquickview.R;

import java.util.HashMap;

/**
 * Every member is static and none keeps per-call state, so callers use the class name directly.
 * The region table, its map and the flag array are built once, during class initialization.
 */
public class MyWorld {

    /*
       This Array re-categorizes a few WDSF countries into regions
     */
    public static final String[][] world = {
            {"All", "World"}, {"Afghanistan", "Asia"}, {"Albania", "Europe"}, {"Algeria", "Africa"}, {"American Samoa", "Oceania"}, {"Andorra", "Europe"}, {"Angola", "Africa"}, {"Anguilla", "America"}, {"Antarctica", ""}, {"Antigua and Barbuda", "America"}, {"Argentina", "America"}, {"Armenia", "Asia"}, {"Aruba", "America"}, {"Australia", "Oceania"}, {"Austria", "Europe"},
            {"Azerbaijan", "Asia"}, {"Bahamas", "America"}, {"Bahrain", "Middle East"}, {"Bangladesh", "Asia"}, {"Barbados", "America"}, {"Belarus", "Europe"}, {"Belgium", "Europe"}, {"Belize", "America"}, {"Benin", "Africa"}, {"Bermuda", "America"}, {"Bhutan", "Asia"}, {"Bolivia", "America"}, {"Bosnia and Herzegovina", "Europe"}, {"Botswana", "Africa"}, {"Bouvet Island", "Africa"}, {"Brazil", "America"}, {"Brunei Darussalam", "Asia"}, {"Bulgaria", "Europe"}, {"Burkina Faso", "Africa"}, {"Burundi", "Africa"}, {"Cambodia", "Asia"}, {"Cameroon", "Africa"}, {"Canada", "America"}, {"Cape Verde", "Africa"}, {"Cayman Islands", "America"}, {"Central African Republic", "Africa"}, {"Chad", "Africa"}, {"Chile", "America"}, {"China, People's Republic of", "Asia"}, {"Chinese Taipei", "Asia"}, {"Christmas Island", "Oceania"}, {"Cocos (Keeling) Islands", "Oceania"}, {"Colombia", "America"}, {"Comoros", "Africa"}, {"Congo, Republic of the", "Africa"}, {"Congo, Democratic Republic of the", "Africa"}, {"Cook Islands", "Oceania"}, {"Costa Rica", "America"}, {"Côte d'Ivoire", "Africa"}, {"Croatia", "Europe"}, {"Cuba", "America"}, {"Cyprus", "Middle East"}, {"Czech Republic", "Europe"}, {"Denmark", "Europe"}, {"Djibouti", "Africa"}, {"Dominica", "America"}, {"Dominican Republic", "America"}, {"Ecuador", "America"}, {"EGYPT", "Africa"}, {"El Salvador", "America"}, {"England", "Europe"}, {"Equatorial Guinea", "Africa"}, {"Estonia", "Europe"}, {"Ethiopia", "Africa"}, {"Falkland Islands", "America"}, {"Faroe Islands", "Europe"}, {"Fiji", "Oceania"}, {"Finland", "Europe"}, {"France", "Europe"}, {"French Guiana", "America"}, {"French Polynesia", "Oceania"}, {"Gabon", "Africa"}, {"Gambia", "Africa"}, {"Georgia", "Europe"}, {"Germany", "Europe"}, {"Ghana", "Africa"}, {"Gibraltar", "Europe"}, {"Greece", "Europe"}, {"Greenland", "Europe"}, {"Grenada", "America"}, {"Guadeloupe", "America"}, {"Guam", "Oceania"}, {"Guatemala", "America"}, {"Guinea", "Africa"}, {"Guinea-Bissau", "Africa"}, {"Guyana", "America"}, {"Haiti", "America"}, {"Heard Island and McDonald Islands", "Oceania"}, {"Honduras", "America"}, {"Hong Kong", "Asia"}, {"Hungary", "Europe"}, {"Iceland", "Europe"}, {"India", "Asia"}, {"Indonesia", "Oceania"}, {"Iran, Islamic Republic of", "Middle East"}, {"Iraq", "Middle East"}, {"Ireland, Republic of", "Europe"},
            {"Israel", "Middle East"}, {"Italy", "Europe"}, {"Jamaica", "America"}, {"Japan", "Asia"}, {"Jordan", "Middle East"}, {"Kazakhstan", "Europe"}, {"Kenya", "Africa"}, {"Kiribati", "Oceania"}, {"Korea", "Asia"}, {"Korea, Democratic People's Republic of", "Asia"}, {"Kuwait", "Middle East"}, {"Kyrgyzstan", "Asia"}, {"Lao People's Democratic Republic", "Asia"}, {"Latvia", "Europe"}, {"Lebanon", "Middle East"}, {"Lesotho", "Africa"}, {"Liberia", "Africa"}, {"Libyan Arab Jamahiriya", "Middle East"}, {"Liechtenstein", "Europe"}, {"Lithuania", "Europe"}, {"Luxembourg", "Europe"}, {"Macau", "Asia"}, {"Macedonia", "Europe"}, {"Madagascar", "Africa"}, {"Malawi", "Africa"}, {"Malaysia", "Asia"}, {"Maldives", "Asia"}, {"Mali", "Africa"}, {"Malta", "Europe"}, {"Marshall Islands", "Oceania"}, {"Martinique", "America"}, {"Mauritania", "Africa"}, {"Mauritius", "Africa"}, {"Mayotte", "Africa"}, {"Mexico", "America"}, {"Micronesia, Federated States of", "Oceania"}, {"Moldova", "Europe"}, {"Monaco", "Europe"}, {"Mongolia", "Asia"}, {"Montenegro", "Europe"}, {"Montserrat", "America"}, {"Morocco", "Africa"}, {"Mozambique", "Africa"}, {"Myanmar", "Asia"}, {"Namibia", "Africa"}, {"Nauru", "Oceania"}, {"Nepal", "Asia"}, {"Netherlands", "Europe"}, {"Netherlands Antilles", "America"}, {"New Caledonia", "Oceania"}, {"New Zealand", "Oceania"}, {"Nicaragua", "America"}, {"Niger", "Africa"}, {"Nigeria", "Africa"}, {"Niue", "Oceania"}, {"Norfolk Island", "Oceania"}, {"Northern Ireland", "Europe"}, {"Northern Mariana Islands", "Oceania"}, {"Norway", "Europe"}, {"Oman", "Middle East"}, {"Pakistan", "Asia"}, {"Palau", "Oceania"}, {"Panama", "America"}, {"Papua New Guinea", "Oceania"}, {"Paraguay", "America"}, {"Peru", "America"}, {"Philippines", "Asia"}, {"Pitcairn", "Oceania"}, {"Poland", "Europe"}, {"Portugal", "Europe"}, {"Puerto Rico", "America"}, {"Qatar", "Middle East"}, {"Republic of Kosovo", "Europe"}, {"Réunion", "Africa"}, {"Romania", "Europe"}, {"Russian Federation", "Europe"}, {"Rwanda", "Africa"}, {"Saint Helena", "Africa"}, {"Saint Kitts and Nevis", "America"}, {"Saint Lucia", "America"}, {"Saint Pierre and Miquelon", "America"}, {"Saint Vincent and the Grenadines", "America"}, {"Samoa", "Oceania"}, {"San Marino", "Europe"}, {"Saudi Arabia", "Middle East"}, {"Scotland", "Europe"}, {"Senegal", "Africa"}, {"Serbia", "Europe"}, {"Seychelles", "Africa"}, {"Sierra Leone", "Africa"}, {"Singapore", "Asia"}, {"Slovakia", "Europe"}, {"Slovenia", "Europe"}, {"So Tomé and Príncipe", "Africa"}, {"Solomon Islands", "Oceania"}, {"Somalia", "Africa"}, {"South Africa", "Africa"}, {"South Georgia and the South Sandwich Islands", "America"}, {"Spain", "Europe"}, {"Sri Lanka", "Asia"}, {"Sudan", "Africa"}, {"Suriname", "America"}, {"Svalbard and Jan Mayen", "Europe"}, {"Swaziland", "Africa"}, {"Sweden", "Europe"}, {"Switzerland", "Europe"}, {"Syrian Arab Republic", "Middle East"}, {"Tajikistan", "Asia"}, {"Tanzania, United Republic Of", "Africa"}, {"Thailand", "Asia"}, {"Timor-Leste", "Oceania"}, {"Togo", "Africa"}, {"Tokelau", "Oceania"}, {"Tonga", "Oceania"}, {"Trinidad and Tobago", "America"}, {"Tunisia", "Africa"}, {"Turkey", "Middle East"}, {"Turkmenistan", "Asia"}, {"Turks and Caicos Islands", "America"}, {"Tuvalu", "Oceania"}, {"Uganda", "Africa"}, {"Ukraine", "Europe"}, {"United Arab Emirates", "Middle East"}, {"United Kingdom", "Europe"}, {"United States", "America"}, {"Uruguay", "America"}, {"Uzbekistan", "Asia"}, {"Vanuatu", "Oceania"}, {"Vatican City State", "Europe"}, {"Venezuela", "America"}, {"Vietnam", "Asia"}, {"Virgin Islands, British", "America"}, {"Virgin Islands, U.S.", "America"}, {"Wales", "Europe"}, {"Wallis and Futuna", "Oceania"}, {"Western Sahara", "Africa"}, {"Yemen", "Middle East"}, {"Zambia", "Africa"}, {"Zimbabwe", "Africa"}
    };
    /**
     * Java runs static field initializers in textual order, so world is already assigned when
     * initCountryRegionMap reads it. If this field were moved above world, the loop would read a
     * null array during class loading, and the class would fail to initialize.
     */
    private static final HashMap<String, String> mCountryRegionMap = initCountryRegionMap();

    /**
     * Builds a name-to-region map from world so that isInRegion can look a name up by hash instead
     * of scanning the array. The map holds the String references that world held at class-load
     * time. Later assignments into world rows change the array but not this map.
     */
    private static HashMap<String, String> initCountryRegionMap() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Walks every row, including the "All"/"World" row at index 0 and rows whose region is the
        // empty string, such as Antarctica. Each of these becomes an ordinary map entry.
        for (int i = 0; i < world.length; i++) {
            // Column 0 is the key and column 1 the value, so every row needs at least two
            // elements, or class loading fails with an index error. If a name appeared twice, the
            // later row's region would replace the earlier one.
            hashMap.put(world[i][0], world[i][1]);
        }
        // This map is the only one built; it is stored in mCountryRegionMap and nothing in this
        // class modifies it afterwards.
        return hashMap;
    }

    /**
     * Tells whether country belongs to currentRegion by comparing the region stored for that name
     * with currentRegion, using exact, case-sensitive equality. Worked examples: ("Europe",
     * "France") gives true because France maps to "Europe"; ("Asia", "France") gives false;
     * ("World", "All") gives true; ("Asia", "Atlantis") gives true because the name has no entry.
     * Antarctica's region is the empty string, so only an empty currentRegion matches it. "World"
     * matches only the "All" row, not each country.
     */
    public static boolean isInRegion(String currentRegion, String country) {
        // Defaulting to true means a name absent from the table passes any region filter instead
        // of being dropped.
        boolean result = true;
        String currentCountryRegion = null;
        // HashMap.get returns null both for a name that is not a key and for a null country. Both
        // cases keep the default result of true.
        currentCountryRegion = mCountryRegionMap.get(country);
        if (currentCountryRegion != null) {
            // equals is called on the stored region, not on currentRegion. A null currentRegion
            // therefore yields false for a known country rather than throwing.
            result = currentCountryRegion.equals(currentRegion);
        }
        // The result is true when the name is unknown or its stored region equals currentRegion,
        // and false otherwise.
        return result;
    }



    /*
        This Array contains all WDSF countries as image drawable references.
     */
    public static final Country[] worldCountries = {new Country("Afghanistan", R.drawable.ic_afghanistan_flag), new Country("Albania", R.drawable.ic_albania_flag), new Country("Algeria", R.drawable.ic_algeria_flag),
            new Country("American Samoa", R.drawable.ic_american_samoa_flag), new Country("Andorra", R.drawable.ic_andorra_flag),
            new Country("Angola", R.drawable.ic_angola_flag), new Country("Anguilla", R.drawable.ic_anguilla_flag), new Country("Antigua and Barbuda", R.drawable.ic_antigua_and_barbuda_flag), new Country("Argentina", R.drawable.ic_argentina_flag), new Country("Armenia", R.drawable.ic_armenia_flag), new Country("Aruba", R.drawable.ic_aruba_flag), new Country("Australia", R.drawable.ic_australia_flag), new Country("Austria", R.drawable.ic_austria_flag), new Country("Azerbaijan", R.drawable.ic_azerbaijan_flag),
            new Country("Bahamas", R.drawable.ic_bahamas_flag), new Country("Bahrain", R.drawable.ic_bahrain_flag), new Country("Bangladesh", R.drawable.ic_bangladesh_flag),
            new Country("Barbados", R.drawable.ic_barbados_flag), new Country("Belarus", R.drawable.ic_belarus_flag),
            new Country("Belgium", R.drawable.ic_belgium_flag), new Country("Belize", R.drawable.ic_belize_flag), new Country("Benin", R.drawable.ic_benin_flag), new Country("Bermuda", R.drawable.ic_bermuda_flag), new Country("Bhutan", R.drawable.ic_bhutan_flag), new Country("Bolivia", R.drawable.ic_bolivia_flag),
            new Country("Bosnia and Herzegovina", R.drawable.ic_bosnia_and_herzegovina_flag), new Country("Botswana", R.drawable.ic_botswana_flag), new Country("Brazil", R.drawable.ic_brazil_flag), new Country("Brunei Darussalam", R.drawable.ic_brunei_flag), new Country("Bulgaria", R.drawable.ic_bulgaria_flag),
            new Country("Burkina Faso", R.drawable.ic_burkina_faso_flag), new Country("Burundi", R.drawable.ic_burundi_flag), new Country("Cambodia", R.drawable.ic_cambodia_flag),
            new Country("Cameroon", R.drawable.ic_cameroon_flag), new Country("Canada", R.drawable.ic_canada_flag),
            new Country("Cape Verde", R.drawable.ic_cape_verde_flag), new Country("Cayman Islands", R.drawable.ic_cayman_islands_flag), new Country("Central African Republic", R.drawable.ic_central_african_republic_flag), new Country("Chad", R.drawable.ic_chad_flag), new Country("Chile", R.drawable.ic_chile_flag),
            new Country("China, People's Republic of", R.drawable.ic_china_flag), new Country("Chinese Taipei", R.drawable.ic_taiwan_flag),
            new Country("Christmas Island", R.drawable.ic_christmas_island_flag), new Country("Cocos (Keeling) Islands", R.drawable.ic_cocos_keeling_islands_flag), new Country("Colombia", R.drawable.ic_colombia_flag), new Country("Comoros", R.drawable.ic_comoros_flag), new Country("Congo, Republic of the", R.drawable.ic_congo_republic_of_the_flag),
            new Country("Congo, Democratic Republic of the", R.drawable.ic_congo_democratic_republic_of_the_flag), new Country("Cook Islands", R.drawable.ic_cook_islands_flag),
            new Country("Costa Rica", R.drawable.ic_costa_rica_flag), new Country("Côte d'Ivoire", R.drawable.ic_cote_d_ivoire_flag), new Country("Croatia", R.drawable.ic_croatia_flag), new Country("Cuba", R.drawable.ic_cuba_flag), new Country("Cyprus", R.drawable.ic_cyprus_flag),
            new Country("Czech Republic", R.drawable.ic_czech_republic_flag), new Country("Denmark", R.drawable.ic_denmark_flag), new Country("Djibouti", R.drawable.ic_djibouti_flag), new Country("Dominica", R.drawable.ic_dominica_flag),
            new Country("Dominican Republic", R.drawable.ic_dominican_republic_flag), new Country("Ecuador", R.drawable.ic_ecuador_flag), new Country("EGYPT", R.drawable.ic_egypt_flag),
            new Country("El Salvador", R.drawable.ic_el_salvador_flag), new Country("England", R.drawable.ic_england_flag), new Country("Equatorial Guinea", R.drawable.ic_equatorial_guinea_flag), new Country("Estonia", R.drawable.ic_estonia_flag), new Country("Ethiopia", R.drawable.ic_ethiopia_flag),
            new Country("Falkland Islands", R.drawable.ic_falkland_islands_flag), new Country("Faroe Islands", R.drawable.ic_faroe_islands_flag), new Country("Fiji", R.drawable.ic_fiji_flag), new Country("Finland", R.drawable.ic_finland_flag),
            new Country("France", R.drawable.ic_france_flag), new Country("French Guiana", R.drawable.ic_french_guiana_flag), new Country("French Polynesia", R.drawable.ic_french_polynesia_flag),
            new Country("Gabon", R.drawable.ic_gabon_flag), new Country("Gambia", R.drawable.ic_gambia_flag), new Country("Georgia", R.drawable.ic_georgia_flag), new Country("Germany", R.drawable.ic_germany_flag), new Country("Ghana", R.drawable.ic_ghana_flag),
            new Country("Gibraltar", R.drawable.ic_gibraltar_flag), new Country("Greece", R.drawable.ic_greece_flag), new Country("Greenland", R.drawable.ic_greenland_flag), new Country("Grenada", R.drawable.ic_grenada_flag),
            new Country("Guadeloupe", R.drawable.ic_guadeloupe_flag), new Country("Guam", R.drawable.ic_guam_flag), new Country("Guatemala", R.drawable.ic_guatemala_flag),
            new Country("Guinea", R.drawable.ic_guinea_flag), new Country("Guinea-Bissau", R.drawable.ic_guinea_bissau_flag), new Country("Guyana", R.drawable.ic_guyana_flag), new Country("Haiti", R.drawable.ic_haiti_flag), new Country("Heard Island and McDonald Islands", R.drawable.ic_australia_flag), new Country("Honduras", R.drawable.ic_honduras_flag), new Country("Hong Kong", R.drawable.ic_hong_kong_flag),
            new Country("Hungary", R.drawable.ic_hungary_flag), new Country("Iceland", R.drawable.ic_iceland_flag), new Country("India", R.drawable.ic_india_flag),
            new Country("Indonesia", R.drawable.ic_indonesia_flag), new Country("Iran, Islamic Republic of", R.drawable.ic_iran_flag), new Country("Iraq", R.drawable.ic_iraq_flag), new Country("Ireland, Republic of", R.drawable.ic_ireland_flag),
            new Country("Israel", R.drawable.ic_israel_flag), new Country("Italy", R.drawable.ic_italy_flag), new Country("Jamaica", R.drawable.ic_jamaica_flag), new Country("Japan", R.drawable.ic_japan_flag),
            new Country("Jordan", R.drawable.ic_jordan_flag), new Country("Kazakhstan", R.drawable.ic_kazakhstan_flag), new Country("Kenya", R.drawable.ic_kenya_flag), new Country("Kiribati", R.drawable.ic_kiribati_flag), new Country("Korea", R.drawable.ic_south_korea_flag), new Country("Korea, Democratic People's Republic of", R.drawable.ic_north_korea_flag),
            new Country("Kuwait", R.drawable.ic_kuwait_flag), new Country("Kyrgyzstan", R.drawable.ic_kyrgyzstan_flag), new Country("Lao People's Democratic Republic", R.drawable.ic_laos_flag),
            new Country("Latvia", R.drawable.ic_latvia_flag), new Country("Lebanon", R.drawable.ic_lebanon_flag), new Country("Lesotho", R.drawable.ic_lesotho_flag),
            new Country("Liberia", R.drawable.ic_liberia_flag), new Country("Libyan Arab Jamahiriya", R.drawable.ic_libya_flag),
            new Country("Liechtenstein", R.drawable.ic_liechtenstein_flag), new Country("Lithuania", R.drawable.ic_lithuania_flag), new Country("Luxembourg", R.drawable.ic_luxembourg_flag),
            new Country("Macau", R.drawable.ic_macau_flag), new Country("Macedonia", R.drawable.ic_macedonia_flag),
            new Country("Madagascar", R.drawable.ic_madagascar_flag), new Country("Malawi", R.drawable.ic_malawi_flag),
            new Country("Malaysia", R.drawable.ic_malaysia_flag), new Country("Maldives", R.drawable.ic_maldives_flag), new Country("Mali", R.drawable.ic_mali_flag),
            new Country("Malta", R.drawable.ic_malta_flag), new Country("Marshall Islands", R.drawable.ic_marshall_islands_flag), new Country("Mauritania", R.drawable.ic_mauritania_flag),
            new Country("Mauritius", R.drawable.ic_mauritius_flag), new Country("Mexico", R.drawable.ic_mexico_flag),
            new Country("Micronesia, Federated States of", R.drawable.ic_micronesia_flag), new Country("Moldova", R.drawable.ic_moldova_flag), new Country("Monaco", R.drawable.ic_monaco_flag),
            new Country("Mongolia", R.drawable.ic_mongolia_flag), new Country("Montenegro", R.drawable.ic_montenegro_flag),
            new Country("Montserrat", R.drawable.ic_montserrat_flag), new Country("Morocco", R.drawable.ic_morocco_flag), new Country("Mozambique", R.drawable.ic_mozambique_flag),
            new Country("Myanmar", R.drawable.ic_myanmar_flag), new Country("Namibia", R.drawable.ic_namibia_flag), new Country("Nauru", R.drawable.ic_nauru_flag),
            new Country("Nepal", R.drawable.ic_nepal_flag), new Country("Netherlands", R.drawable.ic_netherlands_flag), new Country("Netherlands Antilles", R.drawable.ic_netherlands_antilles_flag),
            new Country("New Zealand", R.drawable.ic_new_zealand_flag), new Country("Nicaragua", R.drawable.ic_nicaragua_flag),
            new Country("Niger", R.drawable.ic_niger_flag), new Country("Nigeria", R.drawable.ic_nigeria_flag), new Country("Niue", R.drawable.ic_niue_flag),
            new Country("Norfolk Island", R.drawable.ic_norfolk_island_flag), new Country("Northern Ireland", R.drawable.ic_united_kingdom_flag),
            new Country("Northern Mariana Islands", R.drawable.ic_northern_mariana_islands_flag), new Country("Norway", R.drawable.ic_norway_flag), new Country("Oman", R.drawable.ic_oman_flag),
            new Country("Pakistan", R.drawable.ic_pakistan_flag), new Country("Palau", R.drawable.ic_palau_flag),
            new Country("Panama", R.drawable.ic_panama_flag), new Country("Papua New Guinea", R.drawable.ic_papua_new_guinea_flag), new Country("Paraguay", R.drawable.ic_paraguay_flag), new Country("Peru", R.drawable.ic_peru_flag),
            new Country("Philippines", R.drawable.ic_philippines_flag), new Country("Pitcairn", R.drawable.ic_pitcairn_islands_flag), new Country("Poland", R.drawable.ic_poland_flag), new Country("Portugal", R.drawable.ic_portugal_flag),
            new Country("Puerto Rico", R.drawable.ic_flag_of_puerto_rico), new Country("Qatar", R.drawable.ic_qatar_flag),
            new Country("Republic of Kosovo", R.drawable.ic_kosovo_flag), new Country("Romania", R.drawable.ic_romania_flag), new Country("Russian Federation", R.drawable.ic_russia_flag), new Country("Rwanda", R.drawable.ic_rwanda_flag),
            new Country("Saint Kitts and Nevis", R.drawable.ic_saint_kitts_and_nevis_flag), new Country("Saint Lucia", R.drawable.ic_saint_lucia_flag),
            new Country("Saint Vincent and the Grenadines", R.drawable.ic_saint_vincent_and_the_grenadines_flag), new Country("Samoa", R.drawable.ic_samoa_flag), new Country("San Marino", R.drawable.ic_san_marino_flag),
            new Country("Saudi Arabia", R.drawable.ic_saudi_arabia_flag), new Country("Scotland", R.drawable.ic_scotland_flag), new Country("Senegal", R.drawable.ic_senegal_flag),
            new Country("Serbia", R.drawable.ic_serbia_flag), new Country("Seychelles", R.drawable.ic_seychelles_flag), new Country("Sierra Leone", R.drawable.ic_sierra_leone_flag),
            new Country("Singapore", R.drawable.ic_singapore_flag), new Country("Slovakia", R.drawable.ic_slovakia_flag),
            new Country("Slovenia", R.drawable.ic_slovenia_flag), new Country("So Tomé and Príncipe", R.drawable.ic_sao_tome_and_principe_flag), new Country("Solomon Islands", R.drawable.ic_solomon_islands_flag), new Country("Somalia", R.drawable.ic_somalia_flag),
            new Country("South Africa", R.drawable.ic_flag_of_south_africa), new Country("Spain", R.drawable.ic_spain_flag),
            new Country("Sri Lanka", R.drawable.ic_sri_lanka_flag), new Country("Sudan", R.drawable.ic_sudan_flag), new Country("Suriname", R.drawable.ic_suriname_flag),
            new Country("Svalbard and Jan Mayen", R.drawable.ic_norway_flag), new Country("Swaziland", R.drawable.ic_swaziland_flag), new Country("Sweden", R.drawable.ic_sweden_flag),
            new Country("Switzerland", R.drawable.ic_switzerland_flag), new Country("Syrian Arab Republic", R.drawable.ic_syria_flag), new Country("Tajikistan", R.drawable.ic_tajikistan_flag),
            new Country("Tanzania, United Republic Of", R.drawable.ic_tanzania_flag), new Country("Thailand", R.drawable.ic_thailand_flag),
            new Country("Timor-Leste", R.drawable.ic_east_timor_flag), new Country("Togo", R.drawable.ic_togo_flag), new Country("Tokelau", R.drawable.ic_flag_of_tokelau),
            new Country("Tonga", R.drawable.ic_tonga_flag), new Country("Trinidad and Tobago", R.drawable.ic_trinidad_and_tobago_flag),
            new Country("Tunisia", R.drawable.ic_tunisia_flag), new Country("Turkey", R.drawable.ic_turkey_flag), new Country("Turkmenistan", R.drawable.ic_turkmenistan_flag), new Country("Turks and Caicos Islands", R.drawable.ic_flag_of_the_turks_and_caicos_islands),
            new Country("Tuvalu", R.drawable.ic_tuvalu_flag), new Country("Uganda", R.drawable.ic_uganda_flag),
            new Country("Ukraine", R.drawable.ic_ukraine_flag), new Country("United Arab Emirates", R.drawable.ic_united_arab_emirates_flag),
            new Country("United Kingdom", R.drawable.ic_united_kingdom_flag), new Country("United States", R.drawable.ic_united_states_of_america_flag),
            new Country("Uruguay", R.drawable.ic_uruguay_flag), new Country("Uzbekistan", R.drawable.ic_uzbekistan_flag),
            new Country("Vanuatu", R.drawable.ic_flag_of_vanuatu), new Country("Vatican City State", R.drawable.ic_vatican_city_flag_esp),
            new Country("Venezuela", R.drawable.ic_venezuela_flag), new Country("Vietnam", R.drawable.ic_vietnam_flag), new Country("Wales", R.drawable.ic_wales_flag), new Country("WDSF", R.drawable.ic_wdsf_flag),
            new Country("Yemen", R.drawable.ic_yemen_flag), new Country("Zambia", R.drawable.ic_zambia_flag), new Country("Zimbabwe", R.drawable.ic_zimbabwe_flag)};



    /**
     * Sets the view's four compound drawables by resource ID in the order left, top, right,
     * bottom. The given image goes on the left or the right, and R.drawable.nobox fills the other
     * three slots. "Intrinsic bounds" means each drawable is drawn at its own natural size. The
     * call replaces any compound drawables the view showed before, so a second call moves or swaps
     * the flag rather than adding another.
     */
    private static void MySetCompoundDrawablesWithIntrinsicBounds(TextView probe, int imageID, boolean left) {
        // When left is true the flag is the leading icon before the text. When it is false the
        // flag trails after the text, on the right.
        if (left) {
            // The first argument is the left slot, so imageID appears before the text, and top,
            // right and bottom get nobox.
            probe.setCompoundDrawablesWithIntrinsicBounds(imageID, R.drawable.nobox, R.drawable.nobox, R.drawable.nobox);
        } else {
            // The third argument is the right slot, so imageID appears after the text, and left,
            // top and bottom get nobox.
            probe.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nobox, R.drawable.nobox, imageID, R.drawable.nobox);
        }
    }

    /**
     * Shows the flag for a country name on probe, on the left or right side. The first switch maps
     * the exact name to an integer key, or leaves -1 when nothing matches. The second switch maps
     * the key to a drawable, and unknown keys fall to the nobox drawable. Worked example:
     * ("Germany", true) gives key 77, so ic_germany_flag goes in the left slot, then vertical
     * centering, a 10 px gap and padding (0, -5, -10, -5) are applied. ("Egypt", true) matches no
     * case, because only "EGYPT" is listed, so the left slot gets nobox.
     */
    public static void setCountryFlag(TextView probe, String country, boolean left) {
        // The try covers only the name lookup and the drawable change. The gravity and padding
        // calls below run even when something in here throws.
        try {
            // -1 is the "no match" marker. It has no case in the second switch, so it reaches the
            // default branch there.
            int key = -1;

            // A String switch compares with equals, so matching is exact and case-sensitive and
            // does not trim spaces; " France" or "france" leave key at -1. A null country throws
            // NullPointerException here, which the catch below swallows, so the view keeps its old
            // drawables but still gets the gravity and padding changes. The numbers are private to
            // this method: Botswana is key 30 here but element 26 of worldCountries.
            switch (country) {
                // Keys run from 0 to 234 without gaps, and each has a case with the same number in
                // the second switch. Adding a name means giving it an unused key and adding the
                // matching case there; otherwise the name falls to the nobox default.
                case "Afghanistan":
                    key = 0;
                    break;
                case "Albania":
                    key = 1;
                    break;
                case "Algeria":
                    key = 2;
                    break;
                case "American Samoa":
                    key = 3;
                    break;
                case "Andorra":
                    key = 4;
                    break;
                case "Angola":
                    key = 5;
                    break;
                case "Anguilla":
                    key = 6;
                    break;
                // Multi-word names must match spacing and the word "and" exactly as written. For
                // example, "Antigua & Barbuda" leaves the key at -1.
                case "Antigua and Barbuda":
                    key = 7;
                    break;
                case "Argentina":
                    key = 8;
                    break;
                case "Armenia":
                    key = 9;
                    break;
                case "Aruba":
                    key = 10;
                    break;
                case "Australia":
                    key = 11;
                    break;
                case "Austria":
                    key = 12;
                    break;
                case "Azerbaijan":
                    key = 13;
                    break;
                // From here on, each key number must stay paired with the drawable case of the
                // same number below. The order in which names are listed does not matter to the
                // switch.
                case "Bahamas":
                    key = 14;
                    break;
                case "Bahrain":
                    key = 15;
                    break;
                case "Bangladesh":
                    key = 16;
                    break;
                case "Barbados":
                    key = 17;
                    break;
                case "Belarus":
                    key = 18;
                    break;
                case "Belgium":
                    key = 19;
                    break;
                case "Belize":
                    key = 20;
                    break;
                case "Benin":
                    key = 21;
                    break;
                case "Bermuda":
                    key = 22;
                    break;
                case "Bhutan":
                    key = 23;
                    break;
                case "Bolivia":
                    key = 24;
                    break;
                case "Bosnia and Herzegovina":
                    key = 25;
                    break;
                case "Brazil":
                    key = 26;
                    break;
                // The name is the long form used in the region table and in worldCountries. Key 27
                // resolves to ic_brunei_flag, so a caller passing just "Brunei" gets the nobox
                // default.
                case "Brunei Darussalam":
                    key = 27;
                    break;
                case "Bulgaria":
                    key = 28;
                    break;
                case "Burkina Faso":
                    key = 29;
                    break;
                // Botswana is listed after Burkina Faso with key 30, out of alphabetical order.
                // That is harmless because only the pairing with case 30 below, ic_botswana_flag,
                // decides the drawable.
                case "Botswana":
                    key = 30;
                    break;
                case "Burundi":
                    key = 31;
                    break;
                case "Cambodia":
                    key = 32;
                    break;
                case "Cameroon":
                    key = 33;
                    break;
                case "Canada":
                    key = 34;
                    break;
                case "Cape Verde":
                    key = 35;
                    break;
                case "Cayman Islands":
                    key = 36;
                    break;
                case "Central African Republic":
                    key = 37;
                    break;
                case "Chad":
                    key = 38;
                    break;
                case "Chile":
                    key = 39;
                    break;
                // The comma and the word order belong to the name. "China" alone matches no case
                // and gets nobox, while this exact string gives key 40 and ic_china_flag.
                case "China, People's Republic of":
                    key = 40;
                    break;
                // This name resolves through key 41 to ic_taiwan_flag, the same drawable
                // worldCountries pairs with it.
                case "Chinese Taipei":
                    key = 41;
                    break;
                case "Christmas Island":
                    key = 42;
                    break;
                case "Cocos (Keeling) Islands":
                    key = 43;
                    break;
                case "Colombia":
                    key = 44;
                    break;
                case "Comoros":
                    key = 45;
                    break;
                // The two Congo names differ only after the comma. Exact matching keeps them
                // apart: key 46 for the Republic and key 47 for the Democratic Republic, each with
                // its own drawable.
                case "Congo, Republic of the":
                    key = 46;
                    break;
                case "Congo, Democratic Republic of the":
                    key = 47;
                    break;
                case "Cook Islands":
                    key = 48;
                    break;
                case "Costa Rica":
                    key = 49;
                    break;
                // The label contains the non-ASCII "ô". A caller passing "Cote d'Ivoire", or a
                // string whose accent is stored as a separate combining character, compares
                // unequal and gets key -1.
                case "Côte d'Ivoire":
                    key = 50;
                    break;
                case "Croatia":
                    key = 51;
                    break;
                case "Cuba":
                    key = 52;
                    break;
                case "Cyprus":
                    key = 53;
                    break;
                case "Czech Republic":
                    key = 54;
                    break;
                case "Denmark":
                    key = 55;
                    break;
                case "Djibouti":
                    key = 56;
                    break;
                case "Dominica":
                    key = 57;
                    break;
                case "Dominican Republic":
                    key = 58;
                    break;
                case "Ecuador":
                    key = 59;
                    break;
                // This label is all capitals, as it is in the region table and worldCountries. A
                // caller passing "Egypt" matches nothing and gets nobox.
                case "EGYPT":
                    key = 60;
                    break;
                case "El Salvador":
                    key = 61;
                    break;
                case "England":
                    key = 62;
                    break;
                case "Equatorial Guinea":
                    key = 63;
                    break;
                case "Estonia":
                    key = 64;
                    break;
                case "Ethiopia":
                    key = 65;
                    break;
                // Eritrea has a key and a drawable here but no row in world or worldCountries.
                // isInRegion therefore returns true for it under any region.
                case "Eritrea":
                    key = 66;
                    break;
                case "Falkland Islands":
                    key = 67;
                    break;
                case "Faroe Islands":
                    key = 68;
                    break;
                case "Fiji":
                    key = 69;
                    break;
                case "Finland":
                    key = 70;
                    break;
                case "France":
                    key = 71;
                    break;
                // The next two French territories have their own keys, 72 and 73, but both resolve
                // to ic_france_flag in the second switch.
                case "French Guiana":
                    key = 72;
                    break;
                case "French Polynesia":
                    key = 73;
                    break;
                case "Gabon":
                    key = 74;
                    break;
                case "Gambia":
                    key = 75;
                    break;
                case "Georgia":
                    key = 76;
                    break;
                case "Germany":
                    key = 77;
                    break;
                case "Ghana":
                    key = 78;
                    break;
                case "Gibraltar":
                    key = 79;
                    break;
                case "Greece":
                    key = 80;
                    break;
                case "Greenland":
                    key = 81;
                    break;
                case "Grenada":
                    key = 82;
                    break;
                case "Guadeloupe":
                    key = 83;
                    break;
                case "Guam":
                    key = 84;
                    break;
                case "Guatemala":
                    key = 85;
                    break;
                case "Guinea":
                    key = 86;
                    break;
                // The hyphen is part of the name; "Guinea Bissau" with a space does not match and
                // gets the nobox default.
                case "Guinea-Bissau":
                    key = 87;
                    break;
                case "Guyana":
                    key = 88;
                    break;
                case "Haiti":
                    key = 89;
                    break;
                // Key 90 resolves to ic_australia_flag, the same drawable as key 11 for Australia.
                case "Heard Island and McDonald Islands":
                    key = 90;
                    break;
                case "Honduras":
                    key = 91;
                    break;
                case "Hong Kong":
                    key = 92;
                    break;
                case "Hungary":
                    key = 93;
                    break;
                case "Iceland":
                    key = 94;
                    break;
                case "India":
                    key = 95;
                    break;
                case "Indonesia":
                    key = 96;
                    break;
                case "Iran, Islamic Republic of":
                    key = 97;
                    break;
                case "Iraq":
                    key = 98;
                    break;
                case "Ireland, Republic of":
                    key = 99;
                    break;
                case "Israel":
                    key = 100;
                    break;
                case "Italy":
                    key = 101;
                    break;
                case "Jamaica":
                    key = 102;
                    break;
                case "Japan":
                    key = 103;
                    break;
                case "Jordan":
                    key = 104;
                    break;
                case "Kazakhstan":
                    key = 105;
                    break;
                case "Kenya":
                    key = 106;
                    break;
                case "Kiribati":
                    key = 107;
                    break;
                // Plain "Korea" gets key 108 and the south Korea drawable. The full "Korea,
                // Democratic People's Republic of" gets 109 and the north Korea drawable, so
                // callers must pass the exact label to get the second.
                case "Korea":
                    key = 108;
                    break;
                case "Korea, Democratic People's Republic of":
                    key = 109;
                    break;
                case "Kuwait":
                    key = 110;
                    break;
                case "Kyrgyzstan":
                    key = 111;
                    break;
                case "Lao People's Democratic Republic":
                    key = 112;
                    break;
                case "Latvia":
                    key = 113;
                    break;
                case "Lebanon":
                    key = 114;
                    break;
                case "Lesotho":
                    key = 115;
                    break;
                case "Liberia":
                    key = 116;
                    break;
                // The long-form label gets key 117, which resolves to ic_libya_flag; "Libya" alone
                // matches nothing.
                case "Libyan Arab Jamahiriya":
                    key = 117;
                    break;
                case "Liechtenstein":
                    key = 118;
                    break;
                case "Lithuania":
                    key = 119;
                    break;
                case "Luxembourg":
                    key = 120;
                    break;
                case "Macau":
                    key = 121;
                    break;
                case "Macedonia":
                    key = 122;
                    break;
                case "Madagascar":
                    key = 123;
                    break;
                case "Malawi":
                    key = 124;
                    break;
                case "Malaysia":
                    key = 125;
                    break;
                case "Maldives":
                    key = 126;
                    break;
                case "Mali":
                    key = 127;
                    break;
                case "Malta":
                    key = 128;
                    break;
                case "Marshall Islands":
                    key = 129;
                    break;
                // Martinique, key 130, and Mayotte, key 133, both resolve to ic_france_flag in the
                // second switch.
                case "Martinique":
                    key = 130;
                    break;
                case "Mauritania":
                    key = 131;
                    break;
                case "Mauritius":
                    key = 132;
                    break;
                case "Mayotte":
                    key = 133;
                    break;
                case "Mexico":
                    key = 134;
                    break;
                case "Micronesia, Federated States of":
                    key = 135;
                    break;
                case "Moldova":
                    key = 136;
                    break;
                case "Monaco":
                    key = 137;
                    break;
                case "Mongolia":
                    key = 138;
                    break;
                case "Montenegro":
                    key = 139;
                    break;
                case "Montserrat":
                    key = 140;
                    break;
                case "Morocco":
                    key = 141;
                    break;
                case "Mozambique":
                    key = 142;
                    break;
                case "Myanmar":
                    key = 143;
                    break;
                case "Namibia":
                    key = 144;
                    break;
                case "Nauru":
                    key = 145;
                    break;
                case "Nepal":
                    key = 146;
                    break;
                case "Netherlands":
                    key = 147;
                    break;
                // Matching is on the whole string, so "Netherlands" never reaches this case; each
                // of the two names has its own key and drawable.
                case "Netherlands Antilles":
                    key = 148;
                    break;
                // New Caledonia, Nicaragua and New Zealand take keys 149, 150 and 151 in listing
                // order, not alphabetical order; 149 resolves to ic_france_flag.
                case "New Caledonia":
                    key = 149;
                    break;
                case "Nicaragua":
                    key = 150;
                    break;
                case "New Zealand":
                    key = 151;
                    break;
                case "Niger":
                    key = 152;
                    break;
                case "Nigeria":
                    key = 153;
                    break;
                case "Niue":
                    key = 154;
                    break;
                case "Norfolk Island":
                    key = 155;
                    break;
                // Key 156 resolves to ic_united_kingdom_flag, the same drawable as United Kingdom
                // at key 222. England, Scotland and Wales each have their own drawables.
                case "Northern Ireland":
                    key = 156;
                    break;
                case "Northern Mariana Islands":
                    key = 157;
                    break;
                case "Norway":
                    key = 158;
                    break;
                case "Oman":
                    key = 159;
                    break;
                case "Pakistan":
                    key = 160;
                    break;
                case "Palau":
                    key = 161;
                    break;
                case "Panama":
                    key = 162;
                    break;
                case "Papua New Guinea":
                    key = 163;
                    break;
                case "Paraguay":
                    key = 164;
                    break;
                case "Peru":
                    key = 165;
                    break;
                case "Philippines":
                    key = 166;
                    break;
                case "Pitcairn":
                    key = 167;
                    break;
                case "Poland":
                    key = 168;
                    break;
                case "Portugal":
                    key = 169;
                    break;
                case "Puerto Rico":
                    key = 170;
                    break;
                case "Qatar":
                    key = 171;
                    break;
                // The label includes "Republic of"; "Kosovo" alone matches no case and gets nobox.
                case "Republic of Kosovo":
                    key = 172;
                    break;
                // The accented "é" must match exactly. Key 173 resolves to ic_france_flag.
                case "Réunion":
                    key = 173;
                    break;
                case "Romania":
                    key = 174;
                    break;
                case "Russian Federation":
                    key = 175;
                    break;
                case "Rwanda":
                    key = 176;
                    break;
                // Saint Helena has a key, but case 177 below applies nobox, so it looks the same
                // as an unmatched name.
                case "Saint Helena":
                    key = 177;
                    break;
                case "Saint Kitts and Nevis":
                    key = 178;
                    break;
                case "Saint Lucia":
                    key = 179;
                    break;
                // Key 180 for Saint Pierre and Miquelon resolves to ic_france_flag.
                case "Saint Pierre and Miquelon":
                    key = 180;
                    break;
                case "Saint Vincent and the Grenadines":
                    key = 181;
                    break;
                case "Samoa":
                    key = 182;
                    break;
                case "San Marino":
                    key = 183;
                    break;
                // This label is spelled "So Tomé", exactly as in the region table and
                // worldCountries; "São Tomé" would not match. Key 184 resolves to
                // ic_sao_tome_and_principe_flag.
                case "So Tomé and Príncipe":
                    key = 184;
                    break;
                case "Saudi Arabia":
                    key = 185;
                    break;
                case "Scotland":
                    key = 186;
                    break;
                case "Senegal":
                    key = 187;
                    break;
                case "Serbia":
                    key = 188;
                    break;
                case "Seychelles":
                    key = 189;
                    break;
                case "Sierra Leone":
                    key = 190;
                    break;
                case "Singapore":
                    key = 191;
                    break;
                case "Slovakia":
                    key = 192;
                    break;
                case "Slovenia":
                    key = 193;
                    break;
                case "Solomon Islands":
                    key = 194;
                    break;
                case "Somalia":
                    key = 195;
                    break;
                case "South Africa":
                    key = 196;
                    break;
                // Key 197 resolves to nobox, so this territory shows the same placeholder as an
                // unknown name.
                case "South Georgia and the South Sandwich Islands":
                    key = 197;
                    break;
                case "Spain":
                    key = 198;
                    break;
                case "Sri Lanka":
                    key = 199;
                    break;
                case "Sudan":
                    key = 200;
                    break;
                case "Suriname":
                    key = 201;
                    break;
                // Names in the region table or worldCountries without a case here fall to the
                // default nobox. Examples include "Svalbard and Jan Mayen", "Antarctica", "Western
                // Sahara", both "Virgin Islands" rows, "All" and "WDSF".
                case "Swaziland":
                    key = 202;
                    break;
                case "Sweden":
                    key = 203;
                    break;
                case "Switzerland":
                    key = 204;
                    break;
                case "Syrian Arab Republic":
                    key = 205;
                    break;
                case "Tajikistan":
                    key = 206;
                    break;
                // The capital "O" in "Of" is part of the label, and a lowercase "of" does not
                // match.
                case "Tanzania, United Republic Of":
                    key = 207;
                    break;
                case "Thailand":
                    key = 208;
                    break;
                // Key 209 resolves to ic_east_timor_flag.
                case "Timor-Leste":
                    key = 209;
                    break;
                case "Togo":
                    key = 210;
                    break;
                case "Tokelau":
                    key = 211;
                    break;
                case "Tonga":
                    key = 212;
                    break;
                case "Trinidad and Tobago":
                    key = 213;
                    break;
                case "Tunisia":
                    key = 214;
                    break;
                case "Turkey":
                    key = 215;
                    break;
                case "Turkmenistan":
                    key = 216;
                    break;
                case "Turks and Caicos Islands":
                    key = 217;
                    break;
                case "Tuvalu":
                    key = 218;
                    break;
                case "Uganda":
                    key = 219;
                    break;
                case "Ukraine":
                    key = 220;
                    break;
                case "United Arab Emirates":
                    key = 221;
                    break;
                case "United Kingdom":
                    key = 222;
                    break;
                case "United States":
                    key = 223;
                    break;
                case "Uruguay":
                    key = 224;
                    break;
                case "Uzbekistan":
                    key = 225;
                    break;
                case "Vanuatu":
                    key = 226;
                    break;
                case "Vatican City State":
                    key = 227;
                    break;
                case "Venezuela":
                    key = 228;
                    break;
                case "Vietnam":
                    key = 229;
                    break;
                case "Wales":
                    key = 230;
                    break;
                // Key 231 resolves to ic_france_flag.
                case "Wallis and Futuna":
                    key = 231;
                    break;
                case "Yemen":
                    key = 232;
                    break;
                case "Zambia":
                    key = 233;
                    break;
                // 234 is the highest key. A newly added name can take 235, but it needs a "case
                // 235" below, or it lands on the default nobox.
                case "Zimbabwe":
                    key = 234;
                    break;
            }

            // Any key without a case, including the -1 "no match" marker, goes to the default
            // branch. Each case passes its drawable and the caller's left flag unchanged to the
            // helper, so this switch picks only the image and never the side.
            switch (key) {
                // R.drawable constants are generated from the app's resource files. Renaming or
                // deleting a flag resource stops this line, or any like it, from compiling rather
                // than failing at run time.
                case 0:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_afghanistan_flag, left);
                    break;
                case 1:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_albania_flag, left);
                    break;
                case 2:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_algeria_flag, left);
                    break;
                case 3:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_american_samoa_flag, left);
                    break;
                case 4:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_andorra_flag, left);
                    break;
                case 5:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_angola_flag, left);
                    break;
                case 6:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_anguilla_flag, left);
                    break;
                case 7:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_antigua_and_barbuda_flag, left);
                    break;
                case 8:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_argentina_flag, left);
                    break;
                case 9:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_armenia_flag, left);
                    break;
                case 10:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_aruba_flag, left);
                    break;
                case 11:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_australia_flag, left);
                    break;
                case 12:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_austria_flag, left);
                    break;
                case 13:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_azerbaijan_flag, left);
                    break;
                case 14:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_bahamas_flag, left);
                    break;
                case 15:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_bahrain_flag, left);
                    break;
                case 16:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_bangladesh_flag, left);
                    break;
                case 17:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_barbados_flag, left);
                    break;
                case 18:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_belarus_flag, left);
                    break;
                case 19:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_belgium_flag, left);
                    break;
                case 20:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_belize_flag, left);
                    break;
                case 21:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_benin_flag, left);
                    break;
                case 22:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_bermuda_flag, left);
                    break;
                case 23:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_bhutan_flag, left);
                    break;
                case 24:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_bolivia_flag, left);
                    break;
                case 25:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_bosnia_and_herzegovina_flag, left);
                    break;
                case 26:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_brazil_flag, left);
                    break;
                case 27:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_brunei_flag, left);
                    break;
                case 28:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_bulgaria_flag, left);
                    break;
                case 29:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_burkina_faso_flag, left);
                    break;
                // Case 30 pairs with the out-of-order Botswana key above, not with the thirtieth
                // name in the list.
                case 30:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_botswana_flag, left);
                    break;
                case 31:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_burundi_flag, left);
                    break;
                case 32:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_cambodia_flag, left);
                    break;
                case 33:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_cameroon_flag, left);
                    break;
                case 34:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_canada_flag, left);
                    break;
                case 35:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_cape_verde_flag, left);
                    break;
                case 36:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_cayman_islands_flag, left);
                    break;
                case 37:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_central_african_republic_flag, left);
                    break;
                case 38:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_chad_flag, left);
                    break;
                case 39:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_chile_flag, left);
                    break;
                case 40:
                    // ic_china_flag is used only through key 40, which only "China, People's
                    // Republic of" produces.
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_china_flag, left);
                    break;
                case 41:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_taiwan_flag, left);
                    break;
                case 42:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_christmas_island_flag, left);
                    break;
                case 43:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_cocos_keeling_islands_flag, left);
                    break;
                case 44:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_colombia_flag, left);
                    break;
                case 45:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_comoros_flag, left);
                    break;
                case 46:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_congo_republic_of_the_flag, left);
                    break;
                case 47:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_congo_democratic_republic_of_the_flag, left);
                    break;
                case 48:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_cook_islands_flag, left);
                    break;
                case 49:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_costa_rica_flag, left);
                    break;
                case 50:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_cote_d_ivoire_flag, left);
                    break;
                case 51:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_croatia_flag, left);
                    break;
                case 52:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_cuba_flag, left);
                    break;
                case 53:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_cyprus_flag, left);
                    break;
                case 54:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_czech_republic_flag, left);
                    break;
                case 55:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_denmark_flag, left);
                    break;
                case 56:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_djibouti_flag, left);
                    break;
                case 57:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_dominica_flag, left);
                    break;
                case 58:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_dominican_republic_flag, left);
                    break;
                case 59:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_ecuador_flag, left);
                    break;
                case 60:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_egypt_flag, left);
                    break;
                case 61:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_el_salvador_flag, left);
                    break;
                case 62:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_england_flag, left);
                    break;
                case 63:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_equatorial_guinea_flag, left);
                    break;
                case 64:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_estonia_flag, left);
                    break;
                case 65:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_ethiopia_flag, left);
                    break;
                // This case is reached only through the Eritrea name, which has no entry in the
                // region table.
                case 66:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_eritrea_flag, left);
                    break;
                case 67:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_falkland_islands_flag, left);
                    break;
                case 68:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_faroe_islands_flag, left);
                    break;
                case 69:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_fiji_flag, left);
                    break;
                case 70:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_finland_flag, left);
                    break;
                // Cases 71, 72, 73, 83, 130, 133, 149, 173, 180 and 231 all apply ic_france_flag.
                // Changing that resource changes every name mapped to those keys.
                case 71:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_france_flag, left);
                    break;
                // French Guiana reaches this case. worldCountries pairs the same name with
                // ic_french_guiana_flag, so the two lookups are separate and editing one does not
                // change the other.
                case 72:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_france_flag, left);
                    break;
                // French Polynesia reaches this case; worldCountries pairs it with
                // ic_french_polynesia_flag.
                case 73:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_france_flag, left);
                    break;
                case 74:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_gabon_flag, left);
                    break;
                case 75:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_gambia_flag, left);
                    break;
                case 76:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_georgia_flag, left);
                    break;
                case 77:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_germany_flag, left);
                    break;
                case 78:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_ghana_flag, left);
                    break;
                case 79:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_gibraltar_flag, left);
                    break;
                case 80:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_greece_flag, left);
                    break;
                case 81:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_greenland_flag, left);
                    break;
                case 82:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_grenada_flag, left);
                    break;
                // Guadeloupe reaches this case.
                case 83:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_france_flag, left);
                    break;
                case 84:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_guam_flag, left);
                    break;
                case 85:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_guatemala_flag, left);
                    break;
                case 86:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_guinea_flag, left);
                    break;
                case 87:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_guinea_bissau_flag, left);
                    break;
                case 88:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_guyana_flag, left);
                    break;
                case 89:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_haiti_flag, left);
                    break;
                // Heard Island and McDonald Islands reach this case and show ic_australia_flag,
                // the same drawable as case 11.
                case 90:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_australia_flag, left);
                    break;
                case 91:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_honduras_flag, left);
                    break;
                case 92:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_hong_kong_flag, left);
                    break;
                case 93:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_hungary_flag, left);
                    break;
                case 94:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_iceland_flag, left);
                    break;
                case 95:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_india_flag, left);
                    break;
                case 96:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_indonesia_flag, left);
                    break;
                case 97:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_iran_flag, left);
                    break;
                case 98:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_iraq_flag, left);
                    break;
                case 99:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_ireland_flag, left);
                    break;
                case 100:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_israel_flag, left);
                    break;
                case 101:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_italy_flag, left);
                    break;
                case 102:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_jamaica_flag, left);
                    break;
                case 103:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_japan_flag, left);
                    break;
                case 104:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_jordan_flag, left);
                    break;
                case 105:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_kazakhstan_flag, left);
                    break;
                case 106:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_kenya_flag, left);
                    break;
                case 107:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_kiribati_flag, left);
                    break;
                // "Korea" reaches this case and gets ic_south_korea_flag.
                case 108:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_south_korea_flag, left);
                    break;
                // Only the exact label "Korea, Democratic People's Republic of" reaches this case.
                case 109:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_north_korea_flag, left);
                    break;
                case 110:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_kuwait_flag, left);
                    break;
                case 111:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_kyrgyzstan_flag, left);
                    break;
                case 112:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_laos_flag, left);
                    break;
                case 113:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_latvia_flag, left);
                    break;
                case 114:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_lebanon_flag, left);
                    break;
                case 115:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_lesotho_flag, left);
                    break;
                case 116:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_liberia_flag, left);
                    break;
                case 117:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_libya_flag, left);
                    break;
                case 118:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_liechtenstein_flag, left);
                    break;
                case 119:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_lithuania_flag, left);
                    break;
                case 120:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_luxembourg_flag, left);
                    break;
                case 121:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_macau_flag, left);
                    break;
                case 122:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_macedonia_flag, left);
                    break;
                case 123:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_madagascar_flag, left);
                    break;
                case 124:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_malawi_flag, left);
                    break;
                case 125:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_malaysia_flag, left);
                    break;
                case 126:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_maldives_flag, left);
                    break;
                case 127:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_mali_flag, left);
                    break;
                case 128:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_malta_flag, left);
                    break;
                case 129:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_marshall_islands_flag, left);
                    break;
                // Martinique reaches this case.
                case 130:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_france_flag, left);
                    break;
                case 131:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_mauritania_flag, left);
                    break;
                case 132:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_mauritius_flag, left);
                    break;
                // Mayotte reaches this case.
                case 133:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_france_flag, left);
                    break;
                case 134:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_mexico_flag, left);
                    break;
                case 135:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_micronesia_flag, left);
                    break;
                case 136:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_moldova_flag, left);
                    break;
                case 137:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_monaco_flag, left);
                    break;
                case 138:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_mongolia_flag, left);
                    break;
                case 139:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_montenegro_flag, left);
                    break;
                case 140:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_montserrat_flag, left);
                    break;
                case 141:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_morocco_flag, left);
                    break;
                case 142:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_mozambique_flag, left);
                    break;
                case 143:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_myanmar_flag, left);
                    break;
                case 144:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_namibia_flag, left);
                    break;
                case 145:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_nauru_flag, left);
                    break;
                case 146:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_nepal_flag, left);
                    break;
                case 147:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_netherlands_flag, left);
                    break;
                case 148:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_netherlands_antilles_flag, left);
                    break;
                // New Caledonia reaches this case.
                case 149:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_france_flag, left);
                    break;
                case 150:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_nicaragua_flag, left);
                    break;
                case 151:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_new_zealand_flag, left);
                    break;
                case 152:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_niger_flag, left);
                    break;
                case 153:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_nigeria_flag, left);
                    break;
                case 154:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_niue_flag, left);
                    break;
                case 155:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_norfolk_island_flag, left);
                    break;
                // Northern Ireland reaches this case, and the drawable is the one United Kingdom
                // gets in case 222.
                case 156:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_united_kingdom_flag, left);
                    break;
                case 157:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_northern_mariana_islands_flag, left);
                    break;
                case 158:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_norway_flag, left);
                    break;
                case 159:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_oman_flag, left);
                    break;
                case 160:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_pakistan_flag, left);
                    break;
                case 161:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_palau_flag, left);
                    break;
                case 162:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_panama_flag, left);
                    break;
                case 163:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_papua_new_guinea_flag, left);
                    break;
                case 164:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_paraguay_flag, left);
                    break;
                case 165:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_peru_flag, left);
                    break;
                case 166:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_philippines_flag, left);
                    break;
                case 167:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_pitcairn_islands_flag, left);
                    break;
                case 168:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_poland_flag, left);
                    break;
                case 169:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_portugal_flag, left);
                    break;
                // Flag resources use two naming patterns, ic_<name>_flag and ic_flag_of_<name>.
                // The constant has to match the resource file's real name.
                case 170:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_flag_of_puerto_rico, left);
                    break;
                case 171:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_qatar_flag, left);
                    break;
                case 172:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_kosovo_flag, left);
                    break;
                // Réunion reaches this case.
                case 173:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_france_flag, left);
                    break;
                case 174:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_romania_flag, left);
                    break;
                case 175:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_russia_flag, left);
                    break;
                case 176:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_rwanda_flag, left);
                    break;
                // Saint Helena reaches this case and gets nobox, the same result as the default
                // branch.
                case 177:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.nobox, left);
                    break;
                case 178:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_saint_kitts_and_nevis_flag, left);
                    break;
                case 179:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_saint_lucia_flag, left);
                    break;
                // Saint Pierre and Miquelon reaches this case.
                case 180:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_france_flag, left);
                    break;
                case 181:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_saint_vincent_and_the_grenadines_flag, left);
                    break;
                case 182:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_samoa_flag, left);
                    break;
                case 183:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_san_marino_flag, left);
                    break;
                case 184:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_sao_tome_and_principe_flag, left);
                    break;
                case 185:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_saudi_arabia_flag, left);
                    break;
                case 186:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_scotland_flag, left);
                    break;
                case 187:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_senegal_flag, left);
                    break;
                case 188:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_serbia_flag, left);
                    break;
                case 189:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_seychelles_flag, left);
                    break;
                case 190:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_sierra_leone_flag, left);
                    break;
                case 191:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_singapore_flag, left);
                    break;
                case 192:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_slovakia_flag, left);
                    break;
                case 193:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_slovenia_flag, left);
                    break;
                case 194:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_solomon_islands_flag, left);
                    break;
                case 195:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_somalia_flag, left);
                    break;
                case 196:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_flag_of_south_africa, left);
                    break;
                // South Georgia and the South Sandwich Islands reach this case and get the nobox
                // placeholder.
                case 197:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.nobox, left);
                    break;
                case 198:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_spain_flag, left);
                    break;
                case 199:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_sri_lanka_flag, left);
                    break;
                case 200:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_sudan_flag, left);
                    break;
                case 201:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_suriname_flag, left);
                    break;
                case 202:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_swaziland_flag, left);
                    break;
                case 203:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_sweden_flag, left);
                    break;
                case 204:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_switzerland_flag, left);
                    break;
                case 205:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_syria_flag, left);
                    break;
                case 206:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_tajikistan_flag, left);
                    break;
                case 207:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_tanzania_flag, left);
                    break;
                case 208:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_thailand_flag, left);
                    break;
                case 209:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_east_timor_flag, left);
                    break;
                case 210:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_togo_flag, left);
                    break;
                case 211:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_flag_of_tokelau, left);
                    break;
                case 212:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_tonga_flag, left);
                    break;
                case 213:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_trinidad_and_tobago_flag, left);
                    break;
                case 214:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_tunisia_flag, left);
                    break;
                case 215:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_turkey_flag, left);
                    break;
                case 216:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_turkmenistan_flag, left);
                    break;
                case 217:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_flag_of_the_turks_and_caicos_islands, left);
                    break;
                case 218:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_tuvalu_flag, left);
                    break;
                case 219:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_uganda_flag, left);
                    break;
                case 220:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_ukraine_flag, left);
                    break;
                case 221:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_united_arab_emirates_flag, left);
                    break;
                // Both United Kingdom and Northern Ireland, through key 156, end up with this
                // drawable.
                case 222:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_united_kingdom_flag, left);
                    break;
                case 223:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_united_states_of_america_flag, left);
                    break;
                case 224:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_uruguay_flag, left);
                    break;
                case 225:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_uzbekistan_flag, left);
                    break;
                case 226:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_flag_of_vanuatu, left);
                    break;
                // The Vatican flag resource carries an extra "_esp" suffix in its name.
                case 227:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_vatican_city_flag_esp, left);
                    break;
                case 228:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_venezuela_flag, left);
                    break;
                case 229:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_vietnam_flag, left);
                    break;
                case 230:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_wales_flag, left);
                    break;
                // Wallis and Futuna reaches this case.
                case 231:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_france_flag, left);
                    break;
                case 232:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_yemen_flag, left);
                    break;
                case 233:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_zambia_flag, left);
                    break;
                case 234:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.ic_zimbabwe_flag, left);
                    break;
                // Handles -1 from an unmatched name and any other key without a case. Putting
                // nobox on the chosen side still replaces whatever flag the view showed before, so
                // an unknown name clears a stale flag.
                default:
                    MySetCompoundDrawablesWithIntrinsicBounds(probe, R.drawable.nobox, left);
                    break;

            }
        } catch (Exception e) {
            // Exceptions from the lookup or from setting drawables, such as a null country or a
            // missing resource, are only printed. Execution then continues with the layout calls
            // below, so a failed lookup does not stop them.
            e.printStackTrace();
        }

        // Vertically centers the text within the view; the compound drawable is laid out alongside
        // it. This runs whether or not the flag step succeeded. A null probe would throw here,
        // outside the try, and reach the caller.
        probe.setGravity(Gravity.CENTER_VERTICAL);
        // The value is in pixels, not density-independent units, so the gap between flag and text
        // looks smaller on denser screens.
        probe.setCompoundDrawablePadding(10);
        // The padding depends on the side that was used for the flag, so it has to match the left
        // argument given to the helper.
        if (left) {
            // setPadding takes left, top, right and bottom in pixels. For a left flag this gives
            // 0, -5, -10 and -5.
            probe.setPadding(0, -5, -10, -5);
        } else {
            // setPadding replaces all four values on each call, so these values last only until
            // the next line runs.
            probe.setPadding(-10, -5, 0, -5);
            // This is the padding a right-side flag ends with: 10 px on the right and 0 on the
            // other three sides.
            probe.setPadding(0, 0, 10, 0);
        }
    }
}
