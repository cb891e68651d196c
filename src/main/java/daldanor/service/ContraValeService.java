package daldanor.service;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.common.utils.Utl;
import daldanor.controller.BaseController;
import daldanor.controller.CarrinhoController;
import daldanor.entidades.ContraVale;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Venda;
import daldanor.sincronizacao.DaldanorSincronizacao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Contra-vales (store credit vouchers) kept by the Pdv Server: paying with one, issuing one as
 * change, and marking them used when the sale closes (or free again when it is cancelled).
 */
public class ContraValeService {

	/** Days a contra-vale issued as change stays valid. */
	private static final int DIAS_VALIDADE = 90;

	private static ContraValeService instance;

	public static ContraValeService getInstance() {
		if (instance == null) {
			instance = new ContraValeService();
		}
		return instance;
	}

	private ContraValeService() {
	}

	/**
	 * Looks up the contra-vales of the code or CPF/CNPJ typed and lets the operator pick a valid
	 * one not used yet in the sale; null when none.
	 */
	public ContraVale solicitaContraVale(FinalizadoraValor fv) {
		CarrinhoController controller = BaseController.getCarrinhoController();
		String cdg = controller.solicitaTexto("Código ou CPF/CNPJ do contra-vale:", TipoDado.TEXTO, null);
		if (StringUtil.nullOrEmpty(cdg)) {
			return null;
		}
		Tuple2<List<ContraVale>, Boolean> ret = DaldanorSincronizacao.getInstance().buscaContraVale(cdg.trim());
		if (!ret.b) {
			controller.msgErro("Falha na comunicação com o servidor, contra-vale não consultado");
			return null;
		}
		List<ContraVale> validos = new ArrayList<>();
		Date hoje = DateUtils.today();
		for (ContraVale cv : ret.a == null ? new ArrayList<ContraVale>() : ret.a) {
			if (cv.getVendaIdUtilizacao() == null && (cv.getDataExpiracao() == null || !cv.getDataExpiracao().before(hoje))
					&& !utilizadoNaVenda(fv.getVenda(), cv.getCodigo())) {
				validos.add(cv);
			}
		}
		if (validos.isEmpty()) {
			controller.msgErro("Nenhum contra-vale válido encontrado: " + cdg);
			return null;
		}
		if (validos.size() == 1) {
			return validos.get(0);
		}
		List<Tuple2<Integer, String>> opcoes = new ArrayList<>();
		for (int i = 0; i < validos.size(); i++) {
			ContraVale cv = validos.get(i);
			opcoes.add(new Tuple2<>(i + 1, cv.getCodigo() + " - R$ " + Utl.formataMoeda(cv.getValor())
					+ (cv.getDataExpiracao() == null ? "" : " - " + DateUtils.dateToStr(cv.getDataExpiracao()))));
		}
		Integer idx = controller.solicitaOpcaoIndex("Contra-vales", opcoes);
		return idx == null ? null : validos.get(idx);
	}

	private static boolean utilizadoNaVenda(Venda venda, long codigo) {
		if (venda != null) {
			for (FinalizadoraValor fv : venda.getFinalizadoras()) {
				if (!fv.isCancelado() && String.valueOf(codigo).equals(fv.getDocumentoString(FinalizadoraDocTipo.CONTRA_VALE_CODIGO))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The contra-vale paying fv, recorded in its documents. */
	public void registraContraVale(FinalizadoraValor fv, ContraVale cv) {
		doc(fv, FinalizadoraDocTipo.CONTRA_VALE_CODIGO, String.valueOf(cv.getCodigo()));
		doc(fv, FinalizadoraDocTipo.CONTRA_VALE_CPF_CNPJ, cv.getCpfCnpj());
		doc(fv, FinalizadoraDocTipo.CONTRA_VALE_EXPIRACAO, cv.getDataExpiracao() == null ? null : DateUtils.dateToStr(cv.getDataExpiracao()));
	}

	/**
	 * Change given as a new contra-vale: an EAN-13 code made of the store, PDV and COO, the
	 * customer's document and the expiry date go into the documents of the (negative) payment.
	 */
	public void geraContraVale(FinalizadoraValor fvTroco, Venda venda) {
		String base = "2" + Utl.zeropad(venda.getPdv().getLoja().getCodigo() % 1000, 3) + Utl.zeropad(venda.getPdv().getCodigo() % 100, 2)
				+ Utl.zeropad(venda.getCoo() % 1000000, 6);
		doc(fvTroco, FinalizadoraDocTipo.CONTRA_VALE_CODIGO, base + TiposUtl.calculaDigitoModulo10(base));
		doc(fvTroco, FinalizadoraDocTipo.CONTRA_VALE_CPF_CNPJ, StringUtil.nvl(venda.getCpfCnpjCliente(), venda.getCpfCnpj()));
		doc(fvTroco, FinalizadoraDocTipo.CONTRA_VALE_EXPIRACAO, DateUtils.dateToStr(DateUtils.addDays(DateUtils.today(), DIAS_VALIDADE)));
	}

	private static void doc(FinalizadoraValor fv, FinalizadoraDocTipo tipo, String valor) {
		if (StringUtil.nullOrEmpty(valor)) {
			return;
		}
		FinalizadoraValorDoc d = new FinalizadoraValorDoc();
		d.setFinalizadoraValor(fv);
		d.setDocTipo(tipo);
		d.setValor(valor);
		fv.getDocumentos().add(d);
	}

	/** Tells the server the contra-vales that paid the sale are used by it. */
	public void marcaContraValeUtilizado(Venda venda) {
		for (long codigo : contraValesPagos(venda)) {
			Tuple2<String, Boolean> ret = DaldanorSincronizacao.getInstance().utilizaContraVale(venda.getId(), codigo);
			if (!ret.b || !StringUtil.nullOrEmpty(ret.a)) {
				DaldanorLogger.error("Contra-vale " + codigo + " não marcado como utilizado: " + StringUtil.nvl(ret.a, "sem comunicação"));
			}
		}
	}

	/** The contra-vales of a cancelled sale are free again. */
	public void desmarcaContraValeUtilizado(Venda venda) {
		for (long codigo : contraValesPagos(venda)) {
			if (!DaldanorSincronizacao.getInstance().desUtilizaContraVale(codigo)) {
				DaldanorLogger.error("Contra-vale " + codigo + " não liberado no servidor");
			}
		}
	}

	/** Codes of the contra-vales received as payment (not those issued as change). */
	private static List<Long> contraValesPagos(Venda venda) {
		List<Long> ret = new ArrayList<>();
		if (venda == null || !venda.temContravale()) {
			return ret;
		}
		for (FinalizadoraValor fv : venda.getFinalizadoras()) {
			String cdg = fv.getDocumentoString(FinalizadoraDocTipo.CONTRA_VALE_CODIGO);
			if (!fv.isCancelado() && fv.getValor() > 0 && fv.getFinalizadora().getTipo() == FinalizadoraTipo.CONTRAVALE
					&& cdg != null && cdg.matches("\\d+")) {
				ret.add(Long.parseLong(cdg));
			}
		}
		return ret;
	}
}
