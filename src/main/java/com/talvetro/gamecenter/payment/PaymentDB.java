/*
 * Keeps pending payment orders in the payment table of the shared DatabaseHelper database, with
 * both the order id and the payment text run through StringCodec encode before storage.
 * saveRequestOrder adds a row and deleteRequestOrder removes rows whose encoded order id matches.
 * getAllPayments reads every row back, decodes the payment column and parses it into PaymentOrder
 * objects. One PaymentDB is shared through getInstance.
 */
package com.talvetro.gamecenter.payment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvetro.gamecenter.bean.PaymentOrder;
import com.talvetro.gamecenter.config.DebugConfig;
import com.talvetro.gc.DatabaseHelper;
import com.talvetro.gc.DebugLog;
import com.talvetro.lib.codec.StringCodec;
import com.talvetro.lib.data.DataParser;
import com.talvetro.lib.data.ParseResult;

import java.util.ArrayList;

public class PaymentDB 
{
	private static final String TABLE_NAME = "payment";
	private static final String COLUMN_ORDER_ID = "order_id";
	
	private static final String COLUMN_PAYMENT = "payment";

	/**
	 * Created by the first getInstance call; the context passed to any later call is ignored.
	 */
	private static PaymentDB instance;	
	private DatabaseHelper dbHelper;
	private static StringCodec encoder = StringCodec.getInstance();
	
	private PaymentDB(Context context) 
	{
		dbHelper = DatabaseHelper.getInstance(context);
	}

	public static PaymentDB getInstance(Context context) 
	{
		if (instance == null) 
		{
			instance = new PaymentDB(context);
		}
		return instance;
	}

	public void saveRequestOrder(String orderID, String payment) 
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try 
		{
			// Stored values are encoded, so any lookup by order id must encode its argument too,
			// as deleteRequestOrder does.
			db.execSQL("insert into " + TABLE_NAME + "(" + COLUMN_ORDER_ID
					+ "," + COLUMN_PAYMENT + ") values(?,?)", new Object[] {
					encoder.encode(orderID), encoder.encode(payment) });
			DebugLog.d("PaymentDB", "add orderId:" + orderID + " into check list");
		} catch (Exception e) 
		{
			// Insert failures are swallowed and are logged only when DebugConfig.DEBUG is set.
			if(DebugConfig.DEBUG) Log.e("paymentDB", "insert order error", e);
		}
	}

	// 将已经检测了的orderid,删除
	public void deleteRequestOrder(String orderID) 
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls the
		// delete back.
		db.beginTransaction();
		try 
		{
			String sql = "delete from " + TABLE_NAME + " where "
					+ COLUMN_ORDER_ID + " = ?";
			// Deleting an id that is not stored changes no rows and raises no error.
			db.execSQL(sql, new Object[] { encoder.encode(orderID) });
			db.setTransactionSuccessful();
		} catch (Exception e) 
		{
			e.printStackTrace();
		} finally 
		{
			db.endTransaction();
		}
	}

	/**
	 * Reads from the database the caller passes in instead of the helper's.
	 */
	public ArrayList<PaymentOrder> getAllPayments(SQLiteDatabase db)
	{
		return readPayments(db);
	}
	
	/**
	 * Returns an empty list when the table has no rows and null when the query or cursor fails, so
	 * callers must handle both.
	 */
	private static ArrayList<PaymentOrder> readPayments(SQLiteDatabase db)
	{
		Cursor cursor = null;
		ArrayList<PaymentOrder> payments = new ArrayList<PaymentOrder>();
		try 
		{
			cursor = db.rawQuery("select * from " + TABLE_NAME, null);

			ParseResult props = null;
			while(cursor.moveToNext())
			{
				// Rows whose payment column is null are skipped. A row whose parsed value is not a
				// PaymentOrder is dropped by the inner catch without stopping the loop.
				String temp = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PAYMENT));
				if(temp != null)
				{
					props = DataParser.parse(121, encoder.decode(temp));
					try
					{
						payments.add((PaymentOrder) props.getValue());
					}
					catch(Exception e)
					{
						if(DebugConfig.DEBUG) e.printStackTrace();
					}
				}
			}
			return payments;
		} catch (Exception e) 
		{
			return null;
		} finally 
		{
			// The cursor is closed on every path, including the early return of null.
			if (cursor != null)
				cursor.close();
		}
	}

	public ArrayList<PaymentOrder> getAllPayments() 
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return readPayments(db);
	}
}
