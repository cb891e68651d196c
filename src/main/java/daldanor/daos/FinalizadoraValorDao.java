/*
 * Stores payments (FinalizadoraValor) in the MOVIMENTO database and totals them per finalizadora
 * for the daily summary. insert and update first run the inherited write and then persisteFilhos,
 * which inserts the payment's documents and installments that still have no id. Installments read
 * fv.getId() only after that inherited write has run. resumoDiario queries the payments joined to
 * their sale, filtered by closed sale situations and by an optional period end, PDV and operator.
 * It folds the rows into one summary entry per finalizadora.
 */
package daldanor.daos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.FinalizadoraValorParcela;
import daldanor.entidades.Pdv;
import daldanor.entidades.RegistroDiarioFinalizadora;
import daldanor.entidades.Usuario;
import daldanor.entidades.VendaSituacao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Payments in MOVIMENTO. Inserting or updating a payment also stores the documents and
 * installments added to it that were not stored yet.
 */
public class FinalizadoraValorDao extends GenericDao<FinalizadoraValor, Long> {

	protected FinalizadoraValorDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.MOVIMENTO;
	}

	@Override
	public void insert(FinalizadoraValor entity) {
		super.insert(entity);
		persisteFilhos(entity);
	}

	@Override
	public void update(FinalizadoraValor entity) {
		super.update(entity);
		persisteFilhos(entity);
	}

	/**
	 * Only children whose id is null are inserted, so edits to documents or installments that are
	 * already stored are not written here. Documents are linked by the payment object and
	 * installments by the payment's id.
	 */
	private void persisteFilhos(FinalizadoraValor fv) {
		for (FinalizadoraValorDoc doc : fv.getDocumentos()) {
			if (doc.getId() == null) {
				doc.setFinalizadoraValor(fv);
				Dao.getDaoMov(FinalizadoraValorDocDao.class).insert(doc);
			}
		}
		// A null installment list means there are no installments to store, and the method simply
		// skips this step.
		if (fv.getParcelas() != null) {
			for (FinalizadoraValorParcela parcela : fv.getParcelas()) {
				if (parcela.getId() == null) {
					parcela.setFinalizadoraValorId(fv.getId());
					Dao.getDaoMov(FinalizadoraValorParcelaDao.class).insert(parcela);
				}
			}
		}
	}

	/**
	 * Payments of the closed sales from dataInicio on (up to dataFim when given), optionally of
	 * one PDV and one operator, grouped by finalizadora: amount received, change and count.
	 * Cancelled payments are left out.
	 */
	public List<RegistroDiarioFinalizadora> resumoDiario(Date dataInicio, Date dataFim, Pdv pdv, Usuario operador) {
		// Joins the codes of every situation whose isFechada is true with commas. For example,
		// closed situations with codes A and B give "A,B". The codes go into the SQL text itself,
		// not through bound parameters.
		StringBuilder situacoes = new StringBuilder();
		for (VendaSituacao s : VendaSituacao.values()) {
			if (s.isFechada()) {
				situacoes.append(situacoes.length() > 0 ? "," : "").append(s.getCodigo());
			}
		}
		StringBuilder sql = new StringBuilder();
		sql.append("select fv.* from finalizadoravalor fv inner join venda v on v.id = fv.vendaId ");
		// The first placeholder is bound to paramFalse, so only payments whose cancelado column
		// matches it are kept.
		sql.append("where fv.cancelado = ? and v.situacao in (").append(situacoes).append(") and v.dataHora >= ?");
		if (dataFim != null) {
			sql.append(" and v.dataHora <= ?");
		}
		if (pdv != null) {
			sql.append(" and v.pdvId = ?");
		}
		if (operador != null) {
			sql.append(" and v.operadorId = ?");
		}
		// Ordering by finalizadoraId makes the LinkedHashMap keep the finalizadoras in ascending
		// id order in the returned list.
		sql.append(" order by fv.finalizadoraId, fv.id");

		Map<Integer, RegistroDiarioFinalizadora> resumo = new LinkedHashMap<>();
		try (DaldanorPreparedStatement st = conn().prepareStatement(sql.toString())) {
			// p advances in the same order the optional conditions were appended, which keeps each
			// value on its matching placeholder.
			int p = 1;
			st.setObject(p++, paramFalse);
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
					FinalizadoraValor fv = new FinalizadoraValor();
					doResultSetToEntity(rs, fv);
					RegistroDiarioFinalizadora r = resumo.get(fv.getFinalizadora().getId());
					if (r == null) {
						r = new RegistroDiarioFinalizadora();
						r.setFinalizadora(fv.getFinalizadora());
						resumo.put(fv.getFinalizadora().getId(), r);
					}
					// Each row adds to its finalizadora's entry. For example, two rows with liquid
					// values 10 and 5.5 and change of 0 and 0.5 give valor 15.5, troco 0.5 and a
					// count of 2.
					r.setValor(r.getValor() + fv.getValorLiquido());
					r.setValorTroco(r.getValorTroco() + fv.getValorTroco());
					r.setQtdeFinalizadora(r.getQtdeFinalizadora() + 1);
				}
			}
		} catch (SQLException e) {
			throw new ApplicationException(e);
		}
		return new ArrayList<>(resumo.values());
	}
}
