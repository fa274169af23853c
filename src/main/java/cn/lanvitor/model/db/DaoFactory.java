package cn.lanvitor.model.db;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Hands out one instance per DAO class. The DAO constructors are private, so they are opened
 * through reflection.
 */
public final class DaoFactory
{
	private static final HashMap<Class<?>, Object> daos = new HashMap<Class<?>, Object>();

	private DaoFactory()
	{
	}

	public static synchronized <T> T getDao(Class<T> daoClass)
	{
		Object dao = daos.get(daoClass);
		if (dao == null)
		{
			try
			{
				Constructor<T> constructor = daoClass.getDeclaredConstructor();
				constructor.setAccessible(true);
				dao = constructor.newInstance();
			}
			catch (Exception e)
			{
				throw new IllegalStateException("cannot create " + daoClass.getName(), e);
			}
			daos.put(daoClass, dao);
		}
		return daoClass.cast(dao);
	}
}
