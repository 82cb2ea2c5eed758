/*
 * Stand-in for Google Drive's query filters (com.google.android.gms.drive.query.a): a(filters...)
 * all match, b(filters...) one matches, a(field, Object) equals, a(field, String) contains.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.k;

public class a {

    public static Filter a(final Filter... filters) {
        return new Filter() {
            @Override
            public boolean matches(k metadata) {
                for (Filter filter : filters) {
                    if (!filter.matches(metadata)) return false;
                }
                return true;
            }
        };
    }

    public static Filter b(final Filter... filters) {
        return new Filter() {
            @Override
            public boolean matches(k metadata) {
                for (Filter filter : filters) {
                    if (filter.matches(metadata)) return true;
                }
                return false;
            }
        };
    }

    public static Filter a(final b field, final Object value) {
        return new Filter() {
            @Override
            public boolean matches(k metadata) {
                return value.equals(field.valueOf(metadata));
            }
        };
    }

    public static Filter a(final b field, final String value) {
        return new Filter() {
            @Override
            public boolean matches(k metadata) {
                Object text = field.valueOf(metadata);
                return text != null && text.toString().contains(value);
            }
        };
    }
}
