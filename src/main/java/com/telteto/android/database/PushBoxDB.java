package com.telteto.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.telteto.android.config.TeltetoPreferenceManager;
import com.telteto.android.dto.PushDto;
import com.telteto.android.utils.DateFormatUtil;

import java.util.ArrayList;

/**
 * SQLite store for received pushes; isread holds 1 for unread and 0 for read, the reverse of its
 * name.
 */
public class PushBoxDB extends SQLiteOpenHelper {

	/**
	 * Any version change drops the table in onUpgrade, so raising this deletes all stored pushes.
	 */
	private static final int DB_VERSION = 3;
	private static final String DB_NAME = "telteto.db";
	public static PushBoxDB instance = null;
	/**
	 * Cached unread count across all users, refreshed after every write below.
	 */
	public static int notReadCount = 0;
	public static SQLiteDatabase database = null;
	private static final String TABLE_NAME = "pushbox";

	public static PushBoxDB getsInstance() {
		return instance;
	}

	public PushBoxDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Locks on PushBoxManager.class, the same monitor PushBoxManager.getInstance uses, so both
	 * singletons are created under one lock.
	 */
	public static PushBoxDB getInstance(Context context) {
		if (instance == null) {
			synchronized (PushBoxManager.class) {
				if (instance == null) {
					instance = new PushBoxDB(context);
					database = instance.getWritableDatabase();
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		StringBuilder builder = new StringBuilder();
		builder.append("create table ");
		builder.append(TABLE_NAME);
		builder.append(" (");
		builder.append("id");
		builder.append(" integer primary key, ");
		builder.append("contentno");
		builder.append(" text, ");
		builder.append("title");
		builder.append(" text, ");
		builder.append("message");
		builder.append(" text, ");
		builder.append("date");
		builder.append(" integer, ");
		builder.append("isread");
		builder.append(" integer, ");
		builder.append("landingurl");
		builder.append(" text, ");
		builder.append("imageurl");
		builder.append(" text, ");
		builder.append("pushtype");
		builder.append(" text, ");
		builder.append("userNo");
		builder.append(" integer");
		builder.append(")");

		db.execSQL(builder.toString());

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades keep no data: the table is rebuilt empty at the new schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public boolean insertPushData(PushDto pushDto) {
		open();

		// Missing titles are stored as a fixed placeholder; empty message and landing URL become
		// empty strings, not null.
		if (TextUtils.isEmpty(pushDto.getTitle())) {
			pushDto.setTitle("제목없음");
		}

		if (TextUtils.isEmpty(pushDto.getMessage())) {
			pushDto.setMessage("");
		}

		if (TextUtils.isEmpty(pushDto.getLandingUrl())) {
			pushDto.setLandingUrl("");
		}

		ContentValues values = new ContentValues();
		values.put("contentno", pushDto.getContentNo());
		values.put("title", pushDto.getTitle());
		values.put("message", pushDto.getMessage());
		values.put("date", pushDto.getDate());
		values.put("isread", pushDto.getIsread());
		values.put("landingurl", pushDto.getLandingUrl());
		values.put("imageurl", pushDto.getImageUrl());
		values.put("pushtype", pushDto.getPushType());
		values.put("userNo", pushDto.getUserNo());

		database.insert(TABLE_NAME, null, values);
		// The unread count is recomputed after each insert so the badge logic sees the new row.
		updatePushMeesageNotReadNumber();

		return true;
	}

	public void updatePushMeesageNotReadNumber() {
		open();
		// isread = 1 means unread here; updatePushStatus and updateAllPushStatus mark rows read by
		// writing 0.
		String sql = "select count(*) from pushbox where isread = 1";
		Cursor c = database.rawQuery(sql, null);
		c.moveToFirst();
		notReadCount = c.getInt(0);
		c.close();
	}

	/**
	 * Returns the current unread count when it differs from the caller's value, else the
	 * NOT_CHANGED code. If the count ever equals that code it would read as unchanged.
	 */
	public int getPushMeesageNotReadNumber(int lastReadCount) {
		if (lastReadCount != notReadCount) {
			lastReadCount = notReadCount;
		} else {
			lastReadCount = PushBoxManager.RESULT_CODE_EXECUTE_PUSH_BOX_NOT_CHANGED;
		}

		return lastReadCount;
	}

	public ArrayList<PushDto> getAllPushMessage() {
		open();
		ArrayList<PushDto> pushList = new ArrayList<PushDto>();

		// Only rows of the current user are listed, newest first, while the unread count covers
		// every user.
		Integer userNo = TeltetoPreferenceManager.getInstance().getUserNo();

		String sql = "select * from pushbox where userNo= " + userNo
				+ " order by date desc ";
		Cursor c = database.rawQuery(sql, null);
		c.moveToFirst();

		while (!c.isAfterLast()) {
			PushDto pushDto = new PushDto();
			pushDto.setId(c.getInt(c.getColumnIndex("id")));

			pushDto.setContentNo(c.getString(c.getColumnIndex("contentno")));
			pushDto.setTitle(c.getString(c.getColumnIndex("title")));
			pushDto.setMessage(c.getString(c.getColumnIndex("message")));
			pushDto.setDate(c.getLong(c.getColumnIndex("date")));
			pushDto.setIsread(c.getInt(c.getColumnIndex("isread")));
			pushDto.setLandingUrl(c.getString(c.getColumnIndex("landingurl")));
			pushDto.setImageUrl(c.getString(c.getColumnIndex("imageurl")));
			pushDto.setPushType(c.getString(c.getColumnIndex("pushtype")));
			pushDto.setUserNo(c.getInt(c.getColumnIndex("userNo")));

			pushList.add(pushDto);
			c.moveToNext();

		}
		c.close();

		return pushList;
	}

	public void updatePushStatus(int id) {
		open();
		ContentValues vals = new ContentValues();
		vals.put("isread", 0);
		database.update(TABLE_NAME, vals, "id = ?",
				new String[] { String.valueOf(id) });
		updatePushMeesageNotReadNumber();
	}

	/**
	 * Marks every unread row read, regardless of user.
	 */
	public void updateAllPushStatus() {
		open();
		ContentValues vals = new ContentValues();
		vals.put("isread", 0);
		database.update(TABLE_NAME, vals, "isread = ?",
				new String[] { String.valueOf(1) });
		updatePushMeesageNotReadNumber();
	}

	/**
	 * Deletes pushes older than the cutoff from DateFormatUtil.getTodayAgoWeeks(14); it does not
	 * call open() first.
	 */
	public void pushboxIsArrange() {
		long aWeeksBefore = DateFormatUtil.getTodayAgoWeeks(14);
		database.delete(TABLE_NAME, "date < ?",
				new String[] { String.valueOf(aWeeksBefore) });
		updatePushMeesageNotReadNumber();
	}

	/**
	 * Only reopens through onOpen; it relies on getInstance having set database.
	 */
	public void open() {
		if (!database.isOpen()) {
			instance.onOpen(database);
		}
	}

}
