/*
 * Answers autocomplete queries for companies by searching the local company table, copying the
 * matching rows into an in-memory cursor and turning the picked row into one dash-joined string.
 * Each query opens its own CompanyDb and closes it before returning, so the adapter never holds
 * the database open between keystrokes.
 */
package com.autoComplate;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.widget.SimpleCursorAdapter;

import com.telreza.db.CompanyDb;

/**
 * 合作公司输入自动补全：按输入查本地company_info（名称、简称、简拼、编号），
 * 选中后填入 "名称-简称-简拼-编号"
 */
public class AutoCompleteAdater extends SimpleCursorAdapter {
	/**
	 * The order here fixes the indices read in convertToString: 0 is the id, and 1 to 4 are the
	 * text fields.
	 */
	private static final String[] COLUMNS = { CompanyDb.KEY_ID, CompanyDb.KEY_FULL_NAME, CompanyDb.KEY_ABBR_NAME,
			CompanyDb.KEY_ABBR_SPELL, CompanyDb.KEY_SERIAL };
	private Context mContext;

	public AutoCompleteAdater(Context context, int layout, Cursor c, String from, int to) {
		super(context, layout, c, new String[] { from }, new int[] { to }, 0);
		mContext = context;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		MatrixCursor result = new MatrixCursor(COLUMNS);
		CompanyDb db = new CompanyDb(mContext);
		db.open();
		Cursor c = db.query(constraint.toString());
		// 数据库随后关闭，先把结果抄出来
		if (c != null) {
			while (c.moveToNext()) {
				Object[] row = new Object[COLUMNS.length];
				for (int i = 0; i < COLUMNS.length; i++) {
					// Every column is read as a string, the id included.
					row[i] = c.getString(c.getColumnIndex(COLUMNS[i]));
				}
				result.addRow(row);
			}
			c.close();
		}
		db.close();
		return result;
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		// Joins indices 1 to 4. A row with full name A, short name B, spelling C and number D
		// fills the field with "A-B-C-D"; the id at index 0 is left out.
		return cursor.getString(1) + "-" + cursor.getString(2) + "-" + cursor.getString(3) + "-" + cursor.getString(4);
	}
}
