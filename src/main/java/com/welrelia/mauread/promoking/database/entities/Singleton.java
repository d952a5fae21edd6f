/*
 * Keeps a process-wide list of Publication objects in a static field that is created on first use.
 * Because both methods create the list if it is missing, getAllNewspapers never returns null.
 * Callers receive the live list itself, so changes they make are seen by every later caller.
 */
package com.welrelia.mauread.promoking.database.entities;

import java.util.ArrayList;

public class Singleton {

    private static ArrayList<Publication> publicationAll;


    public static void addNewspaperToList(Publication publication) {
        if (publicationAll == null) {
            publicationAll = new ArrayList<Publication>();
        }
        publicationAll.add(publication);
    }

    public static ArrayList<Publication> getAllNewspapers() {
        if (publicationAll == null) {
            publicationAll = new ArrayList<Publication>();
        }
        return publicationAll;
    }
}
