/*
 * Picks an int between min and max with a SeekBar in an AlertDialog. A SeekBar counts from 0, so
 * the range is shifted by min: progress holds val - min, and the label and the result add min
 * back. The dialog listens to its own seek bar to refresh the label while it moves. OK reports the
 * chosen number to the listener set with setOnNumberChangedListener, and Cancel reports nothing.
 */
package com.selvato.numberpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class NumberPickerDialog implements SeekBar.OnSeekBarChangeListener
{
    TextView mTxtValue = null;
    /**
     * Offset added to seek bar progress, so onProgressChanged can show the real value.
     */
    private int mMin = 0;
	private AlertDialog	mNumberDlg = null; 
	private OnNumberChangedListener mListener = null;

    public NumberPickerDialog( Context context, int commentId, int val, int min, int max )
    {
        LayoutInflater factory = LayoutInflater.from( context );
        final View vNumberDlg = factory.inflate(R.layout.number_dialog, null);
        
        TextView txtComment = (TextView) vNumberDlg.findViewById(R.id.txtComment_number_dialog);
        final TextView txtValue = (TextView) vNumberDlg.findViewById(R.id.txtValue_number_dialog);
        final SeekBar sbValue = (SeekBar) vNumberDlg.findViewById(R.id.sbValue_number_dialog);
        sbValue.setOnSeekBarChangeListener(this);
        
        mTxtValue = txtValue;
        mMin = min;
        
        // A comment id of 0 means no comment, so the text view is removed from the layout.
        if( commentId == 0 )
        {
        	txtComment.setVisibility(View.GONE);
        }
        else
        {
            txtComment.setText(commentId);
        }
        // For min 5, max 20 and val 12, the bar gets max 15 and progress 7, and the label reads
        // "12".
        sbValue.setMax(max-min);
        sbValue.setProgress(val-min);
        txtValue.setText(String.valueOf(val));

        mNumberDlg = new AlertDialog.Builder(context)
        .setTitle(R.string.number_picker)
        .setView(vNumberDlg)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
        		// mListener is read at click time, so a listener set after show() still gets the
        		// result.
        		if( mListener != null )
        		{
        			// Undoes the shift: progress 7 with min 5 gives 12.
        			int number = sbValue.getProgress() + min;
        			mListener.onNumberChanged( number );
        		}
            }
        })
        .setNegativeButton(R.string.cancel, null)
        .create();
    }
    
    public void setOnNumberChangedListener(OnNumberChangedListener listener)
    {
    	mListener = listener;
    }
    
    public void show()
    {
    	mNumberDlg.show();
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) 
	{
		// Same shift as the OK handler, so the label always matches the number OK would report.
		mTxtValue.setText( String.valueOf(mMin + progress));		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public interface OnNumberChangedListener 
	{
	    void onNumberChanged( int number ); 
	}  	
}
