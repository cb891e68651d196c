/*
 * Lazily creates one DaoContextDesktopImpl in a static field shared by every instance. shutDown
 * and reOpenDB do nothing until it exists, and they print any failure rather than throw it.
 */
package daldanor.pdv;

import daldanor.common.persistance.DaoContext;
import daldanor.common.persistance.DaoContextDiscover;

public class DaoContextListner implements DaoContextDiscover
{

	private static DaoContext daoContext;

	@Override
	public DaoContext getDaoManagerImpl()
	{
		if ( daoContext == null )
		{
			daoContext = new DaoContextDesktopImpl();
		}
		return daoContext;
	}

	public static void shutDown()
	{
		try
		{
			if ( daoContext == null )
			{
				return;
			}
			( (DaoContextImpl) daoContext ).close();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	public static void reOpenDB()
	{
		try
		{
			if ( daoContext == null )
			{
				return;
			}
			( (DaoContextImpl) daoContext ).reOpen();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

}
