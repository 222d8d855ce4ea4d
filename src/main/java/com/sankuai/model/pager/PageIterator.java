package com.sankuai.model.pager;

import com.sankuai.model.Request;

import java.io.IOException;
import java.util.List;

/**
 * Walks a paged request page by page: each load asks for the next limit items from the offset reached, and the
 * page last loaded is kept (the list screens append each loaded page to their rows). There are more pages while a
 * full page comes back and the stop offset is not reached.
 */
public class PageIterator<T> {
    private final PageRequest<T> pageRequest;
    private final Request.Origin origin;
    private final int limit;
    private final int stop;
    private int offset;
    private int page;
    private boolean hasMore = true;
    private T data;

    public PageIterator(PageRequest<T> pageRequest, Request.Origin origin, int limit) {
        this(pageRequest, origin, limit, Integer.MAX_VALUE);
    }

    public PageIterator(PageRequest<T> pageRequest, Request.Origin origin, int limit, int stop) {
        this.pageRequest = pageRequest;
        this.origin = origin;
        this.limit = limit;
        this.stop = stop;
    }

    /** Loads the next page and returns it. */
    public T h() throws IOException {
        pageRequest.setOffset(offset);
        pageRequest.setLimit(limit);
        pageRequest.setPage(page);
        T result = pageRequest.d(origin);
        if (result == null) {
            hasMore = false;
            return null;
        }
        page++;
        int count = result instanceof List ? ((List<?>) result).size() : 0;
        offset += count;
        hasMore = result instanceof List && count >= limit && offset < stop;
        data = result;
        return result;
    }

    /** The page last loaded. */
    public T d() {
        return data;
    }

    /** Where the pages are loaded from. */
    public Request.Origin g() {
        return origin;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public int getPage() {
        return page;
    }

    public PageRequest<T> getPageRequest() {
        return pageRequest;
    }
}
