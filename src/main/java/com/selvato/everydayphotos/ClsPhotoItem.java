package com.selvato.everydayphotos;

/**
 * 写真のアイテムクラス
 *
 */
public class ClsPhotoItem{
	/** ID */
	public long id = 0;
	/** グループID */
	public long groupId = 0;
	/** 撮影年 */
	public int year = 0;
	/** 撮影月 */
	public int month = 0;
	/** 撮影日 */
	public int day = 0;
	/** ファイル名 */
	public String fileName = "";
}
