/*
 * Builds a dialog from an inflated layout that shows an app icon, title, version, comment, a rate
 * button and an optional second button. Each optional view starts hidden, and each setter fills
 * one view and makes it visible. Clicks on both buttons come to onClick, which opens the matching
 * stored URL with an ACTION_VIEW intent through the saved context. The URLs are read only at click
 * time, so setStoreUrl and setHideAdOpt may be called before or after show().
 */
package com.selvato.infodialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class InfoDialog implements View.OnClickListener
{
	AlertDialog	mRateDlg = null;
	
	private int 		mAppIconId;
	private int 		mAppTitleId;
	private String 		mAppVersion;
	private int 		mCommentId;
	private String 		mStoreUrl;
	private String 		mOptStoreUrl;
	private Context	mContext;
	
	   ImageView	mimgIcon;
	   TextView		mtxtAppTitle;
	   TextView		mtxtVersion;
	   TextView		mtxtComment;
	   Button		mbtnHideAds;
	
	public InfoDialog( Context context )
	{
		LayoutInflater factory = LayoutInflater.from( context );
		final View layout = factory.inflate(R.layout.dialog_rate, null);
		mContext = context;
		
	    mimgIcon = (ImageView) layout.findViewById(R.id.imgIcon_ratedlg);
	    mtxtAppTitle = (TextView) layout.findViewById(R.id.txtAppTitle_ratedlg);
	    mtxtVersion = (TextView) layout.findViewById(R.id.txtVersion_ratedlg);
	    mtxtComment = (TextView) layout.findViewById(R.id.txtComment_ratedlg);
	    Button btnRate = (Button) layout.findViewById(R.id.btnRate_ratedlg);
	    mbtnHideAds = (Button) layout.findViewById(R.id.btnRemoveAds_ratedlg);
	    // These views stay hidden until their setter runs; the rate button is never hidden here,
	    // so it is always shown.
	    mimgIcon.setVisibility(View.GONE);
		mtxtAppTitle.setVisibility(View.GONE);
		mtxtVersion.setVisibility(View.GONE);
		mtxtComment.setVisibility(View.GONE);
		mbtnHideAds.setVisibility(View.GONE);
		
		// One listener serves both buttons; onClick tells them apart by view id.
		btnRate.setOnClickListener(this);
		mbtnHideAds.setOnClickListener(this);
		
	    mRateDlg = new AlertDialog.Builder(context)
	    .setView(layout)
	    .setPositiveButton(R.string.close_btn_ratedlg, new DialogInterface.OnClickListener() {
	        // The body is empty because an AlertDialog button dismisses the dialog on its own, so
	        // Close only closes it.
	        public void onClick(DialogInterface dialog, int whichButton) {
        }
        }
	    ).create();
	    // This runs after create() but before show(), so the title area is dropped before the
	    // dialog content is built.
	    mRateDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	  

	@Override
	public void onClick(View v) 
	{
		if( v.getId() == R.id.btnRate_ratedlg )
		{
			// The URL is parsed when the button is tapped, so the value from the latest
			// setStoreUrl call is the one that opens.
			Uri uri = Uri.parse( mStoreUrl );
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
		}
		else if( v.getId() == R.id.btnRemoveAds_ratedlg )
		{
			Uri uri = Uri.parse( mOptStoreUrl );
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
		}
	}
	
	public void setAppIconId( int appIconId )
	{
		mAppIconId = appIconId;
		mimgIcon.setImageResource(mAppIconId);
		mimgIcon.setVisibility(View.VISIBLE);
	}
	
	public void setAppTitleId( int appTitleId )
	{
		mAppTitleId = appTitleId;
		mtxtAppTitle.setText(mAppTitleId);
		mtxtAppTitle.setVisibility(View.VISIBLE);
	}
	
	public void setAppVersion( String strAppVersion )
	{
		mAppVersion = strAppVersion;
		// The version is prefixed with no space, so "1.2" is shown as "Ver:1.2".
		mtxtVersion.setText("Ver:" + mAppVersion);
		mtxtVersion.setVisibility(View.VISIBLE);
	}
	
	public void setCommentId( int commentId )
	{
		mCommentId = commentId;
		mtxtComment.setText(mCommentId);
		mtxtComment.setVisibility(View.VISIBLE);
	}
	
	
	public void setStoreUrl( String strStoreUrl )
	{
		mStoreUrl = strStoreUrl;
	}
	
	public void setHideAdOpt( String strOptStoreUrl, boolean enabled )
	{
		// The button is shown whatever enabled is; when enabled is false it is visible but gets no
		// clicks, so this URL is never opened.
		mOptStoreUrl = strOptStoreUrl;
		mbtnHideAds.setVisibility(View.VISIBLE);
		mbtnHideAds.setEnabled(enabled);
	}
	
	public void show()
	{
		mRateDlg.show();
	}
}
