/*
 * Computes the tax fields of a sale item and writes them onto the VendaItem. These cover the
 * approximate tax amounts, ICMS for normal-regime stores or CSOSN for Simples stores, the CFOP,
 * and PIS/COFINS. The constructor picks the PDV's SAT or NF device and reads, through a pdv, store
 * and global config lookup, whether ICMS is deducted from the PIS/COFINS base. setTributosItem
 * returns null on success and a message when the item's taxation is missing, in which case fields
 * set before that point stay on the item. It throws for a missing mercadoria or an unsupported
 * code. resolveCfopMercadoria supplies the CFOP from the product and PDV flags.
 */
package daldanor.service;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.ConfigPdvDao;
import daldanor.entidades.ConfigPdv;
import daldanor.entidades.Configs;
import daldanor.entidades.CstIcms;
import daldanor.entidades.CstPisCofins;
import daldanor.entidades.GrupoFiscal;
import daldanor.entidades.Loja;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaTribIcms;
import daldanor.entidades.MercadoriaTribPc;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.RegimeTributarioTipo;
import daldanor.entidades.VendaItem;

public class TributoItemService {

  private Pdv pdv;
  /**
   * Chosen by Utils.forAndFind with a lambda that keeps SAT or NF devices and maps any other type
   * to null. Only its type is read below, to tell SAT apart for CST 20 and CST 61.
   */
  private PdvDispositivo dispositivoFiscal;
  /**
   * Read once in the constructor, so a config change doesn't affect an existing instance.
   */
  private boolean deduzirIcmsBasePisConfis;

  public TributoItemService(Pdv pdv) {
    this.pdv = pdv;

    this.dispositivoFiscal = Utils.forAndFind(pdv.getDispositivos(), disp -> {
      return disp.getTipo().equals(PdvDispositivoTipo.SAT) || disp.getTipo().equals(PdvDispositivoTipo.NF) ? disp : null;
    });

    this.deduzirIcmsBasePisConfis = getConfigBoolean(Configs.FIS_DEDUZIR_ICMS_BASE_PISCONFINS);
  }

  public String setTributosItem(VendaItem item) {

    Mercadoria mercadoria = item.getMercadoria();
    if(mercadoria == null) {
      throw new UserException("Mercadoria excluída ou não encontrada no mix de produtos.");
    }

    Loja loja = item.getVenda().getPdv().getLoja();
    GrupoFiscal gpFiscalIcms = loja.getGrupoFiscalIcms();
    GrupoFiscal gpFiscalPC = loja.getGrupoFiscalPC();

    double valorLiquido = item.getValorLiquidoTotal();

    // Each approximate tax is the item's net total times the product's percentage for the store,
    // rounded with roundAbnt. For example, 50.00 at 13.45% gives 6.725 before rounding.
    item.setVrTribAproxNacionalFederal(MathUtil.roundAbnt(valorLiquido * (mercadoria.getVrTribAproxNacionalFederal(item.getVenda().getPdv().getLoja()) / 100D)));
    item.setVrTribAproxImportadosFederal(MathUtil.roundAbnt(valorLiquido * (mercadoria.getVrTribAproxImportadosFederal(item.getVenda().getPdv().getLoja()) / 100D)));
    item.setVrTribAproxEstadual(MathUtil.roundAbnt(valorLiquido * (mercadoria.getVrTribAproxEstadual(item.getVenda().getPdv().getLoja()) / 100D)));
    item.setVrTribAproxMunicipal(MathUtil.roundAbnt(valorLiquido * (mercadoria.getVrTribAproxMunicipal(item.getVenda().getPdv().getLoja()) / 100D)));

    MercadoriaTribIcms tribEstadual = mercadoria.getTribEstadual(gpFiscalIcms);
    // This return comes after the approximate tax fields are already set on the item.
    if(tribEstadual == null) {
      return "Tributação da mercadoria não encontrada.";
    }

    item.setNcm(mercadoria.getNcm());
    item.setExtIpi(mercadoria.getExtipi());
    item.setOrigem(item.getMercadoria().getOrigem().getCodigo());

    CstIcms csticms = tribEstadual.getCstIcms();

    // The ICMS base is set to the full net value only for CST 00 and 20, or CST 90 with a positive
    // rate, and only these cases take the FCP rate. Otherwise bcIcms is left untouched.
    if(Utils.in(csticms, CstIcms.CST_ICMS_00, CstIcms.CST_ICMS_20) || (Utils.in(csticms, CstIcms.CST_ICMS_90) && tribEstadual.getAliqIcms() > 0D)) {
      item.setBcIcms(valorLiquido);
      item.setAliqFCP(Utils.ubx(tribEstadual.getAliqFCP()));
    }

    item.setCest(tribEstadual.getCest());
    // Reset to 0 so that Simples items carry no ICMS rate. The normal-regime branch overwrites it.
    item.setAliqIcms(0D);

    if(loja.getRegimeTributario() == RegimeTributarioTipo.SIMPLES) {
      if(tribEstadual.getCsosn() == null) {
        return "Tributação não encontrada para a mercadoria.";
      }

      item.setCsosn(tribEstadual.getCsosn().getCodigoAsString());

      // CSOSN 500 gets the substitution CFOP, the listed codes get the regular one, and any other
      // code throws.
      switch(item.getCsosn()) {
        case "102":
        case "300":
        case "400":
        case "900":
          item.setCfop(resolveCfopMercadoria(mercadoria));
          break;
        case "500":
          item.setCfop(resolveCfopMercadoria(mercadoria, true));
          break;
        default:
          throw new ApplicationException("CSOSN <" + item.getCsosn() + "> não suportada para a venda.");
      }
    }
    else {
      // The effective rate adds the FCP rate held on the item. For example, 18 + 2 = 20, so a net
      // of 100 gives vrIcms 20.00.
      double aliqFinal = Utils.ubx(tribEstadual.getAliqIcms()) + item.getAliqFCP(); // Aliquota ICMS EFETIVA
      item.setAliqIcms(aliqFinal);
      item.setAliqIcmsOriginal(tribEstadual.getAliqIcmsOriginal());
      item.setVrIcms(MathUtil.roundAbnt(valorLiquido * aliqFinal / 100D));

      if(tribEstadual.getCstIcms() == null) {
        return "Tributação não encontrada para a mercadoria.";
      }
      item.setCstIcms(tribEstadual.getCstIcms().getCodigoAsString());
      item.setRedBaseIcms(Utils.ubx(tribEstadual.getRedBaseIcms()));

      switch(item.getCstIcms()) {
        case "00":
        case "20":
        case "40":
        case "41":
        case "50":
        case "90":
          double redBaseIcms = Utils.ubx(tribEstadual.getRedBaseIcms());
          // With CST 20, a rate of 18 and a 33.33% reduction on a net of 100: SAT reduces the rate
          // to round2(12.0006) = 12.00, while other devices reduce the base to 66.67. Both give
          // vrIcms 12.00.
          if(item.getCstIcms().equals("20") && redBaseIcms > 0D) {
            // Verifica se é SAT
            if(dispositivoFiscal.getTipo() == PdvDispositivoTipo.SAT) {
              // No SAT a redução é aplicada sobre a alíquota informada
              aliqFinal = MathUtil.round2(aliqFinal * (1D - (redBaseIcms / 100D)));
              item.setAliqIcms(aliqFinal);
              item.setVrIcms(MathUtil.roundAbnt(valorLiquido * aliqFinal / 100D));
            }
            else {
              item.setBcIcms(MathUtil.round2(valorLiquido * (1D - (redBaseIcms / 100D))));
              item.setVrIcms(MathUtil.roundAbnt(item.getBcIcms() * aliqFinal / 100D));
            }
          }
          item.setCfop(resolveCfopMercadoria(mercadoria));
          break;
        case "60":
          // CST 60 items get the substitution CFOP.
          item.setCfop(resolveCfopMercadoria(mercadoria, true));
          break;
        case "61":
          // CST 61 always uses CFOP 5656, without going through resolveCfopMercadoria.
          item.setCfop("5656");
          if(dispositivoFiscal.getTipo() == PdvDispositivoTipo.SAT) {
            // No SAT a CST 61 é enviada como 90
            item.setCstIcms("90");
          }
          break;
        default:
          throw new ApplicationException("CST ICMS <" + item.getCstIcms() + "> não suportada para a venda.");
      }
    }

    // PIS/COFINS come from the store's PC fiscal group, just as ICMS comes from the ICMS group.
    MercadoriaTribPc tribFederal = mercadoria.getTribFederal(gpFiscalPC);
    if(tribFederal == null) {
      return "Tributação da mercadoria não encontrada.";
    }

    if(tribFederal != null) {

      // CST 03 uses a per-unit amount. Other CSTs use a percentage, and CST 99 with a 0% rate
      // falls back to the per-unit amount. COFINS below follows the same rule.
      if(tribFederal.getCstPis() == CstPisCofins.CST_PIS_COFINS_03) {
        item.setAliqPisValor(Utils.ubx(tribFederal.getAliqPisValor()));
      }
      else {
        item.setAliqPis(Utils.ubx(tribFederal.getAliqPisPerc()));
        if(tribFederal.getCstPis() == CstPisCofins.CST_PIS_COFINS_99 && item.getAliqPis() == 0D) {
          item.setAliqPisValor(Utils.ubx(tribFederal.getAliqPisValor()));
        }
      }
      // When the deduction flag is on, the base is the net value minus the item's ICMS amount. For
      // example, 100 - 18 = 82.
      item.setBcPis(MathUtil.roundAbnt(valorLiquido - (deduzirIcmsBasePisConfis ? item.getVrIcms() : 0D)));
      item.setCstPis(tribFederal.getCstPis().getCodigoAsString());
      double valorPis = this.calculaPisCofins(tribFederal.getCstPis(), item.getBcPis(), item.getQtde(), item.getAliqPis(), item.getAliqPisValor());
      item.setVrPis(valorPis);

      if(tribFederal.getCstCofins() == CstPisCofins.CST_PIS_COFINS_03) {
        item.setAliqCofinsValor(Utils.ubx(tribFederal.getAliqCofinsValor()));
      }
      else {
        item.setAliqCofins(Utils.ubx(tribFederal.getAliqCofinsPerc()));
        if(tribFederal.getCstCofins() == CstPisCofins.CST_PIS_COFINS_99 && item.getAliqCofins() == 0D) {
          item.setAliqCofinsValor(Utils.ubx(tribFederal.getAliqCofinsValor()));
        }
      }
      item.setBcCofins(MathUtil.roundAbnt(valorLiquido - (deduzirIcmsBasePisConfis ? item.getVrIcms() : 0D)));
      item.setCstCofins(tribFederal.getCstCofins().getCodigoAsString());
      double valorCofins = this.calculaPisCofins(tribFederal.getCstCofins(), item.getBcCofins(), item.getQtde(), item.getAliqCofins(), item.getAliqCofinsValor());
      item.setVrCofins(valorCofins);
    }

    return null;
  }

  /**
   * CST 01 and 02 take a percentage of the base. CST 03 multiplies the quantity by the per-unit
   * amount, for example 2 * 0.50 = 1.00. CST 99 uses the percentage when it is positive and the
   * per-unit amount otherwise. Any other CST yields 0.
   */
  private double calculaPisCofins(CstPisCofins cst, double baseCalculo, double qtde, Double aliqPerc, Double aliqValor) {
    switch(cst) {
      case CST_PIS_COFINS_01:
      case CST_PIS_COFINS_02:
        Double valorPisPer = (baseCalculo * aliqPerc) / 100D;
        return MathUtil.roundAbnt(valorPisPer);
      case CST_PIS_COFINS_03:
        Double valorPisValor = qtde * aliqValor;
        return MathUtil.roundAbnt(valorPisValor);
      case CST_PIS_COFINS_99:
        if(Utils.ubx(aliqPerc) > 0D) {
          Double valorPisPrc = (baseCalculo * aliqPerc) / 100D;
          return MathUtil.roundAbnt(valorPisPrc);
        }
        Double valorPis99 = qtde * Utils.ubx(aliqValor);
        return MathUtil.roundAbnt(valorPis99);
      default:
        return 0D;
    }
  }

  private String resolveCfopMercadoria(Mercadoria mercadoria) {
    return resolveCfopMercadoria(mercadoria, false);
  }

  /**
   * Substitution gives 5104 for sales outside the establishment and 5405 otherwise. An
   * own-production item in a store that sells industrialized goods gives 5103 outside or 5101
   * inside. Anything else gives 5104 outside or 5102 inside.
   */
  private String resolveCfopMercadoria(Mercadoria mercadoria, boolean isSubstituto) {
    // Retira da mercadoria ou do PDV o valor do CFOP quando possível
    boolean vendeIndustrializado = mercadoria.isProducao() && pdv.getLoja().isVendeMercadoriaIndustrializada();
    boolean vendeForaEstabelecimento = pdv.isVendaForaEstabelecimento();

    if(isSubstituto) {
      return vendeForaEstabelecimento ? "5104" : "5405";
    }
    else if(vendeIndustrializado && vendeForaEstabelecimento) {
      return "5103";
    }
    else if(vendeIndustrializado) {
      return "5101";
    }
    else if(vendeForaEstabelecimento) {
      return "5104";
    }
    else {
      return "5102";
    }
  }

  /**
   * Tries the most specific match first: the row for this config, store and PDV, then store only,
   * then any row for the config. The first row found wins, and null comes back when there is none.
   */
  private String getConfig(Configs config) {
    Loja loja = pdv.getLoja();

    ConfigPdvDao cfgDao = Dao.getDao(ConfigPdvDao.class);
    String filter = "config = '" + config.toString() + "' and lojaid = " + loja.getId() + " and pdvId = " + pdv.getId();

    ConfigPdv cfg = cfgDao.firstResult(filter);
    if(cfg != null) {
      return cfg.getValor();
    }

    filter = "config = '" + config.toString() + "' and lojaid = " + loja.getId();

    cfg = cfgDao.firstResult(filter);
    if(cfg != null) {
      return cfg.getValor();
    }

    // This last filter has no store or PDV condition, so any row for the config matches.
    filter = "config = '" + config.toString() + "' ";

    cfg = cfgDao.firstResult(filter);
    if(cfg != null) {
      return cfg.getValor();
    }

    return null;
  }

  private boolean getConfigBoolean(Configs config) {

    String valor = getConfig(config);
    if(valor == null) {
      return false;
    }

    // Boolean.valueOf is true only for "true" in any letter case. Values such as "1" or "sim" read
    // as false.
    return Boolean.valueOf(valor);
  }
}
