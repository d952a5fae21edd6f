/*
 * OrmLite-persisted record that maps one id to a serialized list of bookmarked page numbers; pages
 * are toggled on and off and looked up by number.
 */
package com.artifex.mupdfdemo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = "PdfBookmarks")
public class Bookmarks {
    @DatabaseField(id = true)
    private String id;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Integer> pages; // pages marked as bookmarked

    Bookmarks() {
    }
    public Bookmarks(String id) {
        this.id = id;
        pages = new ArrayList<Integer>();
    }

    public void setBookmarked(int page) {
        // Toggles the page; the Integer cast makes remove drop that value rather than the element
        // at that index.
        if (pages.contains(page))            pages.remove((Integer)page);
        else                                 pages.add((Integer)page);
    }

    public boolean isPageBookmarked(int page) {
        return pages.contains(page);
    }

    public ArrayList<Integer> getBookmarks() {
        return pages;
    }
}
