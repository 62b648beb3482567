/*
 * Displays the photos of one group one at a time, read from the Photos table in date order. The
 * user steps through them with buttons, horizontal swipes on the image, or a slide show that
 * advances every SLIDE_INTERVAL milliseconds. onCreate loads mPhotos and picks curIdx before the
 * first setPhoto call, and every later move goes through showPrevPhoto or showNextPhoto, which
 * clamp curIdx to the list bounds and stop the slide show at either end. The slide show is a chain
 * of delayed Handler messages tracked by mMsgSet, which regSlideMsg and removeSlideMsg keep in
 * step with the button states. A menu item opens a range dialog and hands the chosen photos to
 * ClsMovieEncoder.
 */
package com.selvato.everydayphotos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvato.adview.AdView;
import com.selvato.rangebar.RangeBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ActPhotos extends Activity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Identifies the slide-show message in mHandler; regSlideMsg, removeSlideMsg and handleMessage
	 * all match on it.
	 */
	final  private int MSG_SLIDE_IMAGE = 1;
	/**
	 * Delay in milliseconds between slides, used both when the show starts and each time the
	 * handler re-posts.
	 */
	final  private int SLIDE_INTERVAL  = 200;

	/**
	 * Raw screen X recorded at ACTION_DOWN; each ACTION_MOVE measures the swipe from this point.
	 */
	private float mFirstTouchX;
	/**
	 * Swipe threshold, given in dp and scaled to pixels by the display density in onCreate; the
	 * int result is truncated, so density 1.5 gives 60 px and 1.33 gives 53 px.
	 */
	private int mDragDistance = 40;

	/**
	 * True while a slide message is pending; it also makes onTouch ignore swipes so manual moves
	 * cannot race the show.
	 */
	private boolean mMsgSet = false;
	/**
	 * Set once a swipe has moved one photo and cleared on ACTION_UP, so a single long drag changes
	 * the photo only once.
	 */
	private boolean mIsDragging = false;

	/**
	 * Filled once by getPhotoItems in query order; list positions are the page numbers minus one.
	 */
	private ArrayList<ClsPhotoItem> mPhotos = new ArrayList<ClsPhotoItem>();

	/**
	 * Index of the shown photo in mPhotos; stays 0 unless a loaded row matches the requested photo
	 * id.
	 */
	private int curIdx = 0;

	/************************************************************************************
	 * onCreate()
	 ************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//--------------------------------------------------//
		// setup layout
		//--------------------------------------------------//
		setContentView(R.layout.photos);

		//--------------------------------------------------//
		// show advertisement
		//--------------------------------------------------//
		MdlCmn.checkOptions(this);
		AdView adview = (AdView)findViewById(R.id.adview_photos);
		// When the ad-free flag is set the view is only hidden and no ad is loaded; onDestroy
		// checks the same flag before destroying it.
		if (MdlCmn.optAdfreeFlg) {
			adview.setVisibility(View.GONE);
		}
		else {
			adview.setAdUrl("http://adserver.example/Ads/EverydayPhotos.html");
			adview.loadAd();
		}

		//--------------------------------------------------//
		// read parameters
		//--------------------------------------------------//
		Intent intent = getIntent();
		// Both extras default to -1 when missing; with a photo id that matches no row, curIdx
		// keeps its initial 0.
		long rcvPhotoId = intent.getLongExtra("intent_key_photoid", -1);
		long rcvGrpId   = intent.getLongExtra("intent_key_groupid", -1);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Any value other than MdlCmn.SORT_DATE_ASC yields descending date order in getPhotoItems.
		int sortType = prefs.getInt(ActPref.KEY_SORTTYPE, MdlCmn.SORT_DATE_DESC);
		getPhotoItems(rcvPhotoId, rcvGrpId, sortType);
		// Must follow getPhotoItems, since setPhoto reads mPhotos at curIdx.
		setPhoto(curIdx);

		//--------------------------------------------------//
		// misc. settings
		//--------------------------------------------------//
		mDragDistance *= getResources().getDisplayMetrics().density;

		//--------------------------------------------------//
		// register event handlers
		//--------------------------------------------------//
		ImageView imgPhoto     = (ImageView)findViewById(R.id.imgPhoto);
		ImageButton btnPrevPhoto  = (ImageButton)findViewById(R.id.btnPrev);
		ImageButton btnNextPhoto  = (ImageButton)findViewById(R.id.btnNext);
		ImageButton btnSlideShow  = (ImageButton)findViewById(R.id.btnSlideShow);

		// Swipes are handled on the image itself, while the three buttons share onClick.
		imgPhoto.setOnTouchListener(this);
		btnPrevPhoto.setOnClickListener(this);
		btnNextPhoto.setOnClickListener(this);
		btnSlideShow.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels any pending slide so the show does not keep advancing while paused; this also
		// re-enables the buttons and clears mMsgSet.
		removeSlideMsg();
	}

	@Override
	protected void onDestroy() {
		// Mirrors onCreate, so only an ad view that was loaded is destroyed.
		if (!MdlCmn.optAdfreeFlg) {
			AdView adview = (AdView)findViewById(R.id.adview_photos);
			adview.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_photo, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		//--------------------------------------------------
		case R.id.mnuShareMovie:
			// A movie needs at least two photos, so a single-photo group gets a toast instead of
			// the dialog.
			if (mPhotos.size() > 1) {
				showCreateMovieDlg();
			}
			else {
				Toast.makeText(this, R.string.take_more_pictures, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return true;
	}

	/************************************************************************************
	 * onClick
	 ************************************************************************************/
	@Override
	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		switch (v.getId()) {
		//--------------------------------------------------
		case R.id.btnPrev:
			showPrevPhoto();
			break;
		//--------------------------------------------------
		case R.id.btnNext:
			showNextPhoto();
			break;
		//--------------------------------------------------
		case R.id.btnSlideShow:
			// The button toggles the show: when none is running it starts one unless the last
			// photo is already shown, and when one is running it stops it.
			if (!mMsgSet) {
				if (curIdx != mPhotos.size()-1) {
					regSlideMsg();
				}
			}
			else {
				removeSlideMsg();
			}
			break;
		}
	}

	/************************************************************************************
	 * onTouch
	 ************************************************************************************/
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int)event.getRawX();

		switch (event.getAction()) {
		// when the finger is pressed:
		//--------------------------------------------------
		case MotionEvent.ACTION_DOWN:
			mFirstTouchX = event.getRawX();
			// Consuming ACTION_DOWN keeps the MOVE and UP events of this gesture coming to this
			// listener.
			return true;

		// when the finger is moved:
		//--------------------------------------------------
		case MotionEvent.ACTION_MOVE:
			//--------------------------------------------------
			// check drag or not
			//--------------------------------------------------
			if (!mIsDragging && !mMsgSet) {
				//--------------------------------------------------
				// get prev.
				//--------------------------------------------------
				if (x - mFirstTouchX > mDragDistance) {
					// Finger moved right past the threshold: with mDragDistance 80, a touch at 300
					// moved to 390 gives 90 > 80 and steps back one photo.
					mIsDragging = true;
					showPrevPhoto();
					break;
				}
				//--------------------------------------------------
				// get next
				//--------------------------------------------------
				else if (mFirstTouchX - x > mDragDistance) {
					// Finger moved left past the threshold, which steps forward one photo.
					mIsDragging = true;
					showNextPhoto();
					break;
				}
			}
			break;

		// when the finger is released:
		//--------------------------------------------------
		case MotionEvent.ACTION_UP:
			// Ends the gesture so the next touch can swipe again.
			mIsDragging = false;
		}
		// MOVE and UP are not consumed, so the view still gets its own handling of them.
		return false;
	}

	/************************************************************************************
	 * getPhotoItems
	 ************************************************************************************/
	private void getPhotoItems(long photoId, long grpId, int sortType) {
		//--------------------------------------------------//
		// prepare DB
		//--------------------------------------------------//
		ClsDBOpenHelper      dbHelper = new ClsDBOpenHelper(this);
		// Reads every photo row of the group into mPhotos and writes the row count to the
		// total-pages label; it is only called from onCreate, so mPhotos starts empty.
		SQLiteDatabase       db = null;
		Cursor               cursor = null;

		try {
			db = dbHelper.getReadableDatabase();
			//--------------------------------------------------//
			// get photo id and file name
			//--------------------------------------------------//
			String strSql  = "SELECT id, groupId, fileName "
					       + "FROM Photos "
					       + "WHERE groupId=" + grpId;
			// Only SORT_DATE_ASC sorts ascending; any other value falls through to descending.
			if (sortType == MdlCmn.SORT_DATE_ASC) {
				strSql += " ORDER BY date ASC";
			}
			else {
				strSql += " ORDER BY date DESC";
			}
			cursor  = db.rawQuery(strSql, null);

			TextView txtTotalPages = (TextView)findViewById(R.id.txtTotalPages);
			// The total-pages label shows the row count even if reading the rows later fails.
			txtTotalPages.setText(String.valueOf(cursor.getCount()));

			//--------------------------------------------------//
			// read data from DB
			//--------------------------------------------------//
			if (cursor.moveToFirst()) {
				do {
					ClsPhotoItem photo = new ClsPhotoItem();
					photo.id       = cursor.getLong(cursor.getColumnIndex(ClsDBOpenHelper.ID));
					photo.groupId  = cursor.getLong(cursor.getColumnIndex(ClsDBOpenHelper.GROUPID));
					photo.fileName = cursor.getString(cursor.getColumnIndex(ClsDBOpenHelper.FILENAME));
					mPhotos.add(photo);

					if(photoId == photo.id) {
						// Because each row is appended in cursor order to an empty list, the
						// cursor position is the photo's index in mPhotos.
						curIdx = cursor.getPosition();
					}
				} while (cursor.moveToNext());
			}
		}
		catch (Exception e) {
			// Errors are printed and swallowed; mPhotos keeps any rows read so far and the cleanup
			// below still runs.
			e.printStackTrace();
		}
		//--------------------------------------------------//
		// free allocated resources
		//--------------------------------------------------//
		if (cursor != null) {
			// Reached after success and after a caught exception alike, so the cursor and database
			// are released either way.
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
	}

	/************************************************************************************
	 * showPrevPhoto
	 ************************************************************************************/
	private void showPrevPhoto() {
		// Example: at curIdx 0 the decrement gives -1, which is clamped back to 0; no redraw
		// happens and any running show stops.
		curIdx--;
		if (curIdx<0) {
			curIdx = 0;
			removeSlideMsg();
		}
		else {
			setPhoto(curIdx);
		}
	}

	/************************************************************************************
	 * showNextPhoto
	 ************************************************************************************/
	private void showNextPhoto() {
		// Example with five photos: from index 4 the increment gives 5, above the last index 4, so
		// curIdx returns to 4 and the show stops; this is how a slide show ends on the last photo.
		curIdx++;
		if (curIdx>mPhotos.size()-1) {
			curIdx = mPhotos.size()-1;
			removeSlideMsg();
		}
		else {
			setPhoto(curIdx);
		}
	}

	/************************************************************************************
	 * setPhoto
	 ************************************************************************************/
	private void setPhoto(int idx) {
		TextView txtPage  = (TextView)findViewById(R.id.txtPage);
		ImageView imgPhoto = (ImageView)findViewById(R.id.imgPhoto);
		ClsPhotoItem item = mPhotos.get(idx);
		// Photo files live under PATH_PHOTOS in a folder named after the group id, e.g. group 3
		// and file a.jpg give PATH_PHOTOS/3/a.jpg.
		String photoPath = MdlCmn.PATH_PHOTOS + "/" + item.groupId + "/" + item.fileName;
		Bitmap bmp = BitmapFactory.decodeFile(photoPath);
		imgPhoto.setImageBitmap(bmp);
		// The page label is 1-based, so index 0 shows as page 1.
		txtPage.setText(String.valueOf(idx+1));
	}

	/************************************************************************************
	 * regSlideMsg
	 ************************************************************************************/
	private void regSlideMsg()
	{
		// Clearing first leaves at most one pending slide message, so repeated starts cannot build
		// parallel chains.
		mHandler.removeMessages(MSG_SLIDE_IMAGE);
		Message repeated_msg = mHandler.obtainMessage(MSG_SLIDE_IMAGE);
		mHandler.sendMessageDelayed(repeated_msg, SLIDE_INTERVAL);
		// Prev and next are disabled while the show runs and the slide-show button shows the stop
		// icon.
		setButtonsStatus(false);
		mMsgSet = true;
	}

	/************************************************************************************
	 * removeSlideMsg
	 ************************************************************************************/
	private void removeSlideMsg()
	{
		// Also called from the clamping paths when no show is running; there it just restores the
		// idle button state.
		mHandler.removeMessages(MSG_SLIDE_IMAGE);
		setButtonsStatus(true);
		mMsgSet = false;
	}

	/************************************************************************************
	 * setButtonsStatus
	 ************************************************************************************/
	private void setButtonsStatus(boolean enabled)
	{
		ImageButton btnPrev	= (ImageButton)findViewById(R.id.btnPrev);
		ImageButton btnNext	= (ImageButton)findViewById(R.id.btnNext);
		ImageButton btnSlideShow	= (ImageButton)findViewById(R.id.btnSlideShow);

		btnPrev.setEnabled(enabled);
		btnNext.setEnabled(enabled);
		if (!enabled) {
			// The slide-show button's icon shows what a press will do: stop while running, gallery
			// while idle.
			btnSlideShow.setImageResource(R.drawable.ic_menu_stop_white);
		}
		else {
			btnSlideShow.setImageResource(R.drawable.ic_menu_gallery_white);
		}
	}

	/************************************************************************************
	 * slide show handler
	 ************************************************************************************/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SLIDE_IMAGE:
				// showNextPhoto calls removeSlideMsg at the last photo, which clears mMsgSet;
				// checking the flag afterwards is what ends the chain.
				showNextPhoto();
				if (mMsgSet)
				{
					// The message targets this same handler, so each slide schedules the next.
					Message message = Message.obtain(this, MSG_SLIDE_IMAGE);
					sendMessageDelayed(message, SLIDE_INTERVAL);
				}
				break;
			}
		}
	};

	/************************************************************************************
	 * showCreateMovieDlg
	 ************************************************************************************/
	private void showCreateMovieDlg() {
		View vDlg = LayoutInflater.from(this).inflate(R.layout.dlg_create_movie, null);
		final RangeBar rbMovieRange = (RangeBar)vDlg.findViewById(R.id.rbMovieRange);
		final TextView txtStPage    = (TextView)vDlg.findViewById(R.id.txtMovieStartPage);
		final TextView txtEdPage    = (TextView)vDlg.findViewById(R.id.txtMovieEndPage);

		rbMovieRange.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			@Override
			public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
				// Thumb indexes are 0-based positions in mPhotos; the labels add one to show page
				// numbers.
				txtStPage.setText(String.valueOf(leftThumbIndex+1));
				txtEdPage.setText(String.valueOf(rightThumbIndex+1));
			}
		});
		// One tick per photo, so thumb indexes map straight onto mPhotos positions.
		rbMovieRange.setTickCount(mPhotos.size());

		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(R.string.create_movie)
		.setView(vDlg)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			// [OK]
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen left and right thumb indexes become the start and end positions
				// passed to createMovie.
				createMovie(mPhotos, rbMovieRange.getLeftIndex(), rbMovieRange.getRightIndex());
			}
		})
		.setNegativeButton(R.string.cancel, null)
		.show();
	}
	/************************************************************************************
	 * createMovie
	 ************************************************************************************/
	private boolean createMovie(ArrayList<ClsPhotoItem> photos, int stPos, int edPos) {
		long now = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		// The current time as a 14-digit yyyyMMddHHmmss string gives each movie its own file name,
		// unless two are started within the same second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPANESE);
		String fndate = sdf.format(calendar.getTime());

		File movieFile = new File(MdlCmn.PATH_MOVIE + "/movie_" + fndate + ".mp4");
		// Creates the movie folder on first use.
		if (!movieFile.getParentFile().exists()) {
			movieFile.getParentFile().mkdirs();
		}

		// ClsMovieEncoder receives the full list with the start and end positions; createMovie
		// returns true whatever the encoder then does.
		ClsMovieEncoder movieEnc = new ClsMovieEncoder(this, photos, stPos, edPos, movieFile.getPath());
		movieEnc.execute();

		return true;
	}
}
