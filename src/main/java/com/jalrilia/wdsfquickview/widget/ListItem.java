/*
 * Holds one widget row: four display texts and the url value passed on when the row is clicked.
 */
package com.jalrilia.wdsfquickview.widget;

class ListItem {

    String text0;
    String text1;
    String text2;
    String text3;
    String url;

}
