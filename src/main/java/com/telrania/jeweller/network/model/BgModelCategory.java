/*
 * Gson target for the background category list: the JSON "list" array maps to Categories, each
 * holding a refcode and a category name, read only through getters.
 */
package com.telrania.jeweller.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BgModelCategory {

    @SerializedName("list")
    private List<Categories> list;

    /**
     * Null when the JSON has no "list" field, since Gson then leaves it unset.
     */
    public List<Categories> getList() {
        return list;
    }

    /**
     * One background category. refcode is the category's refCode as text.
     */
    public static class Categories {

        @SerializedName("refcode")
        private String refcode;

        @SerializedName("categoryName")
        private String categoryName;

        public String getRefcode() {
            return refcode;
        }

        public String getCategoryName() {
            return categoryName;
        }
    }
}
