/*
 * Picks a crediário installment plan for a payment value and fills in its installments.
 * verificaPlano reads the plans cached for the store and the payment method. With several plans it
 * lists those whose value range fits and asks the operator to pick one; with a single plan it uses
 * that plan and asks for confirmation when the installment count is fixed. It then checks the
 * value limits and asks for the count when the plan allows a range. Finally it records the count
 * as a PARCELAS document and builds the dated installments with geraParcelas. It returns false
 * when the operator cancels or a limit fails, and true when no plan exists for the method, leaving
 * the payment unchanged.
 */
package daldanor.service;

import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.Utl;
import daldanor.controller.BaseController;
import daldanor.controller.CarrinhoController;
import daldanor.daos.PlanoCrediarioDao;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.FinalizadoraValorParcela;
import daldanor.entidades.PlanoCrediario;
import daldanor.pdv.PdvDaldanor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlanoCrediarioService {
  private static PlanoCrediarioService instance;

  /**
   * Both the controller and the DAO are resolved once, when the single instance is constructed.
   */
  private CarrinhoController controller = BaseController.getCarrinhoController();
  private PlanoCrediarioDao planoCrediarioDao = Dao.getDao(PlanoCrediarioDao.class);

  public static PlanoCrediarioService getInstance() {
    if(instance == null) {
      instance = new PlanoCrediarioService();
    }
    return instance;
  }

  private PlanoCrediarioService() {
  }

  /**
   * Retorna false se o usuário desistir ou não atingir limite dos planos.
   */
  public boolean verificaPlano(FinalizadoraValor fv) {
    int lojaId = PdvDaldanor.get().getPdv().getLoja().getId().intValue();

    // The cache is keyed first by store id, then by payment method id. A null result means the
    // method has no plan and is accepted as is.
    List<PlanoCrediario> planos = planoCrediarioDao
        .getCacheFinalizadoras(lojaId)
        .get(fv.getFinalizadora().getId());

    if(planos != null) {
      double valor = fv.getValorLiquido();
      PlanoCrediario pc;
      if(planos.size() > 1) {
        // 1 - Seleciona plano dentre as opções definidas por cada qtde de parcelas
        List<Tuple2<Integer, String>> lista = new ArrayList<>(planos.size());
        List<PlanoCrediario> planosValidos = new ArrayList<>(planos.size());

        for(PlanoCrediario p : planos) {
          // A maximum of 0 means no upper bound. With minimum 50 and maximum 0, a value of 120
          // qualifies.
          if(valor >= p.getValorMin() && (p.getValorMax() == 0 || valor <= p.getValorMax())) {
            String parc = "";
            // The per-installment amount appears only when the count is fixed. For example, 120
            // over 3 shows " - 3 X R$ 40.0".
            if(p.getParcelasMin() == p.getParcelasMax()) {
              double vp = MathUtil.round2(valor / p.getParcelasMin());
              parc = " - " + p.getParcelasMin() + " X R$ " + vp;
            }
            lista.add(new Tuple2<>(p.getCodigo(), p.getCodigo() + " - " + p.getDescricao() + parc));
            planosValidos.add(p);
          }
        }

        if(lista.size() == 0) {
          controller.msgErro("Valor mínimo / máximo do(s) plano(s) não atingido");
          return false;
        }

        Integer idx = controller.solicitaOpcaoIndex("Selecione um plano", lista);
        if(idx == null) {
          return false;
        }
        // Indexes planosValidos, which is filled in the same order as lista, so positions match.
        pc = planosValidos.get(idx);
      }
      else {
        // 2 - Plano fixo para esta formpag, com parcelas fixas ou definidas a seguir
        pc = planos.get(0);

        // A fixed count needs confirmation here. For a range, the count is asked for further on.
        if(pc.getParcelasMin() == pc.getParcelasMax()) {
          double vp = MathUtil.round2(valor / pc.getParcelasMin());
          String parc = pc.getParcelasMin() + " X R$ " + vp;
          if(!controller.confirma("Confirma: " + parc)) {
            return false;
          }
        }
      }

      // Repeats the range check because the single-plan path skipped the filtering above.
      if(valor < pc.getValorMin()) {
        controller.msgErro("Valor mínimo para este plano é: " + Utl.formataMoeda(pc.getValorMin()));
        return false;
      }
      if(pc.getValorMax() > 0 && valor > pc.getValorMax()) {
        controller.msgErro("Valor máximo para este plano é: " + Utl.formataMoeda(pc.getValorMax()));
        return false;
      }

      int parcelas;
      // The operator chooses the count only when the plan allows a range. Otherwise the maximum is
      // used.
      if(pc.getParcelasMax() > pc.getParcelasMin()) {
        parcelas = solicitaQtdeParcelas(pc, fv);
        // 0 means the operator cancelled, since solicitaQtdeParcelas maps a null answer to 0.
        if(parcelas == 0) {
          return false;
        }
        if(parcelas > pc.getParcelasMax()) {
          controller.msgErro("Plano aceita no máximo " + pc.getParcelasMax() + " parcelas");
          return false;
        }
        if(parcelas < pc.getParcelasMin()) {
          controller.msgErro("Plano aceita no mínimo " + pc.getParcelasMin() + " parcelas");
          return false;
        }
      }
      else {
        parcelas = pc.getParcelasMax();
      }

      adicionaDocParcela(fv, parcelas);
      fv.setParcelas(geraParcelas(pc, parcelas, valor));
    }

    return true;
  }

  private int solicitaQtdeParcelas(PlanoCrediario pc, FinalizadoraValor fv) {
    int min = pc.getParcelasMin();
    int max = pc.getParcelasMax();
    double valor = fv.getValorLiquido();

    List<Tuple2<Integer, String>> lista = new ArrayList<>();
    // Offers every count from min to max inclusive. With min 2, max 4 and a value of 100, the
    // options are 50.00, 33.33 and 25.00 per installment.
    for(int p = min; p <= max; p++) {
      double vp = MathUtil.round2(valor / p);
      String txt = p + " X R$ " + Utl.formataMoeda(vp);
      lista.add(new Tuple2<>(p, txt));
    }

    // The returned Integer is used as the installment count, and null means no choice was made.
    Integer parcelas = controller.solicitaOpcao("Número de parcelas", lista);
    if(parcelas == null) {
      return 0;
    }

    return parcelas;
  }

  private void adicionaDocParcela(FinalizadoraValor fv, int parcelas) {
    FinalizadoraValorDoc fdv = new FinalizadoraValorDoc();
    fdv.setFinalizadoraValor(fv);
    fdv.setDocTipo(FinalizadoraDocTipo.PARCELAS);
    // The count is stored as text on a PARCELAS document appended to the payment's documents.
    fdv.setValor(String.valueOf(parcelas));
    fv.getDocumentos().add(fdv);
  }

  private List<FinalizadoraValorParcela> geraParcelas(PlanoCrediario pc, int parcelas, double valor) {
    List<FinalizadoraValorParcela> ret = new ArrayList<>(parcelas);
    double saldo = valor;
    // Every installment is valor * part rounded to cents, so the parts can differ from the total
    // by a few cents.
    double part = 1D / parcelas;
    Date hoje = DateUtils.today();

    for(int i = 0; i < parcelas; i++) {
      FinalizadoraValorParcela p = new FinalizadoraValorParcela();

      int parcela = i + 1;
      p.setParcela(parcela);
      // Installment n is due n * diasEntreParcelas days after today. With 30 days the due dates
      // are +30, +60 and +90, so none falls due today.
      int diasAdicionar = parcela * pc.getDiasEntreParcelas();
      Date vencimento = DateUtils.addDays(hoje, diasAdicionar);
      p.setDataVencimento(vencimento);

      double valorParcela = MathUtil.round2(valor * part);
      p.setValor(valorParcela);

      saldo -= valorParcela;
      ret.add(p);
    }

    // Diferença de arredondamento vai para a última parcela
    if(saldo != 0D) {
      FinalizadoraValorParcela p = ret.get(parcelas - 1);
      p.setValor(MathUtil.round2(p.getValor() + saldo));
    }

    return ret;
  }
}
