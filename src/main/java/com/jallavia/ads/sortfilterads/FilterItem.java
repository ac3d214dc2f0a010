/*
 * Holds one choice of an ads filter: a display name, a colour code, a year and a numeric id, plus
 * a selected flag that the multi-select spinner reads and toggles as the user ticks rows.
 */
package com.jallavia.ads.sortfilterads;

/**
 * Ads filter object
 */
public class FilterItem {
    private String name;

    private String colorCode;

    private boolean selected;

    private long id;

    private Integer year;

    public String getColorCode() {
        return colorCode;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getYear() {
        return year;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public void setConfirmed(boolean confirmed) {
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    @Override
    public String toString() {
        // Returns only the id as text, so an item with id 42 prints as "42" whatever its name or
        // year.
        return "" + getId();
    }
}
