/*
 * Stands in for the CliSiTef client library: the SiTef TEF client that the PDV calls to run card
 * payments, and that talks to the SiTef server and to the pinpad. Neither exists on these
 * machines: this library has no pinpad, and it decides each payment itself from the amount and the
 * card data typed at the PDV (Luhn check, expiry date, a limit read from the card number less what
 * that card already spent). A Pix withdrawal or a Pix / digital wallet payment shows its QR code and
 * is taken as paid by the customer. A DMCard bill payment takes the card number and refuses more
 * than the bill, read from the card number less what was paid to it; a gift card activation takes the
 * card number and the amount, up to the card's limit read from its number less its balance, and a
 * gift card payment spends that balance; a gas voucher takes its amount, from R$ 1,00 to R$ 300,00.
 * Transactions and their pending confirmations are kept in memory.
 */
package clisitef;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public class CliSiTef {

	public static final int CONTINUA = 10000;

	// Next commands
	private static final int CMD_RETORNO = 0, CMD_MENSAGEM = 3, CMD_TITULO = 4, CMD_CONFIRMACAO = 20, CMD_MENU = 21,
			CMD_COLETA = 30, CMD_VALOR = 34, CMD_QRCODE = 50, CMD_REMOVE_QRCODE = 51;
	// Field types
	private static final int CAMPO_NENHUM = -1, DATA_HORA = 105, VIA_CLIENTE = 121, VIA_ESTABELECIMENTO = 122, VALOR_PAGO = 130,
			CODIGO_REDE = 131, CODIGO_BANDEIRA = 132, NSU = 133, NSU_HOST = 134, AUTORIZACAO = 135, BIN = 136,
			VALOR_CANCELAMENTO = 146, NOME_BANDEIRA = 156, CODIGO_ESTABELECIMENTO = 157, NOME_REDE = 158, PARCELAS = 505,
			NUMERO_CARTAO = 512, VENCIMENTO = 513, DATA_CANCELAMENTO = 515, NSU_CANCELAMENTO = 516, CONFIRMA_CANCELAMENTO = 517,
			BANDEIRA_NFCE = 951, AUTORIZACAO_NFCE = 952, EMBOSSO = 1190;
	// Functions
	private static final int DEBITO = 2, CREDITO = 3, GIFT = 15, MENU_GERENCIAL = 110, CARTEIRA_DIGITAL = 122, CANCELA_CARTEIRA_DIGITAL = 123,
			SAQUE_PIX = 124, CANCELA_CREDITO = 210, CANCELA_DEBITO = 211, CANCELA_GIFT = 213, ATIVA_GIFT = 269, DMCARD = 310,
			VALE_GAS = 400, COLETA_PINPAD = 789;
	private static final int VALOR_ATIVACAO_GIFT = 1003;
	private static final double VALE_GAS_MAXIMO = 300;

	private static final List<Transacao> TRANSACOES = new ArrayList<>();
	/**
	 * NSUs in this stub count up from a seed taken from the clock, in seconds mod 500000, whereas
	 * the real library receives the NSU from the SiTef server.
	 */
	private static int ultimoNsu = (int) (System.currentTimeMillis() / 1000 % 500000);
	private static Transacao ultimaAprovada;

	private String loja;
	private String terminal;
	private boolean configurado;
	private final Deque<Passo> passos = new ArrayDeque<>();
	private Passo atual;
	private String resposta;
	private int continuaNavegacao;
	private int retornoFinal;
	private Transacao transacao;

	private static class Passo {
		int comando;
		int campo;
		String texto;
		Consumer<String> trata;
	}

	private static class Transacao {
		int funcao;
		double valor;
		int parcelas = 1;
		String cupom, data, cartao = "", validade = "", nsu, nsuHost, autorizacao, dataInformada, nsuInformado;
		String[] bandeira;
		boolean pendente = true, cancelada;
		Transacao original;
	}

	/** 0 when configured; 1, 2 or 3 when the address, the store or the terminal is missing. */
	public int configuraIntSiTefInterativo(String endereco, String codigoLoja, String numeroTerminal, String parametrosAdicionais) {
		configurado = false;
		if (vazio(endereco)) {
			return 1;
		}
		if (vazio(codigoLoja)) {
			return 2;
		}
		if (vazio(numeroTerminal)) {
			return 3;
		}
		loja = codigoLoja;
		terminal = numeroTerminal;
		configurado = true;
		return 0;
	}

	/** 1 when a pinpad answers; there is none here. */
	public int verificaPresencaPinPad() {
		return 0;
	}

	/** 1 yes, 0 no; without a pinpad, -43. */
	public int leSimNaoPinPad(String mensagem) {
		return -43;
	}

	/**
	 * Starts a function. valor is "1234,56"; data AAAAMMDD. Returns 10000 while the PDV must go
	 * on calling continuaFuncaoSiTefInterativo, or the end code.
	 */
	public synchronized int iniciaFuncaoSiTefInterativo(int funcao, String valor, String cupomFiscal, String dataFiscal, String horario,
			String operador, String restricoes) {
		if (!configurado) {
			return -1;
		}
		passos.clear();
		atual = null;
		continuaNavegacao = 0;
		retornoFinal = 0;
		Transacao t = new Transacao();
		t.funcao = funcao;
		t.cupom = cupomFiscal;
		t.data = vazio(dataFiscal) ? LocalDateTime.now().format(DateTimeFormatter.BASIC_ISO_DATE) : dataFiscal;
		t.valor = valor(valor);
		transacao = t;
		switch (funcao) {
			case DEBITO:
			case CREDITO:
				if (t.valor <= 0) {
					return -20;
				}
				coleta(CMD_COLETA, NUMERO_CARTAO, "Forneca o numero do cartao", r -> t.cartao = r.replaceAll("\\D", ""));
				coleta(CMD_COLETA, VENCIMENTO, "Forneca a data de vencimento do cartao (MMAA)", r -> t.validade = r.replaceAll("\\D", ""));
				if (funcao == CREDITO) {
					coleta(CMD_COLETA, PARCELAS, "Forneca o numero de parcelas", r -> t.parcelas = inteiro(r));
				}
				passo(CMD_MENSAGEM, CAMPO_NENHUM, "Aguarde, consultando o autorizador...", r -> autoriza());
				break;
			case DMCARD:
			case GIFT:
				if (t.valor <= 0) {
					return -20;
				}
				// falls through: the card number is asked as for an activation
			case ATIVA_GIFT:
				coleta(CMD_COLETA, NUMERO_CARTAO, funcao == DMCARD ? "Forneca o numero do cartao DMCard" : "Forneca o numero do gift card",
						r -> t.cartao = r.replaceAll("\\D", ""));
				if (funcao == ATIVA_GIFT) {
					coleta(CMD_VALOR, CAMPO_NENHUM, "Forneca o valor da ativacao", r -> t.valor = valor(r));
				}
				passo(CMD_MENSAGEM, CAMPO_NENHUM, "Aguarde, consultando o autorizador...", r -> autorizaCorrespondente());
				break;
			case VALE_GAS:
				coleta(CMD_VALOR, CAMPO_NENHUM, "Forneca o valor do vale gas", r -> t.valor = valor(r));
				passo(CMD_MENSAGEM, CAMPO_NENHUM, "Aguarde, consultando o autorizador...", r -> autorizaCorrespondente());
				break;
			case CANCELA_CREDITO:
			case CANCELA_DEBITO:
			case CANCELA_GIFT:
			case CANCELA_CARTEIRA_DIGITAL:
				coleta(CMD_VALOR, VALOR_CANCELAMENTO, "Forneca o valor da transacao a ser cancelada", r -> t.valor = valor(r));
				coleta(CMD_COLETA, DATA_CANCELAMENTO, "Forneca a data da transacao a ser cancelada (DDMMAAAA)", r -> t.dataInformada = r.trim());
				coleta(CMD_COLETA, NSU_CANCELAMENTO, "Forneca o NSU da transacao a ser cancelada", r -> t.nsuInformado = r.trim());
				passo(CMD_MENSAGEM, CAMPO_NENHUM, "Aguarde, localizando a transacao...", r -> localizaOriginal());
				break;
			case SAQUE_PIX:
			case CARTEIRA_DIGITAL:
				if (t.valor <= 0) {
					return -20;
				}
				passo(CMD_QRCODE, CAMPO_NENHUM, "PIX|" + (funcao == SAQUE_PIX ? "SAQUE" : "PAGAMENTO") + "|LOJA " + loja + "|TERM " + terminal
						+ "|CUPOM " + t.cupom + "|" + valor, null);
				passo(CMD_MENSAGEM, CAMPO_NENHUM, "Aguardando o pagamento do QR Code...", r -> {
					t.bandeira = new String[] { "", "PIX", "" };
					numera(t);
					dado(VALOR_PAGO, String.valueOf(Math.round(t.valor * 100)));
					dado(CODIGO_REDE, "00125");
					dado(NOME_REDE, "SITEF");
					aprova(t, funcao == SAQUE_PIX ? "SAQUE PIX APROVADO" : "PAGAMENTO PIX APROVADO");
				});
				passo(CMD_REMOVE_QRCODE, CAMPO_NENHUM, "", null);
				break;
			case MENU_GERENCIAL:
				transacao = null;
				passo(CMD_TITULO, CAMPO_NENHUM, "Menu gerencial", null);
				coleta(CMD_MENU, CAMPO_NENHUM, "1:Teste de comunicacao;2:Reimpressao do ultimo comprovante", this::menu);
				break;
			case COLETA_PINPAD:
				return -43;
			default:
				return -3;
		}
		return avanca();
	}

	public synchronized int continuaFuncaoSiTefInterativo() {
		if (continuaNavegacao == -1) {
			passos.clear();
			atual = null;
			transacao = null;
			return -2;
		}
		if (atual != null && atual.trata != null) {
			boolean coleta = atual.comando >= CMD_CONFIRMACAO && atual.comando <= CMD_VALOR;
			if (coleta && (resposta == null || resposta.trim().isEmpty())) {
				passos.addFirst(atual);
			} else {
				atual.trata.accept(resposta);
			}
		}
		return avanca();
	}

	public int getProximoComando() {
		return atual == null ? CMD_RETORNO : atual.comando;
	}

	public int getTipoCampo() {
		return atual == null ? CAMPO_NENHUM : atual.campo;
	}

	public String getBuffer() {
		return atual == null ? "" : atual.texto;
	}

	public void setBuffer(String buffer) {
		resposta = buffer;
	}

	/** -1 ends the function as cancelled by the operator. */
	public void setContinuaNavegacao(int continua) {
		continuaNavegacao = continua;
	}

	public int obtemQuantidadeTransacoesPendentes(String dataFiscal, String cupomFiscal) {
		synchronized (TRANSACOES) {
			return (int) TRANSACOES.stream().filter(x -> x.pendente && Objects.equals(x.data, dataFiscal) && Objects.equals(x.cupom, cupomFiscal)).count();
		}
	}

	/** confirma 1 confirms the pending transactions of the fiscal document, 0 undoes them. */
	public int finalizaFuncaoSiTefInterativo(int confirma, String cupomFiscal, String dataFiscal, String horario, String parametrosAdicionais) {
		if (!configurado) {
			return -1;
		}
		synchronized (TRANSACOES) {
			for (Iterator<Transacao> it = TRANSACOES.iterator(); it.hasNext();) {
				Transacao x = it.next();
				if (x.pendente && Objects.equals(x.data, dataFiscal) && Objects.equals(x.cupom, cupomFiscal)) {
					x.pendente = false;
					if (confirma != 1) {
						it.remove();
						if (x.original != null) {
							x.original.cancelada = false;
						}
					}
				}
			}
		}
		return 0;
	}

	private void autoriza() {
		Transacao t = transacao;
		int anoMes = Integer.parseInt(t.data.substring(0, 4)) * 12 + Integer.parseInt(t.data.substring(4, 6));
		int mesValidade = t.validade.length() == 4 ? Integer.parseInt(t.validade.substring(0, 2)) : 0;
		if (t.cartao.length() < 13 || t.cartao.length() > 19 || !luhn(t.cartao)) {
			nega(14, "CARTAO INVALIDO");
		} else if (mesValidade < 1 || mesValidade > 12 || (2000 + Integer.parseInt(t.validade.substring(2))) * 12 + mesValidade < anoMes) {
			nega(54, "CARTAO VENCIDO");
		} else if (t.parcelas < 1 || t.parcelas > 12) {
			nega(12, "NUMERO DE PARCELAS INVALIDO");
		} else if (t.valor > disponivel(t.cartao) + 0.001) {
			nega(51, t.funcao == DEBITO ? "SALDO INSUFICIENTE" : "LIMITE INSUFICIENTE");
		} else {
			t.bandeira = bandeira(t.cartao);
			numera(t);
			dado(VALOR_PAGO, String.valueOf(Math.round(t.valor * 100)));
			dado(CODIGO_REDE, "00125");
			dado(NOME_REDE, "SITEF");
			dado(CODIGO_BANDEIRA, t.bandeira[0]);
			dado(NOME_BANDEIRA, t.bandeira[1]);
			dado(BANDEIRA_NFCE, t.bandeira[2]);
			dado(BIN, t.cartao.substring(0, 6));
			dado(EMBOSSO, mascara(t.cartao));
			dado(CODIGO_ESTABELECIMENTO, loja);
			dado(AUTORIZACAO_NFCE, t.autorizacao);
			aprova(t, "TRANSACAO APROVADA");
		}
	}

	/**
	 * DMCard: up to the bill, its digits 7 to 10 in reais less what was paid to it. Gift card: an
	 * activation up to the limit, the same digits, less the balance; a payment up to the balance. Gas
	 * voucher: from R$ 1,00 to VALE_GAS_MAXIMO.
	 */
	private void autorizaCorrespondente() {
		Transacao t = transacao;
		double saldoGift = soma(t.cartao, ATIVA_GIFT) - soma(t.cartao, GIFT);
		if (t.funcao != VALE_GAS && (t.cartao.length() < 13 || t.cartao.length() > 19 || !luhn(t.cartao))) {
			nega(14, "CARTAO INVALIDO");
		} else if (t.valor < (t.funcao == VALE_GAS ? 1 : 0.01)) {
			nega(13, "VALOR INVALIDO");
		} else if (t.funcao == VALE_GAS && t.valor > VALE_GAS_MAXIMO) {
			nega(13, "VALOR ACIMA DO LIMITE DO VALE GAS");
		} else if (t.funcao == DMCARD && t.valor > limite(t.cartao) - soma(t.cartao, DMCARD) + 0.001) {
			nega(13, "VALOR MAIOR QUE O DA FATURA");
		} else if (t.funcao == ATIVA_GIFT && t.valor > limite(t.cartao) - saldoGift + 0.001) {
			nega(61, "ATIVACAO ACIMA DO LIMITE DO CARTAO");
		} else if (t.funcao == GIFT && t.valor > saldoGift + 0.001) {
			nega(51, "SALDO INSUFICIENTE");
		} else {
			t.bandeira = t.funcao == DMCARD ? new String[] { "00099", "DMCARD", "99" }
					: t.funcao == VALE_GAS ? new String[] { "00099", "VALE GAS", "99" } : new String[] { "00099", "GIFT CARD", "99" };
			numera(t);
			dado(t.funcao == ATIVA_GIFT ? VALOR_ATIVACAO_GIFT : VALOR_PAGO, String.valueOf(Math.round(t.valor * 100)));
			dado(CODIGO_REDE, "00125");
			dado(NOME_REDE, "SITEF");
			if (!t.cartao.isEmpty()) {
				dado(BIN, t.cartao.substring(0, 6));
			}
			aprova(t, "TRANSACAO APROVADA");
		}
	}

	private void localizaOriginal() {
		Transacao t = transacao;
		int funcaoOriginal = t.funcao == CANCELA_CREDITO ? CREDITO : t.funcao == CANCELA_DEBITO ? DEBITO : t.funcao == CANCELA_GIFT ? GIFT : CARTEIRA_DIGITAL;
		String data = t.dataInformada.length() == 8 ? t.dataInformada.substring(4) + t.dataInformada.substring(2, 4) + t.dataInformada.substring(0, 2) : "";
		Transacao original;
		synchronized (TRANSACOES) {
			original = TRANSACOES.stream().filter(x -> x.funcao == funcaoOriginal && !x.cancelada && x.original == null
					&& x.nsuHost.equals(t.nsuInformado) && x.data.equals(data) && Math.abs(x.valor - t.valor) < 0.005).findFirst().orElse(null);
		}
		if (original == null) {
			nega(-40, "TRANSACAO ORIGINAL NAO ENCONTRADA");
			return;
		}
		coleta(CMD_CONFIRMACAO, CONFIRMA_CANCELAMENTO, "Confirma o cancelamento da transacao NSU " + original.nsuHost + "?", r -> {
			if (!"0".equals(r.trim())) {
				retornoFinal = -2;
				transacao = null;
				return;
			}
			t.original = original;
			t.cartao = original.cartao;
			t.bandeira = original.bandeira;
			original.cancelada = true;
			numera(t);
			aprova(t, "CANCELAMENTO EFETUADO");
		});
	}

	private void menu(String opcao) {
		if (opcao.trim().startsWith("1")) {
			passo(CMD_MENSAGEM, CAMPO_NENHUM, "COMUNICACAO COM O SITEF OK - LOJA " + loja + " TERMINAL " + terminal, null);
		} else if (opcao.trim().startsWith("2") && ultimaAprovada != null) {
			dado(VIA_CLIENTE, comprovante(ultimaAprovada, "VIA CLIENTE - REIMPRESSAO"));
			dado(VIA_ESTABELECIMENTO, comprovante(ultimaAprovada, "VIA ESTABELECIMENTO - REIMPRESSAO"));
		} else {
			nega(-41, "NAO HA COMPROVANTE PARA REIMPRIMIR");
		}
	}

	private void numera(Transacao t) {
		synchronized (TRANSACOES) {
			t.nsu = String.format("%06d", ++ultimoNsu);
		}
		// The host NSU and the authorization code are hashes of the transaction's own fields, cut
		// to 9 and 6 digits by floorMod. The real library gets both from the authorizer's reply.
		t.nsuHost = String.format("%09d", Math.floorMod(Objects.hash(t.cartao, t.valor, t.nsu, t.data, t.cupom), 1_000_000_000));
		t.autorizacao = String.format("%06d", Math.floorMod(Objects.hash(t.nsuHost, t.cartao, t.funcao), 1_000_000));
	}

	private void aprova(Transacao t, String mensagem) {
		dado(NSU, t.nsu);
		dado(NSU_HOST, t.nsuHost);
		dado(AUTORIZACAO, t.autorizacao);
		dado(DATA_HORA, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
		dado(VIA_CLIENTE, comprovante(t, "VIA CLIENTE"));
		dado(VIA_ESTABELECIMENTO, comprovante(t, "VIA ESTABELECIMENTO"));
		passo(CMD_MENSAGEM, CAMPO_NENHUM, mensagem, null);
	}

	private void nega(int codigo, String motivo) {
		passo(CMD_MENSAGEM, CAMPO_NENHUM, "TRANSACAO NEGADA - " + motivo, null);
		retornoFinal = codigo;
		transacao = null;
	}

	private int avanca() {
		atual = passos.poll();
		resposta = null;
		if (atual != null) {
			return CONTINUA;
		}
		if (retornoFinal == 0 && transacao != null) {
			synchronized (TRANSACOES) {
				TRANSACOES.add(transacao);
				ultimaAprovada = transacao;
			}
			transacao = null;
		}
		return retornoFinal;
	}

	/** What the card may still spend: its limit, less its payments not cancelled. */
	private static double disponivel(String cartao) {
		return limite(cartao) - soma(cartao, DEBITO) - soma(cartao, CREDITO);
	}

	/** The card's digits 7 to 10 in reais. */
	private static int limite(String cartao) {
		return Integer.parseInt(cartao.substring(6, 10));
	}

	/** What the transactions of the function, not cancelled, moved on the card. */
	private static double soma(String cartao, int funcao) {
		synchronized (TRANSACOES) {
			return TRANSACOES.stream().filter(x -> x.funcao == funcao && x.original == null && !x.cancelada && x.cartao.equals(cartao))
					.mapToDouble(x -> x.valor).sum();
		}
	}

	/** Code, name and NFC-e code of the card brand, from the first digits. */
	private static String[] bandeira(String cartao) {
		int dois = Integer.parseInt(cartao.substring(0, 2));
		if (cartao.startsWith("636368") || cartao.startsWith("4389") || cartao.startsWith("5067") || cartao.startsWith("6504")) {
			return new String[] { "00031", "ELO", "06" };
		} else if (cartao.startsWith("4")) {
			return new String[] { "00001", "VISA", "01" };
		} else if (dois >= 51 && dois <= 55 || dois >= 22 && dois <= 27) {
			return new String[] { "00002", "MASTERCARD", "02" };
		} else if (dois == 34 || dois == 37) {
			return new String[] { "00003", "AMEX", "03" };
		}
		return new String[] { "00099", "OUTROS", "99" };
	}

	private String comprovante(Transacao t, String via) {
		boolean cancelamento = t.original != null;
		int funcao = cancelamento ? t.original.funcao : t.funcao;
		String operacao = funcao == SAQUE_PIX ? " SAQUE" : funcao == CREDITO ? " CREDITO" : funcao == DEBITO ? " DEBITO"
				: funcao == DMCARD ? " - PAGAMENTO DE FATURA" : funcao == ATIVA_GIFT ? " - ATIVACAO" : funcao == VALE_GAS ? "" : " - PAGAMENTO";
		StringBuilder s = new StringBuilder();
		s.append(t.bandeira[1]).append(operacao).append(cancelamento ? " - CANCELAMENTO" : "").append('\n');
		s.append(via).append('\n');
		s.append("LOJA: ").append(loja).append(" TERM: ").append(terminal).append('\n');
		s.append(LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"))).append('\n');
		if (!t.cartao.isEmpty()) {
			s.append("CARTAO: ").append(mascara(t.cartao)).append('\n');
		}
		s.append("VALOR: R$ ").append(String.format("%.2f", t.valor).replace('.', ',')).append('\n');
		if (t.parcelas > 1) {
			s.append("PARCELAS: ").append(t.parcelas).append('\n');
		}
		s.append("NSU: ").append(t.nsu).append(" AUT: ").append(t.autorizacao).append('\n');
		s.append("NSU HOST: ").append(t.nsuHost).append('\n');
		if (cancelamento) {
			s.append("NSU ORIGINAL: ").append(t.original.nsuHost).append('\n');
		}
		s.append(cancelamento ? "CANCELAMENTO APROVADO" : "TRANSACAO APROVADA");
		return s.toString();
	}

	private void coleta(int comando, int campo, String texto, Consumer<String> trata) {
		passo(comando, campo, texto, trata);
	}

	private void passo(int comando, int campo, String texto, Consumer<String> trata) {
		Passo p = new Passo();
		p.comando = comando;
		p.campo = campo;
		p.texto = texto;
		p.trata = trata;
		passos.add(p);
	}

	private void dado(int campo, String valor) {
		passo(CMD_RETORNO, campo, valor, null);
	}

	private static String mascara(String cartao) {
		return "*".repeat(cartao.length() - 4) + cartao.substring(cartao.length() - 4);
	}

	private static boolean luhn(String numero) {
		int soma = 0;
		for (int i = 0; i < numero.length(); i++) {
			int d = numero.charAt(numero.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			}
			soma += d;
		}
		return soma % 10 == 0;
	}

	private static double valor(String texto) {
		try {
			return texto == null || texto.trim().isEmpty() ? 0 : Double.parseDouble(texto.trim().replace(".", "").replace(',', '.'));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int inteiro(String texto) {
		try {
			return Integer.parseInt(texto.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean vazio(String s) {
		return s == null || s.trim().isEmpty();
	}
}
