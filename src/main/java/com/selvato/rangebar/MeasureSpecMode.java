/*
 * Wraps Android's three MeasureSpec mode constants as enum values. getMode extracts the mode bits
 * from a packed measure spec and finds the matching constant by linear search.
 */
package com.selvato.rangebar;

import android.view.View;

public enum MeasureSpecMode
{

    AT_MOST(View.MeasureSpec.AT_MOST), EXACTLY(View.MeasureSpec.EXACTLY), UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);

    private final int mModeValue;

    private MeasureSpecMode(final int modeValue)
    {
        mModeValue = modeValue;
    }

    public int getModeValue()
    {
        return mModeValue;
    }

    /**
     * Get the MeasureSpecMode from the given MeasureSpec int representation
     * 
     * @param measureSpec The MeasureSpec
     * @return MeasureSpecMode
     */
    public static MeasureSpecMode getMode(final int measureSpec)
    {
        int modeValue = View.MeasureSpec.getMode(measureSpec);
        for ( final MeasureSpecMode measureMode : MeasureSpecMode.values() )
        {
            if ( measureMode.getModeValue() == modeValue ) return measureMode;
        }
        // Reached only when the extracted mode matches none of the three constants.
        return null;
    }

}
