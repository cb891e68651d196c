/*
 * Builds the daily sales summary (RegistroDiario) from the sales in MOVIMENTO. resumoDiario loads
 * the period's sales with listaPeriodo and sorts each sale by its situation. It then sums sale and
 * item totals and groups the items of non-cancelled closed sales into ICMS totalizers through
 * somaTributo. Finally it attaches the per-finalizadora payment totals from FinalizadoraValorDao,
 * using the same period, PDV and operator.
 */
package daldanor.daos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.common.utils.MathUtil;
import daldanor.entidades.Pdv;
import daldanor.entidades.RegistroDiario;
import daldanor.entidades.RegistroDiarioItem;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSituacao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VendaDao extends GenericDao<Venda, Long> {

	/**
	 * Makes String.format write the rate with a comma decimal separator, so 18.0 becomes "T18,00"
	 * and 7.0 becomes "T07,00".
	 */
	private static final Locale PT_BR = new Locale("pt", "BR");

	protected VendaDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.MOVIMENTO;
	}

	/**
	 * Passes no end date, PDV or operator, so the summary covers every sale from that moment on.
	 */
	public RegistroDiario resumoDiario(Date data) {
		return resumoDiario(data, null, null, null);
	}

	/**
	 * Summary of the sales from dataInicio on (up to dataFim when given), optionally of one PDV
	 * and one operator. Closed sales make the net total and the tax totalizers; a sale cancelled
	 * after closing counts in the gross value, discounts and surcharges and again as cancelled, so
	 * gross - discounts + surcharges - cancelled = net. Open sales are ignored.
	 */
	public RegistroDiario resumoDiario(Date dataInicio, Date dataFim, Pdv pdv, Usuario operador) {
		RegistroDiario r = new RegistroDiario();
		r.setData(dataInicio);
		r.setPdv(pdv);
		Map<String, RegistroDiarioItem> tributos = new LinkedHashMap<>();
		for (Venda venda : listaPeriodo(dataInicio, dataFim, pdv, operador)) {
			VendaSituacao situacao = venda.getSituacao();
			if (situacao == null || situacao == VendaSituacao.ABERTA || situacao.isDenegada()) {
				continue;
			}
			// These sales add their count, liquid value and cancelled-item value to their own
			// fields only. They then skip all gross, discount, net and tax totals.
			if (venda.isCanceladoAberto()) {
				r.setQtdeVendaCanceladaAberto(r.getQtdeVendaCanceladaAberto() + 1);
				r.setVrTotalVendaCanceladaAberto(r.getVrTotalVendaCanceladaAberto() + venda.getValorLiquido());
				for (VendaItem item : venda.getItens()) {
					if (item.isCancelado()) {
						r.setVrItemCanceladoAberto(r.getVrItemCanceladoAberto() + item.getValorTotal());
					}
				}
				continue;
			}
			// Worked case for the identity: a closed sale with gross 100, discount 10 and net 90,
			// plus a sale cancelled after closing with gross 50 and net 50. Together they give
			// gross 150, discounts 10, cancelled 50 and net 90, and 150 - 10 + 0 - 50 = 90.
			boolean cancelada = situacao.isCancelada();
			if (cancelada) {
				r.setQtdeVendaCancelada(r.getQtdeVendaCancelada() + 1);
				r.setVrTotalVendaCancelada(r.getVrTotalVendaCancelada() + venda.getValorLiquido());
			} else {
				r.setQtdeVenda(r.getQtdeVenda() + 1);
				r.setVrTotalVendaLiquida(r.getVrTotalVendaLiquida() + venda.getValorLiquido());
			}
			r.setVrTotalVendaBruta(r.getVrTotalVendaBruta() + venda.getValorBruto());
			r.setVrTotalVendaDesconto(r.getVrTotalVendaDesconto() + venda.getDesconto());
			r.setVrTotalVendaAcrescimo(r.getVrTotalVendaAcrescimo() + venda.getAcrescimo());
			// Counts sales that have a discount, not the discount amount.
			if (venda.getDesconto() > 0) {
				r.setQtdeVendaDesconto(r.getQtdeVendaDesconto() + 1);
			}
			for (VendaItem item : venda.getItens()) {
				// Cancelled items are counted and valued, split by whether the sale itself was
				// cancelled. The continue keeps them out of item discounts, surcharges, item count
				// and taxes.
				if (item.isCancelado()) {
					r.setQtdeItemCancelado(r.getQtdeItemCancelado() + 1);
					if (cancelada) {
						r.setVrTotalItemCancVendaCancelada(r.getVrTotalItemCancVendaCancelada() + item.getValorTotal());
					} else {
						r.setVrTotalItemCancVendaEncerrada(r.getVrTotalItemCancVendaEncerrada() + item.getValorTotal());
					}
					continue;
				}
				double descontoItem = item.getTotalDescontos();
				r.setVrTotalItemDesconto(r.getVrTotalItemDesconto() + descontoItem);
				// The item surcharge also includes its share of the sale-level surcharge
				// (getAcrescimoPedido).
				r.setVrTotalItemAcrescimo(r.getVrTotalItemAcrescimo() + item.getAcrescimo() + item.getAcrescimoPedido());
				if (descontoItem > 0) {
					r.setQtdeItemDesconto(r.getQtdeItemDesconto() + 1);
				}
				// Only items of non-cancelled sales enter the item count and the tax totalizers.
				if (!cancelada) {
					r.setQtdeItem(r.getQtdeItem() + 1);
					somaTributo(tributos, item);
				}
			}
		}
		// Only the gross and net totals are rounded to two places here; the other sums stay as
		// they were accumulated.
		r.setVrTotalVendaBruta(MathUtil.round2(r.getVrTotalVendaBruta()));
		r.setVrTotalVendaLiquida(MathUtil.round2(r.getVrTotalVendaLiquida()));
		r.setItens(new ArrayList<>(tributos.values()));
		r.setValores(Dao.getDaoMov(FinalizadoraValorDao.class).resumoDiario(dataInicio, dataFim, pdv, operador));
		return r;
	}

	/**
	 * Totalizer of the item's ICMS taxation: F (tax substitution), I (exempt), N (not taxed) or T
	 * plus the rate.
	 */
	private void somaTributo(Map<String, RegistroDiarioItem> tributos, VendaItem item) {
		// cstIcms takes precedence and csosn is used only when it is null. The CST checks run
		// before the rate check, so an item with CST 60 goes to F even if its rate is positive. A
		// rate of 12 with CST 00 gives "T12,00", and a rate of 0 with CST 41 gives "N".
		String cst = item.getCstIcms() != null ? item.getCstIcms() : item.getCsosn();
		String tipo;
		if ("60".equals(cst) || "61".equals(cst) || "500".equals(cst)) {
			tipo = "F";
		} else if ("40".equals(cst) || "300".equals(cst)) {
			tipo = "I";
		} else if (item.getAliqIcms() > 0) {
			tipo = String.format(PT_BR, "T%05.2f", item.getAliqIcms());
		} else {
			tipo = "N";
		}
		RegistroDiarioItem trib = tributos.get(tipo);
		if (trib == null) {
			trib = new RegistroDiarioItem();
			trib.setTipoTributacao(tipo);
			// Rates that format alike, such as 12.001 and 12.0, share one key, and the entry keeps
			// the rate of the first item seen.
			trib.setAliquota(tipo.startsWith("T") ? item.getAliqIcms() : 0);
			tributos.put(tipo, trib);
		}
		// Each addition is rounded right away, so the base and the tax are running two-decimal
		// sums.
		trib.setVrBaseCalculo(MathUtil.round2(trib.getVrBaseCalculo() + item.getValorLiquido()));
		trib.setVrTributacao(MathUtil.round2(trib.getVrTributacao() + item.getVrIcms()));
	}

	private List<Venda> listaPeriodo(Date dataInicio, Date dataFim, Pdv pdv, Usuario operador) {
		// Conditions are appended in the same order the values are bound below. Ordering by id
		// keeps the sales in insertion-id order for the summary loop.
		StringBuilder sql = new StringBuilder("select * from venda where dataHora >= ?");
		if (dataFim != null) {
			sql.append(" and dataHora <= ?");
		}
		if (pdv != null) {
			sql.append(" and pdvId = ?");
		}
		if (operador != null) {
			sql.append(" and operadorId = ?");
		}
		sql.append(" order by id");
		List<Venda> ret = new ArrayList<>();
		try (DaldanorPreparedStatement st = conn().prepareStatement(sql.toString())) {
			int p = 1;
			st.setTimestamp(p++, dataInicio);
			if (dataFim != null) {
				st.setTimestamp(p++, dataFim);
			}
			if (pdv != null) {
				st.setInt(p++, pdv.getId());
			}
			if (operador != null) {
				st.setInt(p++, operador.getId());
			}
			try (DaldanorResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					Venda venda = new Venda();
					doResultSetToEntity(rs, venda);
					ret.add(venda);
				}
			}
		} catch (SQLException e) {
			throw new ApplicationException(e);
		}
		return ret;
	}
}
