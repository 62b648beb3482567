/*
 * Encodes the photos from index stPos to edPos inclusive into a single movie file off the UI
 * thread, while a horizontal progress dialog with a cancel button is shown. onPreExecute builds
 * the dialog and resets isCanceled. doInBackground turns each photo into a 640x480 frame through
 * scaledBmp, hands it to SequenceEncoder and publishes how many frames are done, which
 * onProgressUpdate shows on the bar. isCanceled is shared between the dialog's button listener and
 * the background loop. A cancelled or failed run deletes the output, and onPostExecute dismisses
 * the dialog and shows a toast for either case.
 */
package com.selvato.everydayphotos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.jcodec.api.android.SequenceEncoder;

public class ClsMovieEncoder extends AsyncTask<Void, Integer, Boolean>{
	private final int MOVIE_WIDTH = 640;
	private final int MOVIE_HEIGHT = 480;
	private final float MOVIE_ASPECT = (float)MOVIE_WIDTH / (float)MOVIE_HEIGHT;

	private Context mContext = null;
	private ArrayList<ClsPhotoItem> mPhotos = null;
	private int mStPos = 0;
	private int mEdPos = 0;
	private int mPages = 0;
	private String mPath = "";
    private ProgressDialog prgDlg = null;
    private boolean isCanceled = false;

	public ClsMovieEncoder(Context context, ArrayList<ClsPhotoItem> photos, int stPos, int edPos, String path){
		mContext = context;
		mPhotos = photos;
		mStPos = stPos;
		mEdPos = edPos;
		// Inclusive frame count, also used as the progress maximum; for example stPos 3 and edPos
		// 7 give 5 frames, read from mPhotos indexes 3 to 7.
		mPages = edPos - stPos + 1;
		mPath = path;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean blnRet = true;
		SequenceEncoder seqEnc = null;

		try{
			// ムービーファイル作成
			seqEnc = new SequenceEncoder(new File(mPath));
			for(int i=0; i<mPages; i++){
				// 写真ファイル取得
				String photoPath = MdlCmn.PATH_PHOTOS + "/" + mPhotos.get(mStPos+i).groupId + "/" + mPhotos.get(mStPos+i).fileName;
				File fileImg = new File(photoPath);
				// A missing photo ends the loop without raising an error, so the movie is still
				// finished and registered with the frames encoded so far.
				if(!fileImg.exists()){
					break;
				}
				// フレーム作成
				Bitmap frame = scaledBmp(fileImg.getAbsolutePath());
				
				// エンコード
				seqEnc.encodeImage(frame);
				frame.recycle();
				
				// キャンセル
				if(isCanceled){
					// Cancel is checked only after the current frame is encoded, so one more frame
					// may be written after the tap.
					break;
				}
				// The value published is the number of frames encoded so far, from 1 to mPages.
				publishProgress(i+1);
			}
			// ムービーファイル保存
			seqEnc.finish();

			// ムービーファイル登録
			if(!isCanceled){
				String paths[] = {mPath};
				String mime[] = {"video/mp4"};
				// The file is registered with the media scanner as video/mp4, and only when the
				// run was not cancelled.
				MediaScannerConnection.scanFile(mContext, paths, mime, null);
			}
		}catch (java.lang.OutOfMemoryError e) {
			e.printStackTrace();
			blnRet = false;
		}catch(Exception e){
			e.printStackTrace();
			blnRet = false;
		}

		// A failed run finishes the encoder only to close its file, which is then deleted.
		if(!blnRet && seqEnc != null){
			try{
				seqEnc.finish();
			}catch(Exception e){}
		}

		// キャンセルされた場合は、ムービーファイルを削除
		if(isCanceled || !blnRet){
			// Deletes whatever was written for a cancelled or failed run, whether or not finish()
			// was reached.
			deleteMovie();
		}

		return blnRet;
	}

	@Override
	protected void onPreExecute() {
        prgDlg = new ProgressDialog(mContext);
        prgDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        prgDlg.setCancelable(false);
        prgDlg.setCanceledOnTouchOutside(false);
        prgDlg.setMax(mPages);
        prgDlg.incrementProgressBy(0);
        prgDlg.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.cancel), (DialogInterface.OnClickListener)null);
        prgDlg.show();
        // The listener is installed on the shown dialog's button rather than passed to setButton,
        // so a tap only sets isCanceled and does not close the dialog. The dialog stays open until
        // onPostExecute.
        prgDlg.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	isCanceled = true;
            }
        });
        // Cancel stays disabled until onProgressUpdate reports the first finished frame.
        prgDlg.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
        isCanceled = false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		
		// プログレスダイアログを破棄
        if(prgDlg != null && prgDlg.isShowing()){
            prgDlg.dismiss();
            prgDlg = null;
        }

        // キャンセル
        if(isCanceled){
            Toast.makeText(mContext, R.string.has_been_canceled, Toast.LENGTH_SHORT).show();
        // エラー
        }else if(!result){
            Toast.makeText(mContext, R.string.failed_to_create, Toast.LENGTH_SHORT).show();
        }
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
        int i = values[0];
        prgDlg.setProgress(i);
        if(i >= 1){
            prgDlg.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
        }
	}

	/**
	 * Returns a 640x480 RGB_565 frame with the photo scaled to fit and centred, or null if
	 * decoding throws.
	 */
	private Bitmap scaledBmp(String path){
		
        Bitmap bmp = null;
    	Paint paint = new Paint();
        paint.setColor(Color.BLACK);

		try {
			// 画像サイズを取得
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Config.RGB_565;
			opt.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this call only fills outWidth and outHeight and loads
			// no pixels.
			BitmapFactory.decodeFile(path, opt);

			// 動画の出力サイズで画像を読み込むためのサイズを導出
			int size = 1;
			// The sample size comes from the side that limits the fit, using integer division. For
			// example, a 4000x2000 photo is wider than 4:3, so the size is 4000/640 = 6. Photos
			// smaller than the frame give 0, which the decoder treats as 1.
			if((float)opt.outWidth / (float)opt.outHeight > MOVIE_ASPECT){
				size = (int)Math.floor(opt.outWidth / MOVIE_WIDTH);
			}else{
				size = (int)Math.floor(opt.outHeight / MOVIE_HEIGHT);
			}
			
			// 導出したサイズで画像を読み込み
			opt.inSampleSize = size;
			opt.inJustDecodeBounds = false;
			Bitmap wBmp = BitmapFactory.decodeFile(path, opt);
			
			// 動画の出力サイズ(や中央寄せ)で画像を作成
			int bmpWidth = wBmp.getWidth();
			int bmpHeight = wBmp.getHeight();
            int x = 0;
            int y = 0;
            int width = 0;
            int height = 0;
            // Fits the decoded image inside the frame. For example, a 1000x500 bitmap is wider
            // than 4:3, so width = 640, height = 500*640/1000 = 320 and y = (480-320)/2 = 80.
            if((float)bmpWidth / (float)bmpHeight > MOVIE_ASPECT){
                x = 0;
                width = MOVIE_WIDTH;
                height = bmpHeight * width / bmpWidth;
                y = (MOVIE_HEIGHT - height) / 2;
            }else{
                y = 0;
                height = MOVIE_HEIGHT;
                width = bmpWidth * height / bmpHeight;
                x = (MOVIE_WIDTH - width) / 2;
            }
            bmp = Bitmap.createBitmap(MOVIE_WIDTH, MOVIE_HEIGHT, Config.RGB_565);
            final Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(wBmp, new Rect(0, 0, bmpWidth, bmpHeight), new Rect(x, y, x + width, y + height), paint);
            // The decoded bitmap is a separate object from the frame, so it is recycled once it
            // has been drawn.
            if(!wBmp.equals(bmp)){
                wBmp.recycle();
            }
        } catch (Exception e) {
			e.printStackTrace();
		}

		return bmp;
	}

    private void deleteMovie(){
        File file = new File(mPath);
        file.delete();
	}

}
