/*
 * Checks a MySectionIndexer built from section letters and their row counts, in both directions. A
 * section maps to its first row, and an empty or unknown section maps to -1. A row maps to its
 * section, or to -1 past the last row.
 */
package com.whh.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MySectionIndexerTest {

    @Test
    public void lettersMapToFirstRowsAndEmptyLettersToMinusOne() {
        // "#": 1 row, A: none, B: 2 rows, C: 3 rows
        MySectionIndexer indexer = new MySectionIndexer(new String[] { "#", "A", "B", "C" },
                new int[] { 1, 0, 2, 3 });
        assertEquals(0, indexer.getPositionForSection(0));
        assertEquals(-1, indexer.getPositionForSection(1));
        assertEquals(1, indexer.getPositionForSection(2));
        assertEquals(3, indexer.getPositionForSection(3));
        assertEquals(-1, indexer.getPositionForSection(4));

        assertEquals(0, indexer.getSectionForPosition(0));
        assertEquals(2, indexer.getSectionForPosition(2));
        // Rows 3 to 5 belong to C.
        assertEquals(3, indexer.getSectionForPosition(5));
        assertEquals(-1, indexer.getSectionForPosition(6));
    }
}
