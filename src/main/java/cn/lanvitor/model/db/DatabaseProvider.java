package cn.lanvitor.model.db;

import android.content.Context;

/**
 * Keeps the one DatabaseHelper of the process, so every DAO shares the same open database.
 */
public final class DatabaseProvider
{
	private static DatabaseHelper helper;

	private DatabaseProvider()
	{
	}

	public static synchronized DatabaseHelper getInstance(Context context)
	{
		if (helper == null)
		{
			helper = new DatabaseHelper(context.getApplicationContext());
		}
		return helper;
	}
}
