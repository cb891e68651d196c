/*
 * Base DAO context holding two managers: one for the register database pdvCad.db and one for the
 * movement database whose path comes from PdvFabrica. Subclasses supply connections and reopening,
 * while the constructor prepares directories and the movement file. getDao and getDaoMov route
 * lookups to the register and movement managers, and transactions run only against the movement
 * manager.
 */
package daldanor.pdv;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.AppType;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.persistance.DaoContext;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.Entity;
import daldanor.common.persistance.GenericDao;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.FileUtil;
import daldanor.entidades.Pdv;
import daldanor.sincronizacao.DaldanorSincronizacao;

import java.io.File;
import java.util.Date;
import java.util.function.BiConsumer;
import java.util.function.Function;

public abstract class DaoContextImpl implements DaoContext
{
	protected DaoManager daoManagerCad;
	protected DaoManager daoManagerMov;
	/**
	 * Evaluated during field initialization, before this constructor's body and any subclass
	 * constructor.
	 */
	protected String pathCad = PdvFabrica.getInstance().getConnectionUrl() + "pdvCad.db";
	protected String pathMov;

	private final static long MINUTE_MILLIS = 1000L * 60L;

	/**
	 * Reads the movement path again first, so doReOpen connects to the file PdvFabrica names now.
	 */
	public void reOpen() throws Exception
	{
		pathMov = PdvFabrica.getInstance().getArquivoDBMov();
		doReOpen();
	}

	public abstract void doReOpen() throws Exception;

	public abstract DaldanorConnection getConnection( String path );

	public DaoContextImpl()
	{
		pathMov = PdvFabrica.getInstance().getArquivoDBMov();
		
		if ( !new File( pathCad ).getParentFile().exists() )
		{
			new File( pathCad ).getParentFile().mkdirs();
		}

		// When the movement file is missing, the template is downloaded and copied under the
		// movement name, with "pdvMov" replaced by the current date (slashes removed) plus "Mov".
		// If the download returns false, nothing is copied and no error is raised.
		if ( !new File( pathMov ).exists() )
		{
			try
			{
				if ( DaldanorSincronizacao.downloadTemplateMov( PdvFabrica.getInstance().carregaConfigLocal().getGuidPdv() ) )
				{
					String nomeArq = pathMov.replace( "pdvMov", ( DateUtils.dateToStr( new Date() ).replace( "/", "" ) + "Mov" ) );
					FileUtil.copyFile( PdvFabrica.getInstance().getConnectionUrl() + "pdvMov.db", nomeArq );
				}
			}
			catch ( Exception e )
			{
				DaldanorLogger.error( e );
				throw new ApplicationException( e );
			}
		}
	}

	protected void rodaMetadata( int versaoDbAtual, DaldanorConnection conn, DaldanorConnection connTemplate )
	{
		// The try-with-resources closes the template connection after migration, even on failure;
		// errors become ApplicationException.
		try ( DaldanorConnection connT = connTemplate )
		{
			MetadataMovimento.rodaMetadata( versaoDbAtual, conn, connTemplate );
		}
		catch ( Exception e )
		{
			DaldanorLogger.error( e );
			throw new ApplicationException( e );
		}

	}

	protected void baixarTemplateMov()
	{
		try
		{
			// A false result and any exception both end as the same ApplicationException with the
			// user message; the cause is only logged.
			if ( !DaldanorSincronizacao.downloadTemplateMov( PdvFabrica.getInstance().carregaConfigLocal().getGuidPdv() ) )
			{
				throw new ApplicationException();
			}
		}
		catch ( Exception e )
		{
			DaldanorLogger.error( e );
			throw new ApplicationException( "Problema ao atualizar o banco de movimento, não foi possível conectar no servidor para fazer o download dos templates, reiniciar o pdv!" );
		}
	}

	@Override
	public <E extends Entity<K>, T extends GenericDao<E, K>, K> T getDao( Class<T> daoClass )
	{
		return daoManagerCad.getDao( daoClass );
	}

	@Override
	public <E extends Entity<K>, T extends GenericDao<E, K>, K> T getDaoMov( Class<T> daoClass )
	{
		return daoManagerMov.getDao( daoClass );
	}

	@Override
	public AppType getAppType()
	{
		return AppType.PDV;
	}

	/**
	 * Builds a key prefix in decimal fields: the PDV code from 10^16 upward, the store code in the
	 * 4 digits from 10^12, minutes since the epoch modulo 1 000 000 in the next 6 digits, and the
	 * lowest 6 digits left zero.
	 */
	@Override
	public long getKeyPreffix()
	{
		// Código PDV, Código Loja, Tempo

		long tmAgora = System.currentTimeMillis() / MINUTE_MILLIS % 1_000_000L;
		Pdv pdv = PdvDaldanor.get().getPdv();
		// Example: PDV 3, store 7 and minute value 123456 give 30_007_123_456_000_000. The minute
		// field wraps about every 694 days, and a PDV code of 923 or more overflows a long.
		long ret = pdv.getCodigo() * 10_000_000_000_000_000L;
		ret += pdv.getLoja().getCodigo() * 1_000_000_000_000L;
		ret += tmAgora * 1_000_000L;

		return ret;
	}

	@Override
	public GenericDao<?, ?> getAnonimousDao( Class<?> daoClass )
	{
		return null;
	}

	public void close() throws Exception
	{
		daoManagerCad.close();
		daoManagerMov.close();
	}

	@Override
	public <T, R> R unblocableTransaction( T input, Function<T, R> execution, BiConsumer<T, Exception> exceptionHanddler )
	{
		return daoManagerMov.unblocableTransaction( input, execution, exceptionHanddler );
	}

}
