package com.selvato.everydayphotos;

/**
 * カテゴリのアイテムクラス
 *
 */
public class ClsGroupItem {
	/** ID */
	public long id = 0;
	/** カテゴリ名 */
	public String name = "";
	/** 最終撮影ファイル名 */
	public String lastFileName = "";
	/** アラーム有効フラグ */
	public int alarmEnabled = 0;
}
