/*
 * A preference that opens NumberPickerDialog when clicked, seeded with the stored value and the
 * range from its XML attributes. It stores the chosen number if the change listener accepts it.
 * init reads comment, maxValue and minValue with no namespace and defaultValue from the android
 * namespace. With no attributes, every number is 0 and no comment is shown.
 */
package com.selvato.numberpicker;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class NumberPickerPreference extends Preference implements
		Preference.OnPreferenceClickListener, NumberPickerDialog.OnNumberChangedListener
{
	private int				mCommentId = 0;
	private int				mDef = 0;
	private int				mVal = 0;
	private int				mMax = 0;
	private int				mMin = 0;

	private static final String androidns = "http://schemas.android.com/apk/res/android";

	public NumberPickerPreference( Context context )
	{
		super( context );
		init( context, null );
	}

	public NumberPickerPreference( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		init( context, attrs );
	}

	public NumberPickerPreference( Context context, AttributeSet attrs,
			int defStyle )
	{
		super( context, attrs, defStyle );
		init( context, attrs );
	}
	
	
	private void init( Context context, AttributeSet attrs )
	{
		setOnPreferenceClickListener(this);
		if( attrs != null )
		{
			mCommentId = attrs.getAttributeResourceValue(null, "comment", 0);        	
			mMax = attrs.getAttributeIntValue(null, "maxValue", 0);
			mMin = attrs.getAttributeIntValue(null, "minValue", 0);
			// When no defaultValue is given, the default falls back to minValue.
			mDef = attrs.getAttributeIntValue(androidns, "defaultValue", mMin);
			mVal = mDef;
		}
	}
	
	/**
	 * A persistent preference reads its stored int, using mDef if nothing is stored. A
	 * ClassCastException, thrown when the stored value is not an int, also yields mDef. A
	 * non-persistent preference returns the value mVal already holds.
	 */
	public int getValue()
	{
		try
		{
			if (isPersistent())
			{
				mVal = getPersistedInt( mDef );
			}
		}
		catch (ClassCastException e)
		{
			mVal = mDef; 
		}
		return mVal;
	}
	

	@Override
	public boolean onPreferenceClick( Preference preference )
	{
		// The dialog opens at the current value with the XML range; a value outside min..max is
		// passed through as given.
		NumberPickerDialog numberDlg = new NumberPickerDialog( getContext(), 
				mCommentId, getValue(), mMin, mMax );
		numberDlg.setOnNumberChangedListener(this);
		numberDlg.show();
		return false;
	}


	@Override
	public void onNumberChanged(int number) 
	{
		// Starts as accepted, so the value is still stored when the listener call throws.
		boolean accepted = true;
		try
		{
			//PreferenceChangeListener が無いと例外が発生する
			accepted = getOnPreferenceChangeListener().onPreferenceChange(this, number);
		}catch( NullPointerException e)
		{
			// Without a listener the value is accepted and only the notification is skipped.
			e.printStackTrace();
		}
		// Persisted only when the change listener accepts the value.
		if (accepted && isPersistent())
		{
			// The stored number is what getValue returns the next time the dialog opens.
			persistInt( number );
		}
	}  	
}
