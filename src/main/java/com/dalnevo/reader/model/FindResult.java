/*
 * An immutable pair of a found flag and an index, both fixed when it is constructed.
 */
package com.dalnevo.reader.model;

public class FindResult {

    private final boolean found;

    private final int index;

    public FindResult(boolean found, int index) {
        this.found = found;
        this.index = index;
    }

    public boolean isFound() {
        return found;
    }

    public int getIndex() {
        return index;
    }
}
