package com.whh.view;

import android.widget.SectionIndexer;

/**
 * Maps index letters to list positions for a list sorted by section: counts[i] rows belong to
 * sections[i], and they follow each other in section order.
 */
public class MySectionIndexer implements SectionIndexer {

    private final String[] mSections;
    private final int[] mCounts;
    /** Position of the first row of each section. */
    private final int[] mPositions;
    private final int mCount;

    public MySectionIndexer(String[] sections, int[] counts) {
        mSections = sections;
        mCounts = counts;
        mPositions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            mPositions[i] = position;
            position += counts[i];
        }
        mCount = position;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    /**
     * The first row of the section, or -1 when the section has no rows or does not exist.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= mCounts.length || mCounts[section] == 0) {
            return -1;
        }
        return mPositions[section];
    }

    /**
     * The section the row belongs to, or -1 for a position outside the list.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mCount) {
            return -1;
        }
        for (int i = 0; i < mCounts.length; i++) {
            if (position < mPositions[i] + mCounts[i]) {
                return i;
            }
        }
        return -1;
    }
}
