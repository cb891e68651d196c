/*
 * Thin singleton front for NF-e / NFC-e work. Each sale operation first checks that an NFDaldanor
 * configuration exists, copies the Venda into a fresh VendaNF wrapped in a DaldanorNF, and hands
 * that to the NFDaldanor taken from PdvDaldanor when the instance was built. Printing and
 * service-status queries skip the sale copy and pass their arguments straight through.
 */
package daldanor.nf;

import daldanor.common.exceptions.UserException;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.nf.NFDaldanor;
import daldanor.pdv.nf.VendaNF;

import java.io.ByteArrayOutputStream;

public class Nf
{

	private static Nf instance;

	/**
	 * Null when PdvDaldanor has no NF configuration; every public method calls validaNf before
	 * touching it.
	 */
	private NFDaldanor nfDaldanor;

	protected Nf()
	{
		nfDaldanor = PdvDaldanor.get().getNfDaldanor();
	}

	public static Nf getInstance()
	{
		// Created on first call. The NF configuration is read once in the constructor, so later
		// changes in PdvDaldanor are not seen.
		if ( instance == null )
		{
			instance = new Nf();
		}
		return instance;
	}

	private void validaNf()
	{
		if ( nfDaldanor == null )
		{
			throw new UserException( "As configurações de NF-e / NFC-e não foi encontrado para emissão do cupom" );
		}
	}

	public DaldanorNF enviaVenda( Venda venda )
	{
		validaNf();
		DaldanorNF daldanorNF = new DaldanorNF();
		VendaNF vendaNF = new VendaNF();
		venda.decodeToVendaNF( vendaNF );
		daldanorNF.setVendaNF( vendaNF );

		// Only an open sale is issued as an NFC-e; a sale in any other situation is sent as a
		// cancellation, the same call cancelaVenda makes.
		if ( venda.getSituacao().equivalente( VendaSituacao.ABERTA ) )
		{
			return nfDaldanor.enviaNfce( daldanorNF );
		}
		else
		{
			return nfDaldanor.enviaCancelamento( daldanorNF );
		}
	}

	public DaldanorNF cancelaVenda( Venda venda )
	{
		validaNf();
		DaldanorNF daldanorNF = new DaldanorNF();
		VendaNF vendaNF = new VendaNF();
		venda.decodeToVendaNF( vendaNF );
		daldanorNF.setVendaNF( vendaNF );
		return nfDaldanor.enviaCancelamento( daldanorNF );
	}

	public DaldanorNF consultarUltimoFiscal( Venda venda )
	{
		validaNf();
		DaldanorNF daldanorNF = new DaldanorNF();
		VendaNF vendaNF = new VendaNF();
		venda.decodeToVendaNF( vendaNF );
		daldanorNF.setVendaNF( vendaNF );
		return nfDaldanor.consultarUltimoFiscal( daldanorNF );
	}

	public String imprimeCupom( ByteArrayOutputStream byteArrayOutputStream )
	{
		validaNf();
		return nfDaldanor.ImpressaoCupom( byteArrayOutputStream );
	}

	public DaldanorNF consultaStatusServico( DaldanorNF daldanorNF )
	{
		validaNf();
		return nfDaldanor.consultaStatusServico( daldanorNF );
	}

}
