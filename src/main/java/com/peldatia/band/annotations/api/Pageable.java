/*
 * Wraps one page of parsed items together with the Page parameters for the neighbouring pages and
 * the total count. A null Page means that neighbour does not exist.
 */
package com.peldatia.band.annotations.api;

import java.util.List;

import org.json.JSONObject;

public class Pageable<T>{
    private List<T> items;
    private Page previousPage;
    private Page nextPage;
    private int totalCount;

    public Pageable(List<T> items, Page previousPage, Page nextPage, int totalCount, JSONObject additionalData) {
        this.items = items;
        this.previousPage = previousPage;
        this.nextPage = nextPage;
        this.totalCount = totalCount;
    }

    /**
     * Returns previous page material
     * @return previous page material
     */
    public Page getPreviousPage() {
        return previousPage;
    }

    /**
     * Returns from the next page material
     * @return next page material
     */
    public Page getNextPage() {
        return nextPage;
    }

    /**
     * List of items located on this page is returned.
     * @return a list of items located on this page
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * The parser takes this from the "total" field and uses 0 when that field is absent.
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Whether the next Page exists.
     * @return next page existence
     */
    public boolean hasNextPage() {
        // A next page is reported only if next parameters exist and this page has at least one
        // item, so an empty page ends paging even when next_params was sent.
        return (nextPage != null) && (items != null && items.size() > 0);
    }

    /**
     * Whether a previous page exists.
     * @return whether a previous page exists
     */
    public boolean hasPreviousPage() {
        return previousPage != null;
    }
}
