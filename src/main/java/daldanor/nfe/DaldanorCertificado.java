/*
 * Loads a PFX certificate from bytes and, when state, environment and schema path are given,
 * builds the ConfiguracoesNfe used for transmission. Every constructor validates and loads the
 * certificate first. The five- and six-argument constructors then call criarConfiguracoes, which
 * needs the loaded certificate and, for the six-argument one, the optional CA chain stream set
 * just before. Validation failures both post an error in the main form's status and throw
 * UserException.
 */
package daldanor.nfe;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.StringUtil;
import daldanor.tela.FormPrincipal;

import br.com.swconsultoria.certificado.Certificado;
import br.com.swconsultoria.certificado.CertificadoService;
import br.com.swconsultoria.certificado.exception.CertificadoException;
import br.com.swconsultoria.nfe.dom.ConfiguracoesNfe;
import br.com.swconsultoria.nfe.dom.enuns.AmbienteEnum;
import br.com.swconsultoria.nfe.dom.enuns.EstadosEnum;

import java.io.ByteArrayInputStream;
import java.time.ZoneId;

/**
 *
 * Classe responsável por representar um certificado NFe
 *
 *
 */
public class DaldanorCertificado
{

	/**
	 * Stays null when the object is built with the two- or three-argument constructors, because
	 * those never call criarConfiguracoes.
	 */
	private ConfiguracoesNfe config;
	private Certificado certificado;
	private String estado;
	/**
	 * -1 means not configured; 1 selects production and any other value selects homologation.
	 */
	private int ambiente;
	private String schema;
	/**
	 * Optional CA chain, attached to the configuration when present; reiniciaCacert rewinds it so
	 * the same bytes can be read again.
	 */
	private ByteArrayInputStream arquivoCacert;

	public DaldanorCertificado( byte[] arquivoCertificado, String senhaCertificado, String estado,
		int ambiente, String caminhoSchema, byte[] arquivoCadeiaCertificado )
	{
		DaldanorLogger.info( "Criando certificado {estado: " + estado + ", ambiente: " + ambiente + ", caminhoSchema: " + caminhoSchema + "}" );

		this.estado = estado;
		this.ambiente = ambiente;
		this.schema = caminhoSchema;
		if ( arquivoCadeiaCertificado != null )
		{
			arquivoCacert = new ByteArrayInputStream( arquivoCadeiaCertificado );
		}
		carregaCertificado( arquivoCertificado, senhaCertificado );
		criarConfiguracoes();
	}

	public DaldanorCertificado( byte[] arquivoCertificado, String senhaCertificado, String estado,
		int ambiente, String caminhoSchema )
	{
		this.estado = estado;
		this.ambiente = ambiente;
		this.schema = caminhoSchema;
		carregaCertificado( arquivoCertificado, senhaCertificado );
		criarConfiguracoes();
	}

	public DaldanorCertificado( byte[] arquivoCertificado, String senhaCertificado )
	{
		carregaCertificado( arquivoCertificado, senhaCertificado );
	}

	public DaldanorCertificado( byte[] arquivoCertificado, String senhaCertificado, byte[] arquivoCadeiaCertificado )
	{
		if ( arquivoCadeiaCertificado != null )
		{
			arquivoCacert = new ByteArrayInputStream( arquivoCadeiaCertificado );
		}
		carregaCertificado( arquivoCertificado, senhaCertificado );
	}

	private void criarConfiguracoes()
	{
		try
		{
			if ( ambiente == -1 || StringUtil.nullOrEmpty( estado, schema ) )
			{
				String mensagem = "Não foram encontrado as configurações Ambiente, Estado ou Schema para transmitir a NF";
				FormPrincipal.getInstace().geraStatus( mensagem, true );
				throw new UserException( mensagem );
			}
			// EstadosEnum.valueOf throws IllegalArgumentException for a state name that is not an
			// enum constant; only CertificadoException is caught here.
			config = ConfiguracoesNfe.criarConfiguracoes( EstadosEnum.valueOf( estado ), ambiente == 1 ? AmbienteEnum.PRODUCAO : AmbienteEnum.HOMOLOGACAO, certificado, schema );

			if ( arquivoCacert != null )
			{
				config.setCacert( arquivoCacert );
			}
		}
		catch ( CertificadoException e )
		{
			// Formats the certificate's 14-character CNPJ as 00.000.000/0000-00, which is 18
			// characters; a shorter value makes substring throw.
			String mensagem = certificado.getCnpjCpf().substring( 0, 2 ) + "." + certificado.getCnpjCpf().substring( 2, 5 ) + "." + certificado.getCnpjCpf().substring( 5, 8 ) + "/" + certificado.getCnpjCpf().substring( 8, 12 ) + "-" + certificado.getCnpjCpf().substring( 12, 14 );
			mensagem = "[cnpj:" + mensagem + "]: " + e.getMessage();
			// The 27 skipped characters are the 6 of "[cnpj:", the 18 of the formatted CNPJ and
			// the 3 of "]: ". The status therefore shows only the library message, while the
			// thrown exception keeps the CNPJ.
			FormPrincipal.getInstace().geraStatus( mensagem.substring( 0, mensagem.indexOf( "[cnpj:" ) ) + mensagem.substring( ( mensagem.indexOf( "[cnpj:" ) + 27 ) ), true );
			throw new UserException( mensagem );
		}

		// Reached only when configuration succeeded; the timeout is 30 000 ms and the zone follows
		// the JVM default.
		config.setTimeout( 30_000 );
		config.setZoneId( ZoneId.systemDefault() );
	}

	public ConfiguracoesNfe getConfiguracoesNfe()
	{
		return config;
	}

	public String getCnpjCpf()
	{
		return certificado.getCnpjCpf();
	}

	public boolean isVencido()
	{
		return !certificado.isValido();
	}

	public long getDiasRestante()
	{
		return certificado.getDiasRestantes();
	}

	private void carregaCertificado( byte[] arquivoCertificado, String senhaCertificado )
	{
		String mensagem = null;

		// Checks run in order and the first failure wins: missing file, then empty file, then
		// missing password.
		if ( arquivoCertificado == null )
		{
			mensagem = "Faltando configuração do arquivo do certificado para transmitir a NF";
		}
		else if ( arquivoCertificado.length == 0 )
		{
			mensagem = "Informado arquivo de certificado vazio para transmitir a NF";
		}
		else if ( StringUtil.nullOrEmpty( senhaCertificado ) )
		{
			mensagem = "Faltando senha do certificado vazio para transmitir a NF";
		}

		if ( mensagem != null )
		{
			FormPrincipal.getInstace().geraStatus( mensagem, true );
			throw new UserException( mensagem );
		}

		try
		{
			// Any exception from the library is printed, logged, shown in the status and rethrown
			// as UserException carrying the same message.
			certificado = CertificadoService.certificadoPfxBytes( arquivoCertificado, senhaCertificado );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			FormPrincipal.getInstace().geraStatus( "Erro ao carregar o certificado NF(C)-e: " + e.getMessage(), true );
			DaldanorLogger.error( e );
			throw new UserException( "Erro ao carregar o certificado NF(C)-e: " + e.getMessage() );
		}
	}

	public ByteArrayInputStream getArquivoCacert()
	{
		return arquivoCacert;
	}

	public void reiniciaCacert()
	{
		// reset returns to the mark, which for a ByteArrayInputStream defaults to the start of the
		// array.
		if ( arquivoCacert != null )
		{
			arquivoCacert.reset();
		}
	}

	public String getEstado()
	{
		return estado;
	}

}
