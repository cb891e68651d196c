/*
 * Stands in for the ContraValeService of the "Daldanor Pdv Server": the store credit vouchers
 * (contra-vales) kept in the server's contravale table (seeded), looked up by code or CPF/CNPJ and
 * marked used by a sale or free again.
 */
package daldanor.stubs.servidor;

import daldanor.common.exceptions.UserException;
import daldanor.common.utils.DateUtils;
import daldanor.daos.ContraValeDao;
import daldanor.entidades.ContraVale;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ContraValeServico {

	private static final String SERVICO = "ContraValeService";

	private final DadosServidor dados;

	public ContraValeServico(DadosServidor dados) {
		this.dados = dados;
	}

	public void registra(ServidorPdv s) {
		s.registra(SERVICO, "busca", r -> {
			r.pdv();
			return busca(r.get("cdgOuCpfOuCnpj"));
		});
		s.registra(SERVICO, "utiliza", r -> {
			r.pdv();
			return utiliza(r.get("vendaId"), r.get("codigo"));
		});
		s.registra(SERVICO, "desUtiliza", r -> {
			r.pdv();
			return desUtiliza(r.get("codigo"));
		});
	}

	private ContraValeDao dao() {
		return dados.daos().getDao(ContraValeDao.class);
	}

	/** SQLite gives 0 for a null bigint: no sale (0) means the voucher is free. */
	private ContraVale le(ContraVale vale) {
		if (vale != null && vale.getVendaIdUtilizacao() != null && vale.getVendaIdUtilizacao() == 0) {
			vale.setVendaIdUtilizacao(null);
		}
		return vale;
	}

	private List<ContraVale> busca(String codigoOuDocumento) throws Exception {
		String texto = codigoOuDocumento.trim();
		String documento = texto.replaceAll("[.\\-/]", "");
		List<ContraVale> ret = new ArrayList<>();
		try (PreparedStatement ps = dados.conexao().prepareStatement("select id from contravale where cpfCnpj = ? or codigo = ? order by id")) {
			ps.setString(1, documento);
			ps.setLong(2, texto.matches("\\d{1,18}") ? Long.parseLong(texto) : -1);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ret.add(le(dao().find(rs.getInt(1))));
				}
			}
		}
		return ret;
	}

	/** Null when the voucher is now used by the sale, otherwise why it is not. */
	private synchronized String utiliza(long vendaId, long codigo) {
		ContraVale vale = le(dao().findKey(codigo));
		if (vale == null) {
			return "Contra-vale não encontrado: " + codigo;
		}
		if (vale.getVendaIdUtilizacao() != null && vale.getVendaIdUtilizacao() != vendaId) {
			return "Contra-vale " + codigo + " já utilizado";
		}
		if (vale.getDataExpiracao() != null && vale.getDataExpiracao().before(DateUtils.today())) {
			return "Contra-vale " + codigo + " expirado em " + DateUtils.dateToStr(vale.getDataExpiracao());
		}
		vale.setVendaIdUtilizacao(vendaId);
		dao().update(vale);
		return null;
	}

	private synchronized Boolean desUtiliza(long codigo) {
		ContraVale vale = le(dao().findKey(codigo));
		if (vale == null) {
			throw new UserException("Contra-vale não encontrado: " + codigo);
		}
		vale.setVendaIdUtilizacao(null);
		dao().update(vale);
		return true;
	}
}
