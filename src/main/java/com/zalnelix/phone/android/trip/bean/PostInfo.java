/*
 * Serializable record for one travel post, as parsed from search results or read from the favorite
 * table.
 */
package com.zalnelix.phone.android.trip.bean;

import java.io.Serializable;

public class PostInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String province;
    public String city;
    public String type;
    public String title;
    public String content;
    /**
     * Kept when a search document has no fav field; addFavorite stores "1", and queryFavorite
     * loads the stored column.
     */
    public String fav = "-2";
}
