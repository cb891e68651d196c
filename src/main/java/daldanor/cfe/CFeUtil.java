package daldanor.cfe;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.utils.MathUtil;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Loja;
import daldanor.entidades.Sat;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSATNFCe;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the CF-e input layout (the data the SAT receives to emit or cancel) from a sale, and
 * writes the emitted document of a sale to a file.
 */
public class CFeUtil {

	private static CFeUtil instance;

	public static CFeUtil get() {
		if (instance == null) {
			instance = new CFeUtil();
		}
		return instance;
	}

	/**
	 * The dadosVenda of EnviarDadosVenda: ide, emit, dest, one det per item not cancelled, total,
	 * pgto with each payment not cancelled, and infAdic with the PDV and the COO.
	 */
	public String geraDadosVenda(Venda venda, Sat sat) {
		StringBuilder xml = new StringBuilder();
		xml.append("<CFe><infCFe versaoDadosEnt=\"").append(String.format(Locale.US, "%.2f", sat.getVersaoLeiaute() > 0 ? sat.getVersaoLeiaute() : 0.08)).append("\">");
		ide(xml, venda, sat);
		Loja loja = venda.getPdv().getLoja();
		xml.append("<emit>");
		tag(xml, "CNPJ", somenteNumeros(loja.getCnpj()));
		tag(xml, "IE", somenteNumeros(loja.getIe()));
		tag(xml, "IM", somenteNumeros(loja.getIm()));
		tag(xml, "indRatISSQN", "N");
		xml.append("</emit>");
		dest(xml, venda);

		int numItem = 0;
		double descontoSubtotal = 0, acrescimoSubtotal = 0;
		for (VendaItem item : venda.getItens()) {
			if (item.isCancelado()) {
				continue;
			}
			ProdutoServicoCFe produto = new ProdutoServicoCFe(item);
			TributosProdutoServicoCFe tributos = new TributosProdutoServicoCFe(item, produto);
			xml.append("<det nItem=\"").append(++numItem).append("\"><prod>");
			escreve(xml, produto);
			xml.append("</prod><imposto>");
			escreve(xml, tributos);
			xml.append("</imposto></det>");
			descontoSubtotal += item.getDescontoSubTotal();
			acrescimoSubtotal += item.getAcrescimoSubTotal();
		}

		// The layout takes either a subtotal discount or a surcharge, so only their difference goes.
		ValoresTotaisCFe totais = new ValoresTotaisCFe();
		double diferenca = MathUtil.round2HalfUp(descontoSubtotal - acrescimoSubtotal);
		if (diferenca > 0) {
			totais.getDescacrentr().setVrDescSubTotal(diferenca);
		} else if (diferenca < 0) {
			totais.getDescacrentr().setVrAcrecSubTotal(-diferenca);
		} else {
			totais.setDescacrentr(null);
		}
		if (venda.getVrTribAprox() > 0) {
			totais.setVrLeiAproxTrib(venda.getVrTribAprox());
		}
		xml.append("<total>");
		escreve(xml, totais);
		xml.append("</total><pgto>");
		for (FinalizadoraValor valor : venda.getFinalizadoras()) {
			// change given as a negative payment (contra-vale) is no payment: the SAT takes it as vTroco
			if (valor.isCancelado() || valor.getValorLiquido() < 0) {
				continue;
			}
			xml.append("<MP>");
			String meio = meioPagamento(valor);
			tag(xml, "cMP", meio);
			tag(xml, "vMP", formata(valor.getValorLiquido(), 2));
			if (meio.equals("03") || meio.equals("04")) {
				tag(xml, "cAdmC", valor.getDocumentoString(FinalizadoraDocTipo.TEF_COD_CREDENCIADORA_SAT));
			}
			xml.append("</MP>");
		}
		xml.append("</pgto><infAdic>");
		tag(xml, "infCpl", "PDV: " + venda.getPdv().getCodigo() + " / COO: " + venda.getCoo());
		xml.append("</infAdic></infCFe></CFe>");
		return xml.toString();
	}

	/**
	 * The dadosCancelamento of CancelarUltimaVenda for the CF-e of key chave.
	 */
	public String geraDadosCancelamento(Venda venda, String chave, Sat sat) {
		StringBuilder xml = new StringBuilder();
		xml.append("<CFeCanc><infCFe chCanc=\"").append(escape(chave)).append("\">");
		ide(xml, venda, sat);
		xml.append("<emit/>");
		dest(xml, venda);
		xml.append("<total/><infAdic/></infCFe></CFeCanc>");
		return xml.toString();
	}

	/**
	 * Writes the XML of the sale's fiscal record in its current situation (or of its last record)
	 * to a file named after the key, in a new temporary folder. The SAT record holds the CF-e in
	 * base64; an NFC-e record holds the XML itself.
	 */
	public File doGeraArquivoXML(Venda venda) throws IOException {
		VendaSATNFCe registro = venda.getVendaSATNFCe(venda.getSituacao());
		if (registro == null) {
			registro = venda.getUltimoEnviadoSefaz();
		}
		if (registro == null || registro.getArqCFeSAT() == null) {
			throw new IOException("A venda COO " + venda.getCoo() + " não possui documento fiscal emitido.");
		}
		byte[] conteudo = venda.isSat() ? Base64.getMimeDecoder().decode(registro.getArqCFeSAT()) : registro.getArqCFeSAT();
		File arquivo = new File(Files.createTempDirectory("xml").toFile(), registro.getChaveNomeArquivoXml() + ".xml");
		Files.write(arquivo.toPath(), conteudo);
		return arquivo;
	}

	private void ide(StringBuilder xml, Venda venda, Sat sat) {
		xml.append("<ide>");
		tag(xml, "CNPJ", somenteNumeros(sat.getCnpjSoftwareHouse()));
		tag(xml, "signAC", sat.getAssinaturaAC());
		tag(xml, "numeroCaixa", StringUtils.leftPad(String.valueOf(venda.getPdv().getCodigo()), 3, '0'));
		xml.append("</ide>");
	}

	/** A CPF has 11 digits and a CNPJ 14; with no document the group stays empty. */
	private void dest(StringBuilder xml, Venda venda) {
		String documento = somenteNumeros(venda.getCpfCnpj());
		if (documento == null) {
			xml.append("<dest/>");
			return;
		}
		xml.append("<dest>");
		tag(xml, documento.length() > 11 ? "CNPJ" : "CPF", documento);
		tag(xml, "xNome", venda.getNome());
		xml.append("</dest>");
	}

	private String meioPagamento(FinalizadoraValor valor) {
		switch (valor.getFinalizadora().getTipo()) {
			case DINHEIRO:
				return "01";
			case CHEQUE_VISTA:
			case CHEQUE_PRE:
				return "02";
			case CARTAO_CREDITO:
				return "03";
			case CARTAO_DEBITO:
				return "04";
			case CREDIARIO:
				return "05";
			case VALE_ALIMENTACAO:
				return "10";
			case VALE_REFEICAO:
				return "11";
			case VALE_PRESENTE:
				return "12";
			case VALE_COMBUSTIVEL:
				return "13";
			case PIX:
				return "17";
			default:
				return "99";
		}
	}

	/**
	 * Writes the annotated fields of a CF-e model object. A field holding another model object
	 * becomes an element with that object's fields inside.
	 */
	private void escreve(StringBuilder xml, Object modelo) {
		List<Field> campos = new ArrayList<>();
		for (Field campo : modelo.getClass().getDeclaredFields()) {
			if (campo.isAnnotationPresent(AnotacoesCFe.class)) {
				campos.add(campo);
			}
		}
		campos.sort(Comparator.comparingInt(campo -> campo.getAnnotation(AnotacoesCFe.class).ordenacao()));
		for (Field campo : campos) {
			AnotacoesCFe anotacao = campo.getAnnotation(AnotacoesCFe.class);
			if (!anotacao.gerarXML()) {
				continue;
			}
			Object valor;
			try {
				campo.setAccessible(true);
				valor = campo.get(modelo);
			} catch (IllegalAccessException e) {
				throw new ApplicationException(e);
			}
			if (valor == null) {
				if (anotacao.obrigatorio()) {
					throw new UserException("CF-e: " + (anotacao.descricao().isBlank() ? anotacao.tagXML() : anotacao.descricao().trim()) + " não informado.");
				}
			} else if (valor instanceof Double) {
				tag(xml, anotacao.tagXML(), formata((Double) valor, anotacao.digitos()));
			} else if (valor instanceof Number) {
				tag(xml, anotacao.tagXML(), StringUtils.leftPad(valor.toString(), anotacao.tamanhoCampo(), '0'));
			} else if (valor instanceof String) {
				tag(xml, anotacao.tagXML(), (String) valor);
			} else {
				xml.append('<').append(anotacao.tagXML()).append('>');
				escreve(xml, valor);
				xml.append("</").append(anotacao.tagXML()).append('>');
			}
		}
	}

	/** Nothing is written for a null or blank value. */
	private void tag(StringBuilder xml, String nome, String valor) {
		if (valor != null && !valor.isBlank()) {
			xml.append('<').append(nome).append('>').append(escape(valor.trim())).append("</").append(nome).append('>');
		}
	}

	private String formata(double valor, int digitos) {
		return String.format(Locale.US, "%." + digitos + "f", valor);
	}

	private String somenteNumeros(String texto) {
		return texto == null || texto.replaceAll("\\D", "").isEmpty() ? null : texto.replaceAll("\\D", "");
	}

	private String escape(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
