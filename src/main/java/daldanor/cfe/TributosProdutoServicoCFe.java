/*
 * Builds the tax groups of one sale item for a CF-e from a VendaItem. Services get an ISSQN group,
 * goods get an ICMS group chosen by CST or CSOSN, and every item gets PIS and COFINS groups picked
 * by their CST codes. All the work happens in the constructor, which fills the private fields
 * through the private set methods and also writes the item's CFOP into the given
 * ProdutoServicoCFe; afterwards the object is only read through getters. Call order matters:
 * setCsosn runs after setIcms and replaces its result, and a null item or one without a mercadoria
 * leaves every field null.
 */
package daldanor.cfe;

import daldanor.cfe.CofinsCFe.COFINS;
import daldanor.cfe.CofinsCFe.COFINSST;
import daldanor.cfe.PisCFe.PIS;
import daldanor.cfe.PisCFe.PISST;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.entidades.CsosnIcms;
import daldanor.entidades.CstIcms;
import daldanor.entidades.CstPisCofins;
import daldanor.entidades.Loja;
import daldanor.entidades.TipoMercadoria;
import daldanor.entidades.VendaItem;

public class TributosProdutoServicoCFe {

	/**
	 * Stays null unless the mercadoria has at least one approximate-tax rate above zero for the
	 * item's store, as checked in setValorAproxImpostos.
	 */
	@AnotacoesCFe(tagXML = "vItem12741", ordenacao = 1, tamanhoCampo = 15, digitos = 2, noPai = "imposto")
	private Double vrAproxTrib;

	/**
	 * Null for services and for goods with neither CST nor CSOSN; it can also be an IcmsCFe
	 * holding no group when the code matches no branch.
	 */
	@AnotacoesCFe(tagXML = "ICMS", ordenacao = 2, descricao = " ICMS da Operação própria e ST")
	private IcmsCFe icmsCFe;

	/**
	 * setPis leaves an empty PIS here when the item has no PIS CST, and sets it to null only when
	 * a CST is present but matches none of its branches.
	 */
	@AnotacoesCFe(tagXML = "PIS", ordenacao = 3, obrigatorio = true, descricao = "PIS")
	private PIS pis;

	@AnotacoesCFe(tagXML = "PISST", ordenacao = 4)
	private PISST pisst;

	@AnotacoesCFe(tagXML = "COFINS", ordenacao = 5, obrigatorio = true)
	private COFINS cofins;

	@AnotacoesCFe(tagXML = "COFINSST", ordenacao = 6)
	private COFINSST cofinsst;

	@AnotacoesCFe(tagXML = "ISSQN", ordenacao = 7, descricao = "ISSQN")
	private IssqnCFe issqnCFe;

	/**
	 * When vendaItem and its mercadoria are present, produtoServicoCFe must be non-null because
	 * its CFOP is always set. getCfop must hold a decimal integer, or Integer.parseInt throws
	 * NumberFormatException and construction fails.
	 */
	public TributosProdutoServicoCFe(VendaItem vendaItem, ProdutoServicoCFe produtoServicoCFe){

		if((vendaItem != null) && (vendaItem.getMercadoria() != null)){
			TipoMercadoria tipoMercadoria = vendaItem.getMercadoria().getTipo();

			if(tipoMercadoria == TipoMercadoria.SERVICO){
				setIssqn(vendaItem);
			}else {
				setIcms(vendaItem);
				setCsosn(vendaItem);
			}
			setPis(vendaItem);
			setCofins(vendaItem);
			// Reaches the store through getVenda().getPdv().getLoja(), so the item must be linked
			// to a sale, a PDV and a store.
			setValorAproxImpostos(vendaItem);

			produtoServicoCFe.setCfop(Integer.parseInt(vendaItem.getCfop()));
		}
	}

	public Double getVrAproxTrib() {
		return vrAproxTrib;
	}

	public IcmsCFe getIcmsCFe() {
		return icmsCFe;
	}

	public PIS getPis() {
		return pis;
	}

	public PISST getPisst() {
		return pisst;
	}

	public COFINS getCofins() {
		return cofins;
	}

	public COFINSST getCofinsst() {
		return cofinsst;
	}

	public IssqnCFe getIssqnCFe() {
		return issqnCFe;
	}

	/**
	 * An empty CST leaves icmsCFe untouched. CST 00, 20 and 90 yield ICMS00 with origin, CST and
	 * the item's ICMS rate; CST 40, 41 and 60 yield ICMS40 with origin and CST only; any other
	 * code leaves the new IcmsCFe without a group.
	 */
	private void setIcms(VendaItem vendaItem) {
		if(!StringUtil.nullOrEmpty(vendaItem.getCstIcms())){
			icmsCFe = new IcmsCFe();
			CstIcms cstIcms = CstIcms.fromCodigo(Integer.parseInt(vendaItem.getCstIcms()));
			

			if(Utils.in(cstIcms, CstIcms.CST_ICMS_00, CstIcms.CST_ICMS_20, CstIcms.CST_ICMS_90)){
				IcmsCFe.ICMS00 icms00 = icmsCFe.new ICMS00();
				icms00.setOrigem(vendaItem.getMercadoria().getOrigem().getCodigo());
				icms00.setCst(Integer.valueOf(vendaItem.getCstIcms()));
				icms00.setAliq(vendaItem.getAliqIcms());
				icmsCFe.setIcms00(icms00);
			}
			
			if(Utils.in(cstIcms, CstIcms.CST_ICMS_40, CstIcms.CST_ICMS_41, CstIcms.CST_ICMS_60)){
				IcmsCFe.ICMS40 icms40 = icmsCFe.new ICMS40();
				icms40.setOrigem(vendaItem.getMercadoria().getOrigem().getCodigo());
				icms40.setCst(Integer.valueOf(vendaItem.getCstIcms()));
				icmsCFe.setIcms40(icms40);
			}
		}

	}

	/**
	 * CSOSN 102, 300, 400 and 500 map to ICMSSN102 without a rate, and 900 maps to ICMSSN900 with
	 * the item's ICMS rate; other codes leave an empty IcmsCFe.
	 */
	private void setCsosn(VendaItem vendaItem) {
		if(!StringUtil.nullOrEmpty(vendaItem.getCsosn())){
			// Replaces the instance made by setIcms, so the CSOSN takes precedence whenever both
			// codes are filled.
			icmsCFe = new IcmsCFe();
			CsosnIcms icmsCsosn = CsosnIcms.fromCodigo(Integer.parseInt(vendaItem.getCsosn()));

			if(Utils.in(icmsCsosn, CsosnIcms.CSOSN_ICMS_102, CsosnIcms.CSOSN_ICMS_300, CsosnIcms.CSOSN_ICMS_400, CsosnIcms.CSOSN_ICMS_500)){
				IcmsCFe.ICMSSN102 icmssn102 = icmsCFe.new ICMSSN102();
				icmssn102.setOrigem(vendaItem.getMercadoria().getOrigem().getCodigo());
				icmssn102.setCsosn(Integer.valueOf(vendaItem.getCsosn()));
				icmsCFe.setIcmssn102(icmssn102);
			}
			
			if(icmsCsosn == CsosnIcms.CSOSN_ICMS_900) {
				IcmsCFe.ICMSSN900 icmssn900 = icmsCFe.new ICMSSN900();
				icmssn900.setOrigem(vendaItem.getMercadoria().getOrigem().getCodigo());
				icmssn900.setCsosn(Integer.valueOf(vendaItem.getCsosn()));
				icmssn900.setAliq(vendaItem.getAliqIcms());
				icmsCFe.setIcmssn900(icmssn900);
			}
		}
	}
	
	/**
	 * Creates the PIS wrapper first so it exists even when the CST is empty, then adds the group
	 * matching the CST: 01, 02 and 05 by percentage, 03 by quantity, 04 and 06 to 09 as non-taxed,
	 * 49 as PISSN, and 99 as PISOutr.
	 */
	private void setPis(VendaItem vendaItem){
		PisCFe pisCFe = new PisCFe();
		pis = pisCFe.new PIS();
	
		if(!StringUtil.nullOrEmpty(vendaItem.getCstPis())){					
			CstPisCofins cstPis = CstPisCofins.fromCodigo(Integer.parseInt(vendaItem.getCstPis()));
			
			if(Utils.in(cstPis, CstPisCofins.CST_PIS_COFINS_01, CstPisCofins.CST_PIS_COFINS_02, CstPisCofins.CST_PIS_COFINS_05)){
				
				PIS.PISAliq pisAliq = pis.new PISAliq();
				pisAliq.setCst(Integer.valueOf(vendaItem.getCstPis()));
				pisAliq.setVrBase(vendaItem.getBcPis());				
				// The item stores the rate as a percentage while the group takes a fraction:
				// aliqPis 1.65 becomes 0.0165.
				pisAliq.setAliq((vendaItem.getAliqPis()/100));
				pis.setPisAliq(pisAliq);				
			}	
			
			if(cstPis == CstPisCofins.CST_PIS_COFINS_03){
				
				PIS.PISQtde pisQtde = pis.new PISQtde();
				pisQtde.setCst(Integer.valueOf(vendaItem.getCstPis()));
				pisQtde.setQtdeBase(vendaItem.getQtde());				
				pisQtde.setVrAliq(vendaItem.getAliqPisValor());
				pis.setPisQtde(pisQtde);				
			}
			
			if(Utils.in(cstPis, CstPisCofins.CST_PIS_COFINS_04, CstPisCofins.CST_PIS_COFINS_06, CstPisCofins.CST_PIS_COFINS_07,
					CstPisCofins.CST_PIS_COFINS_08, CstPisCofins.CST_PIS_COFINS_09)){
				
				PIS.PISNT pisnt = pis.new PISNT();
				pisnt.setCst(Integer.valueOf(vendaItem.getCstPis()));								
				pis.setPisnt(pisnt);				
			}
			
			if(cstPis == CstPisCofins.CST_PIS_COFINS_49){				
				PIS.PISSN pissn = pis.new PISSN();
				pissn.setCst(Integer.valueOf(vendaItem.getCstPis()));								
				pis.setPissn(pissn);				
			}
			
			if(cstPis == CstPisCofins.CST_PIS_COFINS_99){
				
				PIS.PISOutr pisOutr = pis.new PISOutr();
				pisOutr.setCst(Integer.valueOf(vendaItem.getCstPis()));
		
				// When neither a per-unit rate nor a percentage rate is given, the base is still
				// sent with a zero rate.
				if((Utils.ubx(vendaItem.getAliqPisValor()) == 0.0) && (Utils.ubx(vendaItem.getAliqPis()) == 0.0)){
					pisOutr.setVrBase(vendaItem.getBcPis());					
					pisOutr.setAliq(0.0);
				}				
				// Rates are only filled when the item has a positive PIS value. A per-unit rate
				// fills quantity and value per unit, a percentage fills base and rate/100, and if
				// both rates are positive both pairs are set. With a positive rate but a zero PIS
				// value, only the CST is sent.
				if(Utils.ubx(vendaItem.getVrPis()) > 0.0){
					if(Utils.ubx(vendaItem.getAliqPisValor()) > 0.0){						
						pisOutr.setQtde(vendaItem.getQtde());
						pisOutr.setVrAliq(vendaItem.getAliqPisValor());
					}
					
					if(Utils.ubx(vendaItem.getAliqPis()) > 0.0){						
						pisOutr.setVrBase(vendaItem.getBcPis());						
						pisOutr.setAliq((vendaItem.getAliqPis()/100));
					}
				}
				
				pis.setPisOutr(pisOutr);
			}
			
			// A filled CST that matched no branch leaves the wrapper empty, so it is dropped to
			// null.
			if((pis.getPisAliq() == null) && (pis.getPisQtde() == null) && (pis.getPisOutr() == null) && (pis.getPisnt() == null) && (pis.getPissn() == null)){
				pis = null;
			}
		}
	}
	
	/**
	 * Mirrors setPis using the item's COFINS fields, the same CST groups and the same
	 * percentage-to-fraction division (aliqCofins 7.6 gives 0.076).
	 */
	private void setCofins(VendaItem vendaItem) {
		CofinsCFe cofinsCFe = new CofinsCFe();
		cofins = cofinsCFe.new COFINS();
		if(!StringUtil.nullOrEmpty(vendaItem.getCstCofins())){
			
			CstPisCofins cstCofins = CstPisCofins.fromCodigo(Integer.parseInt(vendaItem.getCstCofins()));
						
			if(Utils.in(cstCofins, CstPisCofins.CST_PIS_COFINS_01, CstPisCofins.CST_PIS_COFINS_02, CstPisCofins.CST_PIS_COFINS_05)){
				
				COFINS.COFINSAliq cofinsAliq = cofins.new COFINSAliq();
				cofinsAliq.setCst(Integer.valueOf(vendaItem.getCstCofins()));
				cofinsAliq.setVrBase(vendaItem.getBcCofins());				
				cofinsAliq.setAliq((vendaItem.getAliqCofins()/100));
				cofins.setCofinsAliq(cofinsAliq);				
			}
					
			if(cstCofins == CstPisCofins.CST_PIS_COFINS_03){
				
				COFINS.COFINSQtde cofinsQtde = cofins.new COFINSQtde();
				cofinsQtde.setCst(Integer.valueOf(vendaItem.getCstCofins()));
				cofinsQtde.setQtde(vendaItem.getQtde());				
				cofinsQtde.setVrAliq(vendaItem.getAliqCofinsValor());
				cofins.setCofinsQtde(cofinsQtde);				
			}
						
			if(Utils.in(cstCofins, CstPisCofins.CST_PIS_COFINS_04, CstPisCofins.CST_PIS_COFINS_06, CstPisCofins.CST_PIS_COFINS_07,
				CstPisCofins.CST_PIS_COFINS_08, CstPisCofins.CST_PIS_COFINS_09)){
				
				COFINS.COFINSNT cofinsnt = cofins.new COFINSNT();
				cofinsnt.setCst(Integer.valueOf(vendaItem.getCstCofins()));								
				cofins.setCofinsnt(cofinsnt);				
			}
						
			if(cstCofins == CstPisCofins.CST_PIS_COFINS_49){
				
				COFINS.COFINSSN cofinssn = cofins.new COFINSSN();
				cofinssn.setCst(Integer.valueOf(vendaItem.getCstCofins()));								
				cofins.setCofinssn(cofinssn);				
			}
					
			if(cstCofins == CstPisCofins.CST_PIS_COFINS_99){
				
				COFINS.COFINSOutr cofinsOutr = cofins.new COFINSOutr();
				cofinsOutr.setCst(Integer.valueOf(vendaItem.getCstCofins()));
				
				if((Utils.ubx(vendaItem.getAliqCofinsValor()) == 0.0) && (Utils.ubx(vendaItem.getAliqCofins()) == 0.0)){
					cofinsOutr.setVrBase(vendaItem.getBcCofins());
					cofinsOutr.setAliq(0.0);
				}
					
				if(Utils.ubx(vendaItem.getVrCofins()) > 0.0){
					if(Utils.ubx(vendaItem.getAliqCofinsValor()) > 0.0){						
						cofinsOutr.setQtde(vendaItem.getQtde());
						cofinsOutr.setVrAliq(vendaItem.getAliqCofinsValor());
					}
					
					if(Utils.ubx(vendaItem.getAliqCofins()) > 0.0){						
						cofinsOutr.setVrBase(vendaItem.getBcCofins());
						cofinsOutr.setAliq((vendaItem.getAliqCofins()/100));
					}
				}
				cofins.setCofinsOutr(cofinsOutr);
			}
			
			if((cofins.getCofinsAliq() == null) && (cofins.getCofinsQtde() == null) && (cofins.getCofinsOutr() == null) && (cofins.getCofinsnt() == null) && (cofins.getCofinssn() == null)){
				cofins = null;
			}
		}		
	}
	
	/**
	 * Clears any ICMS group and fills the ISSQN group from the item's net value and its ICMS rate
	 * field.
	 */
	private void setIssqn(VendaItem vendaItem) {
		icmsCFe = null;
		issqnCFe = new IssqnCFe();
		issqnCFe.setVrReducao(vendaItem.getValorLiquido());
		issqnCFe.setAliq(vendaItem.getAliqIcms());
	}

	private void setValorAproxImpostos(VendaItem vendaItem) {
		Loja loja = vendaItem.getVenda().getPdv().getLoja();

		// The rate checks use the mercadoria's per-store rates, but the sum uses the item's own
		// values. For example, item values 1.20, 0, 0.80 and 0 give 2.00.
		if((vendaItem.getMercadoria().getVrTribAproxNacionalFederal(loja) > 0) ||
				(vendaItem.getMercadoria().getVrTribAproxImportadosFederal(loja) > 0) ||
				(vendaItem.getMercadoria().getVrTribAproxEstadual(loja) > 0) ||
				(vendaItem.getMercadoria().getVrTribAproxMunicipal(loja) > 0)){
			vrAproxTrib = vendaItem.getVrTribAproxNacionalFederal() +
					vendaItem.getVrTribAproxImportadosFederal() +
					vendaItem.getVrTribAproxEstadual() +
					vendaItem.getVrTribAproxMunicipal();
		}

	}

}
