/*
 * Shows the photo groups in a sortable grid and lets the user add, rename, delete, reorder and
 * schedule them, all backed by the Groups, Photos and Alarms tables. onCreate wires the grid and
 * buttons, then onResume reloads the grid from getGroupSql through setGroupItem. A long press
 * switches to edit mode, whose flag and selected ids live in MdlCmn and are shared with the
 * adapter, and starts a drag. Dropping an item renumbers every sortKey on a worker thread and then
 * shifts the keys between the two positions. Each database change reopens the database, works in
 * one transaction, closes it and reloads the grid.
 */
package com.selvato.everydayphotos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selvato.adview.AdView;
import com.selvato.infodialog.InfoDialog;
import com.selvato.sortableview.SimpleDragListener;
import com.selvato.sortableview.SortableGridView;
import com.selvato.updatechecker.UpdateChecker;
import com.selvato.utils.CommonFunction;

import java.io.File;
import java.util.ArrayList;

public class ActMain extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener,
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	//Constant
	private static Handler mHandler = new Handler();
	/**
	 * Used only when the user has not saved a column count in preferences.
	 */
	private final int NUM_COLUMNS_LAND = 5;   //Default Columns Number for Landscape
	private final int NUM_COLUMNS_PORT = 3;   //Default Columns Number for Portrait 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		//Check additional options
		MdlCmn.checkOptions(this);

		//Version UP
		verUp();

		//Open the photo list directly when a group id is passed
		long rcvGrpId = getIntent().getLongExtra("intent_key_groupid", -1);
		// A caller that passes a group id skips the group grid: the photo list opens directly and
		// this activity finishes.
		if (rcvGrpId != -1) {
			Intent intent = new Intent(this, ActPhotoList.class);
			intent.putExtra("intent_key_groupid", rcvGrpId);
			startActivity(intent);
			finish();
		}

		//Check Version UP
		if (rcvGrpId == -1 && CommonFunction.checkGooglePlay(this)) {
			checkVerUp();
		}

		//Set Adview
		AdView adview = (AdView)findViewById(R.id.adview);
		if (MdlCmn.optAdfreeFlg){
			adview.setVisibility(View.GONE);
		}else{
			adview.setAdUrl("http://appmaker.example/Ads/EverydayPhotos.html");
			adview.loadAd();
		}


		// When external storage is not mounted, no listeners, folders, column count or alarm are
		// set up; only a toast is shown.
		if(!Environment.getExternalStorageState().equalsIgnoreCase("mounted")){
			Toast.makeText(this, R.string.strage_cant_use , Toast.LENGTH_SHORT).show();
		} else {
			//Elements
			SortableGridView gvGroups = (SortableGridView)findViewById(R.id.gvGroups);
			ImageButton btnAddGrp = (ImageButton)findViewById(R.id.btnAddGroup);
			ImageButton btnDelGrp = (ImageButton)findViewById(R.id.btnDelGroup);


			//Shared Preference
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

			//Set Event
			gvGroups.setOnItemClickListener(this);
			gvGroups.setOnItemLongClickListener(this);
			btnAddGrp.setOnClickListener(this);
			btnDelGrp.setOnClickListener(this);
			// Lets column-count changes made in ActPref resize the grid while this activity
			// exists; onDestroy removes the listener.
			pref.registerOnSharedPreferenceChangeListener(this);

			//Init
			init();

			//Set Items
			setEditMode(false);
			setDragForSort();
			setColNum();

			//SetAlarm
			ClsPhotoAlarmManager almMan = new ClsPhotoAlarmManager(this);
			almMan.setNextAlarm();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setGroupItem();
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		// The ad view is destroyed only when it was loaded, which matches the check in onCreate.
		if(!MdlCmn.optAdfreeFlg){
			AdView adview = (AdView)findViewById(R.id.adview);
			adview.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// The info item is hidden under the same Google Play check that gates the update dialogs.
		if(!CommonFunction.checkGooglePlay(this)){
			menu.findItem(R.id.mnuInfo).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.mnuInfo:
			showInfoDlg(0);
			break;
		case R.id.mnuSettings:
			Intent it = new Intent(this, ActPref.class);
			startActivity(it);
			break;
		}
		return true;
	}

	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
    		String key) {
		// Only the two column-count keys matter here; changes to other keys are ignored.
		if (key.equals("key_colland") || key.equals("key_colport")) {
			setColNum();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        //Menu Event
        if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){
    		// Pressing Menu while editing leaves edit mode and still passes the key on, so the
    		// options menu opens as usual.
    		if (event.getAction() == KeyEvent.ACTION_DOWN) {
            	if(MdlCmn.blnEditMode){
            		setEditMode(false);
            	}
    		}
        //Return Event
        }else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
    		if (event.getAction() == KeyEvent.ACTION_DOWN) {
            	// Back while editing only leaves edit mode; the event is not passed to super, so
            	// the activity stays open.
            	if(MdlCmn.blnEditMode){
            		setEditMode(false);
            		return false;
            	}
    		}
        }

        return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnAddGroup:
			showAddGroupDlg();
			break;
		case R.id.btnDelGroup:
			// Delete needs at least one checked group; with none selected the user only gets a
			// hint.
			if (MdlCmn.selectedGrpIds.size() > 0) {
				showDelGroupDlg(MdlCmn.selectedGrpIds);
			} else {
				Toast.makeText(this, R.string.select_items , Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
        ClsGroupItem selectedItem = (ClsGroupItem) parent.getItemAtPosition(position);
    	if(MdlCmn.blnEditMode){
    		// In edit mode the adapter reports a tap on a group's check box with the id
    		// MdlCmn.ID_CHK_BOX, and v is then that CheckBox.
    		if (id == MdlCmn.ID_CHK_BOX) {   //Checkbox
    			// The check box has already changed state, so unchecked means the first matching
    			// id is removed and checked means the id is added.
    			if (((CheckBox)v).isChecked() == false) {
    				for (int i = 0; i < MdlCmn.selectedGrpIds.size(); i++) {
    					if (MdlCmn.selectedGrpIds.get(i) == selectedItem.id) {
    						MdlCmn.selectedGrpIds.remove(i);
    						break;
    					}
    				}
    			} else {
        			MdlCmn.selectedGrpIds.add(selectedItem.id);
    			}
    		} else {   //Edit Name
        		// A tap anywhere else on a group in edit mode opens the rename dialog.
        		showEditGroupNameDlg(selectedItem.id, selectedItem.name);
    		}
    	} else {
    		// Outside edit mode, a tap on the alarm icon opens the alarm dialog, which reloads the
    		// grid after saving so the alarm state shown is current.
    		if (id == MdlCmn.ID_IMG_ALARM) {   // Timer Set
    			ClsSetAlarmDlg setAlmDlg = new ClsSetAlarmDlg(this, selectedItem.id);
    			setAlmDlg.setOnSetAlarmListener(new ClsSetAlarmDlg.OnSetAlarmListener(){
        			public void onSetAlarm(){
        				//Reset Group List
        				setGroupItem();
        			}
    			});
    			setAlmDlg.show();
    		} else {
        		Intent intent = new Intent(this, ActPhotoList.class);
    			intent.putExtra("intent_key_groupid", selectedItem.id);
    			startActivity(intent);
    			finish();
    		}
    	}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The first long press enters edit mode, which clears the selection, and then selects the
		// pressed group. Later long presses only start a drag.
		if(!MdlCmn.blnEditMode){
			setEditMode(true);
			//add selected id
	        ClsGroupItem selectedItem = (ClsGroupItem) parent.getItemAtPosition(position);
			MdlCmn.selectedGrpIds.add(selectedItem.id);
		}

        Handler handler = parent.getHandler();
        // Posting with no delay runs startDrag after the current long-click handling has finished.
        handler.postDelayed(runDrag, 0);
		return true;
	}

    private Runnable runDrag = new Runnable(){
		public void run() {
			SortableGridView gv = (SortableGridView)findViewById(R.id.gvGroups);
			gv.startDrag();
		}
	};

    private void setDragForSort() {
		final SortableGridView gv = (SortableGridView)findViewById(R.id.gvGroups);

		SimpleDragListener dListener = new SimpleDragListener(){
			@Override
			public boolean onStopDrag(final int positionFrom, final int positionTo){
				//Check Parameters
				if(positionFrom < 0 || positionTo <0 || positionFrom == positionTo){
					return super.onStopDrag(positionFrom, positionTo);
				}

				//Call async function
				Thread thrd = new Thread(new Runnable(){
					public void run() {
						boolean ret;
						// Renumbers all groups 1..n in display order first, so grid positions and
						// sortKeys line up and the shift below is exact.
						ret = resetSortKey();
						if(ret){
							ClsDBOpenHelper dbHelper = new ClsDBOpenHelper(ActMain.this);
							SQLiteDatabase db = null;
							Cursor cursor = null;
							try{
								db = dbHelper.getWritableDatabase();

								//Set Start and Last and Add
								int min;
								int max;
								int step;
								// Moving forward pulls the items in between back by one (step -1);
								// moving backward pushes them on by one (step +1).
								if (positionFrom < positionTo) {
									min = positionFrom;
									max = positionTo;
									step = -1;
								} else {
									min = positionTo;
									max = positionFrom;
									step = 1;
								}

								//Prepare Parameters
								String where;
								String[] args = new String[1];
								where = "id = ?";
								
								db.beginTransaction();
								try{
									//Get Group by SQL
									String strSql = getGroupSql();
									cursor = db.rawQuery(strSql, null);

									//Save sequence number for the moving item
									cursor.moveToPosition(positionTo);
									int workKey = cursor.getInt(cursor.getColumnIndex("sortKey"));

									//Reset key number
									cursor.moveToPosition(min);
									// Walks positions min..max inclusive, which includes the moved
									// item itself; its key is overwritten again just below.
									while(cursor.getPosition() <= max){
										args[0] = String.valueOf(cursor.getLong(cursor.getColumnIndex("id")));
										ContentValues values = new ContentValues();

										values.put("sortKey", cursor.getInt(cursor.getColumnIndex("sortKey")) + step);
										db.update("Groups", values, where, args);
										cursor.moveToNext();
									}

									//Set sequence number
									cursor.moveToPosition(positionFrom);
									args[0] = String.valueOf(cursor.getLong(cursor.getColumnIndex("id")));
									ContentValues values = new ContentValues();
									values.put("sortKey", workKey);
									db.update("Groups", values, where, args);

									//Set Transaction Successful
									db.setTransactionSuccessful();
								}catch(Exception e){
									e.printStackTrace();
								}finally{
									db.endTransaction();
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							// The cursor and database are closed on both success and failure,
							// after the transaction has ended.
							if(cursor != null){
								cursor.close();
							}
							if(db != null){
								db.close();
							}

                    		mHandler.post(new Runnable() {
								public void run() {
	                    			gv.invalidateViews();
								}
                    		});
						}
					}
				});
				thrd.start();
				return super.onStopDrag(positionFrom, positionTo);
			}
		};

		gv.setDragListener(dListener);
	}

	private void init(){
		File sysFolder = new File(MdlCmn.PATH_SYSTEM);
		// mkdirs leaves existing folders as they are, so this is safe to run on every launch.
		sysFolder.mkdirs();
	}

    private void setColNum() {
		final Configuration config = getResources().getConfiguration();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        int numColumns;
        // Defaults are 5 columns in landscape and 3 in portrait.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE){   //Landscape
        	numColumns = pref.getInt("key_colland", NUM_COLUMNS_LAND);
        }else{   //Portrait
        	numColumns = pref.getInt("key_colport", NUM_COLUMNS_PORT);
        }

    	SortableGridView gvGroups = (SortableGridView)findViewById(R.id.gvGroups);
        gvGroups.setNumColumns(numColumns);
    }

    private String getGroupSql() {
         // LEFT JOINs keep groups with no photos or alarm; their fileName and enabled come back as
         // NULL. Each group appears once, with the greatest photo file name. Rows follow sortKey,
         // so cursor positions equal grid positions, which the drag code relies on.
         return "SELECT groups.id,groups.groupName,groups.sortKey,MAX(photos.fileName) AS fileName,alarms.enabled "
        		+ "FROM Groups groups "
        		+ "LEFT JOIN Photos photos ON groups.id=photos.groupId "
        		+ "LEFT JOIN Alarms alarms ON groups.id=alarms.groupId "
        		+ "GROUP BY groups.id "
        		+ "ORDER BY groups.sortKey ASC";
    }

    /**
     * Builds a new adapter from a fresh query each time, so every change to groups is shown by
     * calling this method.
     */
    private void setGroupItem() {
		SortableGridView gv;

		ClsDBOpenHelper dbHelper = new ClsDBOpenHelper(this);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = dbHelper.getReadableDatabase();
			String strSql = getGroupSql();
			cursor = db.rawQuery(strSql, null);

			ArrayList<ClsGroupItem> groups = new ArrayList<ClsGroupItem>();//List
			ClsGroupAdapter grpAdp = new ClsGroupAdapter(this, groups);      //Adapter

			if (cursor.moveToFirst()){
				do{
					ClsGroupItem group = new ClsGroupItem();
					group.id = cursor.getLong(cursor.getColumnIndex("id"));
					group.name = cursor.getString(cursor.getColumnIndex("groupName"));
					group.lastFileName = cursor.getString(cursor.getColumnIndex("fileName"));
					group.alarmEnabled = cursor.getInt(cursor.getColumnIndex("enabled"));
					groups.add(group);
				}while(cursor.moveToNext());
			}

			gv = (SortableGridView)findViewById(R.id.gvGroups);
			gv.setAdapter(grpAdp);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(cursor != null){
			cursor.close();
		}
		if(db != null){
			db.close();
		}
	}

	private void setEditMode(boolean blnSetEditMode){
		//Edit Mode Change
	    MdlCmn.blnEditMode = blnSetEditMode;
		//Clear Selected Ids
		MdlCmn.selectedGrpIds.clear();

	    ImageButton btnAddGrp;
	    ImageButton btnDelGrp;
	    btnAddGrp = (ImageButton)findViewById(R.id.btnAddGroup);
	    btnDelGrp = (ImageButton)findViewById(R.id.btnDelGroup);

		//Button Change
		if(blnSetEditMode){
			btnAddGrp.setVisibility(View.GONE);
			btnDelGrp.setVisibility(View.VISIBLE);

			Toast.makeText(this, R.string.tap_to_edit , Toast.LENGTH_SHORT).show();

		}else{
			btnAddGrp.setVisibility(View.VISIBLE);
			btnDelGrp.setVisibility(View.GONE);
		}

		SortableGridView gv = (SortableGridView)findViewById(R.id.gvGroups);
		// Redraws the cells so the adapter can show or hide its edit-mode controls.
		gv.invalidateViews();
	}


    private long getMaxSortKey(SQLiteDatabase db){
		long lngRet;
		lngRet = 0;
        // On an empty table MAX returns one row with a NULL value, which getLong reads as 0, so
        // the first group gets sortKey 1.
        String strSql = "SELECT MAX(sortKey) FROM Groups";
        Cursor cursor = db.rawQuery(strSql, null);
		if (cursor.moveToFirst()){
			lngRet = cursor.getLong(0);
		}
		cursor.close();
		return lngRet;
	}

    /**
     * Gives each group the keys 1, 2, 3... in its current order and closes gaps left by deletes.
     * Returns false if opening the database or any update fails; the transaction then rolls back.
     */
    private boolean resetSortKey(){
		boolean ret;
		ret = true;
		ClsDBOpenHelper dbHelper = new ClsDBOpenHelper(this);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = dbHelper.getWritableDatabase();

			String strSql;
			strSql = getGroupSql();
			int i;
			i = 0;

			db.beginTransaction();
			try{
				cursor = db.rawQuery(strSql, null);
				if (cursor.moveToFirst()){
					do{
						String where;
						String[] args = new String[1];
						where = "id = ?";
						args[0] = cursor.getString(cursor.getColumnIndex("id"));
						ContentValues values = new ContentValues();
						i += 1;
						values.put("sortKey", i);
						db.update("Groups", values, where, args);
					}while(cursor.moveToNext());
				}
				db.setTransactionSuccessful();
			}catch(Exception e){
				ret = false;
			}finally{
				db.endTransaction();
			}
		}catch(Exception e){
			ret = false;
		}

		if(cursor != null){
			cursor.close();
		}
		if(db != null){
			db.close();
		}

		return ret;
	}

	private void addGroup(final String groupName) {
		ClsDBOpenHelper dbHelper = new ClsDBOpenHelper(this);
		SQLiteDatabase db = null;
		try{
			db = dbHelper.getWritableDatabase();

			db.beginTransaction();
			try{
				// The new group gets a key one above the current maximum, so it appears last in
				// the grid.
				long maxSortkey = getMaxSortKey(db);
				ContentValues values = new ContentValues();
				values.put("sortKey", 1 + maxSortkey);
				values.put("groupName", groupName);

				//Guide setting
				values.put("guideType", MdlCmn.GUIDE_TYPE_CIRCLE);
				values.put("guidePaddingLeft", MdlCmn.DEF_PADDING_LEFT);
				values.put("guidePaddingTop", MdlCmn.DEF_PADDING_TOP);
				values.put("guidePaddingRight", MdlCmn.DEF_PADDING_RIGHT);
				values.put("guidePaddingBottom", MdlCmn.DEF_PADDING_BOTTOM);

				long grpId = db.insert("Groups", null, values);

				// A disabled Alarms row with time 0 is inserted in the same transaction, so the
				// new group gets its alarm row together with the group.
				ContentValues alarmValues = new ContentValues();
				alarmValues.put("groupId", grpId);
				alarmValues.put("enabled", 0);
				alarmValues.put("time", 0);
				db.insert("Alarms", null, alarmValues);

				db.setTransactionSuccessful();
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(this, R.string.failed_to_create , Toast.LENGTH_SHORT).show();
			}finally{
				db.endTransaction();
			}
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(this, R.string.failed_to_create , Toast.LENGTH_SHORT).show();
		}
		if(db != null){
			db.close();
		}

		// Reloads even after a failure, so the grid always matches the database.
		setGroupItem();
	}

	private void showAddGroupDlg(){
		// EditText textbox 生成
		final EditText etxtGroupName = new EditText(this);
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(R.string.add_group)
		.setView(etxtGroupName)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				//Add Group to DB
				addGroup(etxtGroupName.getText().toString());
			}
		})
		.setNegativeButton(R.string.cancel, null)
		.show();
	}

	/**
	 * Returns false and shows a toast when the update fails; the caller reloads the grid only on
	 * success.
	 */
	private boolean updGroupName(final long groupId, final String strNewGrpName){
		boolean ret = true;
		ClsDBOpenHelper dbHelper = new ClsDBOpenHelper(this);
		SQLiteDatabase db = null;
		try{
			db = dbHelper.getWritableDatabase();

			db.beginTransaction();
			try{
				String where;
				String[] args = new String[1];
				where = "id = ?";
				args[0] = String.valueOf(groupId);

				ContentValues values = new ContentValues();
				values.put("groupName", strNewGrpName);
				db.update("Groups", values, where, args);

				db.setTransactionSuccessful();
			}catch(Exception e){
				ret = false;
				Toast.makeText(this, R.string.failed_to_save , Toast.LENGTH_SHORT).show();
			}finally{
				db.endTransaction();
			}
		}catch(Exception e){
			ret = false;
			Toast.makeText(this, R.string.failed_to_save , Toast.LENGTH_SHORT).show();
		}
		if(db != null){
			db.close();
		}
		return ret;
	}

	private void showEditGroupNameDlg(final long groupId, final String oldName){
		final EditText etxtGrpName = new EditText(this);
		etxtGrpName.setText(oldName);
		etxtGrpName.selectAll();
		
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(R.string.group_name)
		.setView(etxtGrpName)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String inpGrpName = etxtGrpName.getText().toString();
				boolean ret = updGroupName(groupId, inpGrpName);
				if(ret){
					setGroupItem();
				}
			}
		})
		.setNegativeButton(R.string.cancel, null)
		.show();
	}


	/**
	 * Each id loses its Photos, Alarms and Groups rows, then its thumbnail and photo folders,
	 * which are named by the group id. Folders that do not exist are skipped.
	 */
	private boolean deleteGroups(final ArrayList<Long> ids){
		//Init
		boolean blnRet;
		blnRet = true;

		//Open Databese
		ClsDBOpenHelper dbHelper = new ClsDBOpenHelper(this);
		SQLiteDatabase db = null;
		try{
			db = dbHelper.getWritableDatabase();

			db.beginTransaction();
			try{
				// All ids share one transaction, so an exception rolls back the row deletes for
				// the whole batch.
				for(int i=0; i < ids.size(); i++){
					String[] args = new String[1];
					args[0] = String.valueOf(ids.get(i));

					//Delete records from database
					db.delete("Photos", "groupId = ?", args);
					db.delete("Alarms", "groupId = ?", args);
					db.delete("Groups", "id = ?", args);

					//Delete Thumbnails
					File delFolder;
					if(blnRet){
						String delThumbPath = MdlCmn.PATH_THUMBS + "/" + args[0];
						delFolder = new File(delThumbPath);
						if(delFolder.exists()){
							MdlCmn.deleteFile(delFolder);
						}
					}
					//Delete Photos
					if(blnRet){
						String delPhotoPath = MdlCmn.PATH_PHOTOS + "/" + args[0];
						delFolder = new File(delPhotoPath);
						if(delFolder.exists()){
							MdlCmn.deleteFile(delFolder);
						}
					}
				}

				db.setTransactionSuccessful();
			}catch(Exception e){
				blnRet = false;
				Toast.makeText(this, R.string.failed_to_delete , Toast.LENGTH_SHORT).show();
			}finally{
				db.endTransaction();
			}
		}catch(Exception e){
			blnRet = false;
			Toast.makeText(this, R.string.failed_to_delete , Toast.LENGTH_SHORT).show();
		}
		if(db != null){
			db.close();
		}

		return blnRet;
	}

	private void showDelGroupDlg(final ArrayList<Long> ids){
		new AlertDialog.Builder(this)
		.setTitle(R.string.delete)
		.setMessage(R.string.sure)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				//Delete
				//Reset
				if(deleteGroups(ids)){
					// Renumbers the remaining groups to close the gaps, clears the selection that
					// pointed at deleted ids, then reloads.
					resetSortKey();
					MdlCmn.selectedGrpIds.clear();
					setGroupItem();
				}
			}
		})
		.setNegativeButton(R.string.no, null)
		.show();
	}

	private void verUp() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		int vCode;
		// -1 means no version has been stored yet, so a first install records the version without
		// showing the update message.
		vCode = pref.getInt("key_vcode", -1);
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            //Is Updated?
            if (vCode != -1 && packageInfo.versionCode > vCode) {
            	//Show Dialog
            	if(CommonFunction.checkGooglePlay(this)){
                // Shown once per upgrade, because the new version code is stored right after.
                showInfoDlg(R.string.update_has_completed);
            	}
            }
			edit.putInt("key_vcode", packageInfo.versionCode);
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkVerUp() {
		// The update check runs on its own thread, and its dialog is posted back to the UI thread
		// through mHandler only when an update is found.
		Thread thrd = new Thread(new Runnable(){
			public void run() {
				final UpdateChecker updChecker;
				updChecker = new UpdateChecker(ActMain.this,
						"http://appmaker.example/CheckVersion/EverydayPhotos.txt",
						"market://details?id=com.selvato.everydayphotos");
				if (updChecker.checkUpdate()) {
					mHandler.post(new Runnable(){
						public void run() {
							updChecker.showUpdDlg();
						}
					});
				}
			}
		});
		thrd.start();
	}

	private void showInfoDlg(int msgResId) {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			//Create dialog
			InfoDialog infoDlg =new InfoDialog(this);
			infoDlg.setAppIconId(R.drawable.ic_everydayphotos);
			infoDlg.setAppTitleId(R.string.app_name);
			infoDlg.setAppVersion(packageInfo.versionName);
			// A message id of 0, as used by the menu item, shows the dialog without a comment
			// line.
			if(msgResId != 0){
				infoDlg.setCommentId(msgResId);
			}
			infoDlg.setStoreUrl("market://details?id=com.selvato.everydayphotos");
			// The second argument is true when the ad-free option is not active, so that option is
			// offered only to users who still see ads.
			infoDlg.setHideAdOpt("market://details?id=com.selvato.everydayphotos.adfree", !MdlCmn.optAdfreeFlg);
			infoDlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
