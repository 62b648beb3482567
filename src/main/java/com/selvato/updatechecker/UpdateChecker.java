/*
 * Checks whether a newer version string is published at a URL and, if so, offers a dialog that
 * opens a store link. checkUpdate reads the installed versionName and a stored "version for
 * update" preference, and raises the stored value if the installed version is higher. It then
 * fetches the body at mUrl and keeps it in mNewVersion only when it is higher than the stored
 * value. showUpdDlg displays mNewVersion, so checkUpdate must run first. The dialog writes the
 * offered version back to the same preference key when the user updates or asks not to be
 * reminded.
 */
package com.selvato.updatechecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateChecker {
	private String KEY_VERSION_FOR_UPD = "key_versionforupd";
	/**
	 * Each "a.b.c" version is folded into one number, a*1000000 + b*1000 + c, so "2.3.15" becomes
	 * 2003015; ordering holds only while the minor and revision parts stay below 1000.
	 */
	private long ZOOM_MAJOR = 1000000;
	private long ZOOM_MINOR = 1000;
	private long ZOOM_REVISION = 1;

	private Context mContext = null;
	private String mUrl = "";
	private String mMarketUrl = "";
	private String mNewVersion = "";

	public UpdateChecker(Context context, String url, String marketUrl) {
		mContext = context;
		mUrl = url;
		mMarketUrl = marketUrl;
	}

	public boolean checkUpdate() {
		long packJudgeVer;

		// Check Versions
		try {
			SharedPreferences pref = 
				PreferenceManager.getDefaultSharedPreferences(mContext);
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			// When nothing is stored yet, the installed versionName is the default, so the first
			// check compares the remote version against the installed one.
			String checkVersion = pref.getString(KEY_VERSION_FOR_UPD,
							     packageInfo.versionName);

			// Get packJudgeVer
			String[] packSplitVersion = packageInfo.versionName.split("\\.");
			// A version with fewer than three dot-separated parts, or with non-numeric parts,
			// throws here; the catch at the end turns that into "no update".
			packJudgeVer = Long.parseLong(packSplitVersion[0]) * ZOOM_MAJOR + 
				Long.parseLong(packSplitVersion[1]) * ZOOM_MINOR + 
				Long.parseLong(packSplitVersion[2]) * ZOOM_REVISION;

			// Get checkJudgeVer
			String[] checkSplitVersion = checkVersion.split("\\.");
			long checkJudgeVer = 
				(Long.parseLong(checkSplitVersion[0])) * ZOOM_MAJOR + 
				(Long.parseLong(checkSplitVersion[1])) * ZOOM_MINOR + 
				(Long.parseLong(checkSplitVersion[2])) * ZOOM_REVISION;

			// Set pref if the version is updated.
			if (packJudgeVer > checkJudgeVer) {
				// Raising the stored version to the installed one means a version skipped earlier
				// is not offered again once the user has installed something newer; checkJudgeVer
				// is updated too, so the comparison below uses the raised value.
				SharedPreferences.Editor edit = pref.edit();

				edit.putString(KEY_VERSION_FOR_UPD, packageInfo.versionName);
				edit.commit();
				checkJudgeVer = packJudgeVer;
			}

			// Get Web Version
			String newVersion = getSourcebyUrl(mUrl);
			// An empty body means the fetch failed or the status was not 200; a body that is
			// present is parsed without trimming.
			if (newVersion.equals("")) {
				mNewVersion = "";
				return false;
			}

			// get new judgeVer
			String[] newSplitVersion = newVersion.split("\\.");
			long newJudgeVer = 
				Long.parseLong(newSplitVersion[0]) * ZOOM_MAJOR + 
				Long.parseLong(newSplitVersion[1]) * ZOOM_MINOR +
				Long.parseLong(newSplitVersion[2]) * ZOOM_REVISION;

			// With 1.3.0 stored (1003000), a remote 1.3.0 gives false and a remote 1.3.1 (1003001)
			// gives true.
			if (newJudgeVer > checkJudgeVer) {
				mNewVersion = newVersion;
				return true;
			}

			mNewVersion = "";
			return false;

		} catch (Exception e) {
			mNewVersion = "";
			return false;
		}
	}
	
	/**
	 * Returns the response body only for status 200, decoded with the platform default charset,
	 * and "" otherwise; the connection manager is shut down on every path.
	 */
	private String getSourcebyUrl(String url) {
		String ret = "";

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpRes = null;

		try {
			httpRes = httpClient.execute(httpGet);
		} catch (Exception e) {
			httpClient.getConnectionManager().shutdown();
			return ret;
		}
		
		if (httpRes.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			try {
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				httpRes.getEntity().writeTo(ostream);
				ret = ostream.toString();
			} catch (Exception e) {}
		}
		// Closes the connection, whether or not the body was read.
		httpClient.getConnectionManager().shutdown();

		return ret;
	}

	public String getNewVersion() 
	{
		return mNewVersion;
	}

	/**
	 * Storing strNewVersion under the preference key makes later checkUpdate calls treat that
	 * version as seen, so only a higher one is offered again.
	 */
	public void showUpdDlg() {
		final SharedPreferences pref = 
			PreferenceManager.getDefaultSharedPreferences(mContext);
		final SharedPreferences.Editor edit = pref.edit();
		try {
			LayoutInflater factory = LayoutInflater.from(mContext);
			View layout = factory.inflate(R.layout.dialog_check_update, null);
			TextView txtNewVersion = (TextView) layout.findViewById(R.id.txtNewVersion);
			final CheckBox cbDoNotAsk = (CheckBox) layout.findViewById(R.id.cbDoNotAsk);
			final String strNewVersion = getNewVersion();

			txtNewVersion.setText(mContext.getString(R.string.chk_upd_new_version) + strNewVersion);
			cbDoNotAsk.setChecked(false);

			new AlertDialog.Builder(mContext)
				.setTitle(R.string.chk_upd_update)
				.setView(layout)
				.setPositiveButton(R.string.chk_upd_update, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Uri uri = Uri.parse(mMarketUrl);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							mContext.startActivity(intent);
							// The Update button records the offered version whether or not the
							// store link actually opened.
							edit.putString(KEY_VERSION_FOR_UPD, strNewVersion);
							edit.commit();
						}
					})
				.setNegativeButton(R.string.chk_upd_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Cancel and back-press record the version only when the box is
							// ticked; otherwise the same version is offered on the next check.
							if (cbDoNotAsk.isChecked()) {
								edit.putString(KEY_VERSION_FOR_UPD, strNewVersion);
								edit.commit();
							}
						}
					})
				.setOnCancelListener(
					new DialogInterface.OnCancelListener () {
						public void onCancel(DialogInterface dialog) {
							if (cbDoNotAsk.isChecked()) {
								edit.putString(KEY_VERSION_FOR_UPD, strNewVersion);
								edit.commit();
							}
						}
					})
				.show();
		} catch (Exception e) {
		}
	}
}
