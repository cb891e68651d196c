/*
 * Desktop DAO context over SQLite files. After the base constructor settles the movement path, it
 * opens managers for the register and movement databases and checks the pdvMov.db template beside
 * the movement file against the application version. On a mismatch it downloads a new template,
 * then migrates the movement database from the template.
 */
package daldanor.pdv;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.persistence.ConnectionFactory;

import java.io.File;
import java.sql.SQLException;

public class DaoContextDesktopImpl extends DaoContextImpl
{
	public DaoContextDesktopImpl()
	{
		daoManagerCad = DaoManagerImpl.newManagerSqLite( getConnection( pathCad ) );
		daoManagerMov = DaoManagerImpl.newManagerSqLite( getConnection( pathMov ) );

		// The template sits in the same directory as the movement file; this connection is closed
		// by rodaMetadata, or here if the download fails.
		DaldanorConnection connTemptate = getConnection( pathMov.substring( 0, ( pathMov.lastIndexOf( File.separator ) + 1 ) ) + "pdvMov.db" );

		if ( getVersaoApp() != getVersaoDb( connTemptate ) )
		{
			try
			{
				baixarTemplateMov();
			}
			catch ( RuntimeException e )
			{
				try
				{
					connTemptate.close();
				}
				catch ( Exception ce )
				{
					e.addSuppressed( ce );
				}
				throw e;
			}
		}

		rodaMetadata( getVersaoDb( daoManagerMov.getConnection() ), daoManagerMov.getConnection(), connTemptate );
	}

	@Override
	public void doReOpen() throws Exception
	{
		( (DaoManagerImpl) daoManagerCad ).reOpenDb( getConnection( pathCad ) );
		( (DaoManagerImpl) daoManagerMov ).reOpenDb( getConnection( pathMov ) );
	}

	@Override
	public DaldanorConnection getConnection( String path )
	{
		return ConnectionFactory.createConnection( path );
	}

	private int getVersaoDb( DaldanorConnection conn )
	{
		try ( DaldanorPreparedStatement pp = conn.prepareStatement( "pragma user_version;" ) )
		{
			try ( DaldanorResultSet rs = pp.executeQuery() )
			{
				if ( rs.next() )
				{
					return rs.getInt( "user_version" );
				}
			}
		}
		catch ( SQLException e )
		{
			DaldanorLogger.error( e );
		}
		return 1;
	}

	private static int getVersaoApp()
	{
		// Joins the first three dot-separated parts: "3", "12" and "13" give 31213, which is
		// compared with the SQLite user_version.
		String[] decodeVersao = "3.12.13.Cliente.01".split( "\\." );
		String versao = "";
		for ( int i = 0; i <= 2; i++ )
		{
			versao += decodeVersao[i];
		}
		return Integer.parseInt( versao );
	}
}
