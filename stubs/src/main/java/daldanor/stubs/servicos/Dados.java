/*
 * Seed and state shared by the outside services that ServicosExternos stands in for: the customers
 * the CRMs, Volte Sempre, Cupom Verde, SuperC, Bluesoft and the RETAG know (by CPF), the offers the
 * CRMs give on the merchandise of the Pdv Server seed (by barcode or code), the rules for points and
 * cashback, and the sales each service has taken in.
 */
package daldanor.stubs.servicos;

import daldanor.common.utils.MathUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class Dados {

	static final class Cliente {
		final String cpf;
		String nome;
		final String nascimento;
		final String email;
		String celular;
		final String senha;
		double pontos;
		double cashback;
		/** Volte Sempre credit; a block holds part of it until consumed or released. */
		double creditoVolteSempre;
		final boolean cupomSempreVerde;
		/** RETAG and Bluesoft credit limit and what is already used of it. */
		final double limite;
		double utilizado;
		/** RETAG status: 0 free, above 0 blocked ("descrStatus"). */
		final int situacao;

		Cliente(String cpf, String nome, String nascimento, String email, String celular, String senha, double pontos, double cashback,
				double creditoVolteSempre, boolean cupomSempreVerde, double limite, double utilizado, int situacao) {
			this.cpf = cpf;
			this.nome = nome;
			this.nascimento = nascimento;
			this.email = email;
			this.celular = celular;
			this.senha = senha;
			this.pontos = pontos;
			this.cashback = cashback;
			this.creditoVolteSempre = creditoVolteSempre;
			this.cupomSempreVerde = cupomSempreVerde;
			this.limite = limite;
			this.utilizado = utilizado;
			this.situacao = situacao;
		}

		/** Without a name or a mobile phone the registration is incomplete. */
		boolean completo() {
			return nome != null && celular != null;
		}

		String primeiroNome() {
			return nome == null ? "" : nome.split(" ")[0];
		}
	}

	/** A percentage off the merchandise, up to qtdeMaxima units per sale. */
	static final class Oferta {
		final int campanha;
		final String id;
		final String ean;
		final String codigo;
		final String descricao;
		final double percentual;
		final double qtdeMaxima;

		Oferta(int campanha, String id, String ean, String codigo, String descricao, double percentual, double qtdeMaxima) {
			this.campanha = campanha;
			this.id = id;
			this.ean = ean;
			this.codigo = codigo;
			this.descricao = descricao;
			this.percentual = percentual;
			this.qtdeMaxima = qtdeMaxima;
		}

		double qtde(double qtdeItem) {
			return Math.min(qtdeItem, qtdeMaxima);
		}

		double desconto(double qtdeItem, double valorUnitario) {
			return MathUtil.round2(qtde(qtdeItem) * valorUnitario * percentual / 100);
		}
	}

	static final Map<String, Cliente> CLIENTES = new LinkedHashMap<>();
	static final List<Oferta> OFERTAS = List.of(
			new Oferta(11, "CAFE10", "7896543210982", "3", "Café 10% no clube", 10, 2),
			new Oferta(12, "FEIJAO5", "7890000000017", "2", "Feijão 5% no clube", 5, 6));
	/** A sale of at least VALOR_SUBTOTAL takes DESCONTO_SUBTOTAL off its total. */
	static final double VALOR_SUBTOTAL = 100, DESCONTO_SUBTOTAL = 5;

	static {
		cliente(new Cliente("52998224725", "Carlos Cliente", "1985-03-12", "carlos@exemplo.com.br", "11987654321", "1234", 120, 25, 10, true, 500, 120, 0));
		cliente(new Cliente("11144477735", "Maria Souza", "1990-07-25", "maria@exemplo.com.br", null, "4321", 0, 0, 0, false, 200, 0, 0));
		cliente(new Cliente("39053344705", "José Bloqueado", "1970-01-30", null, "11912345678", "0000", 0, 0, 0, false, 300, 0, 5));
	}

	private static final AtomicInteger SEQUENCIA = new AtomicInteger();
	/** Sales taken in, by service and key (as each service identifies its coupons). */
	private static final Map<String, Venda> VENDAS = new HashMap<>();

	static final class Venda {
		final String cpf;
		final double valor;
		final double pontos;
		final double cashback;
		boolean estornada;

		Venda(String cpf, double valor, double pontos, double cashback) {
			this.cpf = cpf;
			this.valor = valor;
			this.pontos = pontos;
			this.cashback = cashback;
		}
	}

	private Dados() {
	}

	private static void cliente(Cliente c) {
		CLIENTES.put(c.cpf, c);
	}

	static synchronized Cliente cliente(String cpf) {
		return cpf == null ? null : CLIENTES.get(cpf.replaceAll("\\D", ""));
	}

	/** A new customer known only by CPF and mobile phone (a pre-registration). */
	static synchronized Cliente preCadastro(String cpf, String celular) {
		Cliente c = new Cliente(cpf, null, null, null, celular, null, 0, 0, 0, false, 0, 0, 0);
		cliente(c);
		return c;
	}

	static Oferta oferta(String eanOuCodigo) {
		for (Oferta o : OFERTAS) {
			if (eanOuCodigo != null && (eanOuCodigo.equals(o.ean) || eanOuCodigo.equals(o.codigo)
					|| eanOuCodigo.replaceFirst("^0+", "").equals(o.ean))) {
				return o;
			}
		}
		return null;
	}

	static double descontoSubtotal(double total) {
		return total >= VALOR_SUBTOTAL ? DESCONTO_SUBTOTAL : 0;
	}

	static String novoId(String prefixo) {
		return prefixo + "-" + SEQUENCIA.incrementAndGet();
	}

	/**
	 * Takes in a sale: the customer (if known) earns one point per real and 2% cashback. Returns
	 * null for a key already taken in.
	 */
	static synchronized Venda registraVenda(String servico, String chave, String cpf, double valor) {
		if (VENDAS.containsKey(servico + "|" + chave)) {
			return null;
		}
		Cliente c = cliente(cpf);
		Venda v = new Venda(c == null ? null : c.cpf, valor, c == null ? 0 : Math.floor(valor), c == null ? 0 : MathUtil.round2(valor * 0.02));
		if (c != null) {
			c.pontos += v.pontos;
			c.cashback = MathUtil.round2(c.cashback + v.cashback);
		}
		VENDAS.put(servico + "|" + chave, v);
		return v;
	}

	/** Takes back what the sale earned; null when it is unknown or already reversed. */
	static synchronized Venda estornaVenda(String servico, String chave) {
		Venda v = VENDAS.get(servico + "|" + chave);
		if (v == null || v.estornada) {
			return null;
		}
		v.estornada = true;
		Cliente c = cliente(v.cpf);
		if (c != null) {
			c.pontos -= v.pontos;
			c.cashback = MathUtil.round2(c.cashback - v.cashback);
		}
		return v;
	}
}
