/*
 * Shared constants, static state and photo-storage helpers for the app. Paths live under external
 * storage, and thumbnails and photos go into per-group subfolders. savePic derives a square
 * thumbnail and a size-bounded photo from one bitmap, then hands both to outThumbPhoto.
 * outThumbPhoto records a Photos row and writes both JPEGs inside one database transaction. The
 * lookups come in pairs: a Context form opens and closes its own database, and a SQLiteDatabase
 * form reuses one the caller already has open.
 */
package com.selvato.everydayphotos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import com.selvato.utils.CommonFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MdlCmn {
	// -- Define --
	// Path
	public static final String PATH_BASE = Environment.getExternalStorageDirectory().getPath()+"/EverydayPhotos";
	/**
	 * Thumbnails and photos are stored under this dot-prefixed folder, each in a subfolder named
	 * after the group id (see outThumbPhoto).
	 */
	public static final String PATH_SYSTEM = MdlCmn.PATH_BASE+"/.system";
	public static final String PATH_THUMBS = MdlCmn.PATH_SYSTEM+"/"+"Thumbs";
	public static final String PATH_PHOTOS = MdlCmn.PATH_SYSTEM+"/"+"Photos";
	public static final String PATH_MOVIE = MdlCmn.PATH_BASE+"/Movie";
	
	// Intent
	public static final String INTENT_KEY_PHOTOID = "intent_key_photoid";
	public static final String INTENT_KEY_GROUPID = "intent_key_groupid";

	// Define
	public static final int ID_CHK_BOX = -1;
	public static final int ID_IMG_ALARM = -2;
	public static final int SORT_DATE_ASC = 0;
	public static final int SORT_DATE_DESC = 1;
	
	/**
	 * SIZE_THUMB is the target for the shorter side and SIZE_PHOTO the limit for the longer side;
	 * being floats, the divisions in savePic give fractional scales.
	 */
	public static final float SIZE_THUMB = 200;
	public static final float SIZE_PHOTO = 1280;
	
	public static final int JPEG_QUALITY_THUMB = 70;
	public static final int JPEG_QUALITY_PHOTO = 90;
	
	// Movie
	public static final int DEF_PADDING_TOP = 50;
	public static final int DEF_PADDING_BOTTOM = 50;
	public static final int DEF_PADDING_LEFT = 80;
	public static final int DEF_PADDING_RIGHT = 100;
	public static final int GUIDE_TYPE_NON = 0;
	public static final int GUIDE_TYPE_CIRCLE = 1;

	// Option
	public static final String OPT_KEY_ADFREE = "KeyAdFreeOption";
	public static final String OPT_PKG_ADFREE = "com.selvato.everydayphotos.adfree";
	
	// Store URL
	public static final String URL_STORE = "market://details?id=com.selvato.everydayphotos";
	public static final String URL_OPT_STORE = "market://details?id=com.selvato.everydayphotos.adfree";
	public static final String URL_AD = "http://photoapps.example/Ads/EverydayPhotos.html";
	public static final String URL_UPD_CHECK = "http://photoapps.example/CheckVersion/EverydayPhotos.txt";

	// -- Global Variables --
	public static boolean optAdfreeFlg = false;	

	/**
	 * These are static, so every caller in the process reads and changes the same flag and lists.
	 */
	public static boolean blnEditMode = false;
	public static ArrayList<Long> selectedGrpIds = new ArrayList<Long>(); 
	public static ArrayList<ClsPhotoItem> selectedPhotos = new ArrayList<ClsPhotoItem>(); 

	// -- Methods --
	public static String getGroupName(Context context, long groupId){
		// Stays empty when no group matches or the lookup throws.
		String strRet = "";
		ClsDBOpenHelper dbHlp = new ClsDBOpenHelper(context);
		SQLiteDatabase db = null;
		
		try {
			db = dbHlp.getReadableDatabase();
			strRet = getGroupName(db, groupId);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Closed only after the inner call has closed its cursor.
		if ( db != null ) db.close();

		return strRet;
	}
	
	public static String getGroupName(SQLiteDatabase db, long groupId){
		String strRet = "";
		Cursor cursor = null;
		
		try {
			String[] col = {"groupName"};
			String where = "id = ?";
			String[] args = {String.valueOf(groupId)};
			
			cursor = db.query("Groups", col, where, args, null, null, null);
			
			// With no matching row moveToFirst is false and the empty string is returned.
			if ( cursor.moveToFirst() ){
				strRet = cursor.getString(cursor.getColumnIndex("groupName"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if ( cursor != null ) cursor.close();

		return strRet;
	}
	
	public static boolean savePic(Context context, long groupId, Calendar time, Bitmap bmp, float degrees){
		
		boolean ret;
		
		// A recycled bitmap has no pixels to read, so nothing is saved and false is returned.
		if ( bmp.isRecycled() ){

			ret = false;

		} else {

			int width, height, min;
			float scaleThumb, scalePhoto;
			Matrix mtrThumb = new Matrix();
			Matrix mtrPhoto = new Matrix();
			
			// Example: a 3000x4000 portrait gives scaleThumb 200/3000 ≈ 0.067 (short side to 200)
			// and scalePhoto 1280/4000 = 0.32 (photo becomes 960x1280).
			if (bmp.getWidth() < bmp.getHeight()){
				scaleThumb = SIZE_THUMB / bmp.getWidth();
				scalePhoto = SIZE_PHOTO / bmp.getHeight();
			} else {
				scaleThumb = SIZE_THUMB / bmp.getHeight();
				scalePhoto = SIZE_PHOTO / bmp.getWidth();
			}
			// Scaling just less
			if (scaleThumb < 1.0f) mtrThumb.postScale(scaleThumb, scaleThumb);
			if (scalePhoto < 1.0f) mtrPhoto.postScale(scalePhoto, scalePhoto);
			
			// Rotating
			mtrThumb.postRotate(degrees);
			mtrPhoto.postRotate(degrees);

			// Cropping
			width = bmp.getWidth();
			height = bmp.getHeight();
			min = Math.min(width, height);
			// Crops the centred square of the source before scaling and rotating: a 4000x3000
			// source gives min 3000 and offsets (500, 0). The photo keeps the whole frame.
			Bitmap bmpThumb = Bitmap.createBitmap(bmp, (width-min)/2, (height-min)/2, min, min, mtrThumb, false);
			Bitmap bmpPhoto = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtrPhoto, false);

			ret = outThumbPhoto(context, groupId, time, bmpThumb, bmpPhoto);

			// createBitmap may return the source itself when nothing changes, so only new bitmaps
			// are recycled and the caller's bmp stays usable.
			if (!bmpThumb.equals(bmp)){
				bmpThumb.recycle();
			}
			if (!bmpPhoto.equals(bmp)){
				bmpPhoto.recycle();
			}
		}
		
		return ret;
	}
	
	public static boolean outThumbPhoto(Context context, long groupId, Calendar time, Bitmap bmpThumb, Bitmap bmpPhoto){
		boolean blnRet = true;
		ClsDBOpenHelper dbHlp = new ClsDBOpenHelper(context);
		SQLiteDatabase db = null;
		// This date string is the exact key that isRegistered matches on, to the second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPANESE);
        String date = sdf.format(time.getTime());
        // The file name comes from the same instant to the second, so it is unique per second
        // within a group folder.
        sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPANESE);
        String fndate = sdf.format(time.getTime());
        int year = time.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based; adding 1 stores 1 to 12.
        int month = time.get(Calendar.MONTH) + 1;
        int day = time.get(Calendar.DATE);
        String fileName = fndate+".jpg";
        
        try {
        	db = dbHlp.getWritableDatabase();
        	// The row is committed only if both files are written; an exception before
        	// setTransactionSuccessful rolls the insert back.
        	db.beginTransaction();
            try {
            	// insert a record
        		ContentValues values = new ContentValues();
        		values.put("groupId", groupId);
        		values.put("date", date);
        		values.put("year", year);
        		values.put("month", month);
        		values.put("day", day);
        		values.put("fileName", fileName);
        		db.insert("Photos", null, values);
        		
        		// save image
				String thumbPath = MdlCmn.PATH_THUMBS + "/" + groupId + "/" + fileName;
				String photoPath = MdlCmn.PATH_PHOTOS + "/" + groupId + "/" + fileName;
				File f;
				OutputStream outStream;

				// Thumbnail
				f = new File(thumbPath);
				// Creates the group folder on the first save into that group.
				f.getParentFile().mkdirs();
				outStream = new FileOutputStream(f);
				bmpThumb.compress(Bitmap.CompressFormat.JPEG, MdlCmn.JPEG_QUALITY_THUMB, outStream);
 		        outStream.close();

				// Photo
				f = new File(photoPath);
				f.getParentFile().mkdirs();
				outStream = new FileOutputStream(f);
				bmpPhoto.compress(Bitmap.CompressFormat.JPEG, MdlCmn.JPEG_QUALITY_PHOTO, outStream);
 		        outStream.close();

            	// Reached only after both JPEGs have been written and their streams closed.
            	db.setTransactionSuccessful();
            } catch (Exception e){
            	e.printStackTrace();
            	blnRet = false;
            } finally {
            	// endTransaction commits if marked successful, otherwise rolls back.
            	db.endTransaction();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	blnRet = false;
        }

		// db stays null when getWritableDatabase itself threw.
		if ( db != null ) db.close();
		
		return blnRet;
	}
	
	public static boolean isRegistered(Context context, long groupId, Calendar time){
		boolean blnRet = false;
		ClsDBOpenHelper dbHlp = new ClsDBOpenHelper(context);
		SQLiteDatabase db = null;
		
		try {
        	db = dbHlp.getWritableDatabase();
        	blnRet = isRegistered(db, groupId, time);
		} catch (Exception e) {
        	e.printStackTrace();
        }

		if ( db != null ) db.close();
		
		return blnRet;
	}
	
	public static boolean isRegistered(SQLiteDatabase db, long groupId, Calendar time){
		boolean blnRet = false;
		Cursor cursor = null;
		
		try {
			// Uses the same pattern as outThumbPhoto so the stored date strings compare equal.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPANESE);
	        String date = sdf.format(time.getTime());

			String[] col = {"id"};
			String where = "groupId = ? AND date = ?";
			String[] args = {String.valueOf(groupId), date};
			
			cursor = db.query("Photos", col, where, args, null, null, null);
			
			// Any matching row means a photo already exists for this group at this second.
			if ( cursor.getCount() > 0 ) blnRet = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if ( cursor != null ) cursor.close();
		
		return blnRet;
	}
	
	// Delete files and folders from the specified path. 
	public static boolean deleteFile(File dirOrFile) {
	    // Children are deleted depth-first because a directory can only be deleted once it is
	    // empty; the first failure stops the walk and returns false.
	    if (dirOrFile.isDirectory()) {
	        String[] children = dirOrFile.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteFile(new File(dirOrFile, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    return dirOrFile.delete();
	}
	
	public static void checkOptions(Context context){
		// Refreshes the shared flag; code that reads optAdfreeFlg sees false until this has run.
		optAdfreeFlg = CommonFunction.isOptionInstalled(context, OPT_PKG_ADFREE, OPT_KEY_ADFREE);
	}
}
