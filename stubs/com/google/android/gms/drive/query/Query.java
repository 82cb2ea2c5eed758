/*
 * Stand-in for a Google Drive query (com.google.android.gms.drive.query.Query) and its builder
 * Query.a: a(filter) adds a filter, a() builds.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.k;

import java.util.ArrayList;
import java.util.List;

public class Query {
    private final List<Filter> filters;

    private Query(List<Filter> filters) {
        this.filters = filters;
    }

    public boolean matches(k metadata) {
        for (Filter filter : filters) {
            if (!filter.matches(metadata)) return false;
        }
        return true;
    }

    public static class a {
        private final List<Filter> filters = new ArrayList<>();

        public a a(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query a() {
            return new Query(filters);
        }
    }
}
