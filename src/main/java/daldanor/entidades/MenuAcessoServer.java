/*
 * Defines the server's access menu as a fixed tree. Each constant carries a numeric code, a
 * display label and an optional parent constant, and a null parent marks a top-level entry.
 * Parents are set by reference when the constants are built. getFilhos finds children lazily by
 * scanning all constants and caches them on each constant. fromCodigo maps a stored numeric code
 * back to its constant, and listaTipoImportacoes returns the import entries as a fixed group.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumHierarquico;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum MenuAcessoServer implements EnumHierarquico {

	/**
	 * A parent must be declared above its children, because an enum constructor argument cannot
	 * refer forward to a later constant. The tree reaches three levels, e.g. INTEGRACAO, then
	 * INTEGRACOES, then INTEGRACOES_IMPORTACOES.
	 */
	HOME(0, "Inicio"),
	MERCADORIA(1, "Mercadoria"),
	CATEGORIAS(4, "Categorias de Mercadorias", MERCADORIA),
	ELEMENTOS(66, "Elementos", MERCADORIA),
	GRUPOS_FISCAIS(5, "Grupos Fiscais", MERCADORIA),
	GRUPOS_PROMOCOES(6, "Grupos de Promoções", MERCADORIA),
	MERCADORIAS(2, "Mercadorias", MERCADORIA),
	PROMOCOES(7, "Promoções", MERCADORIA),
	TABELAS_PRECOS(8, "Tabelas de Preços", MERCADORIA),
	UNIDADES_MEDIDA(3, "Unidades de Medida", MERCADORIA),
	SECOES_GRUPO_SUBGRUPOS(68, "Seções / Grupos / Subgrupos", MERCADORIA),
	CUPOM_PROMOCIONAL(74, "Cupons Promocionais", MERCADORIA),
	USUARIO(9, "Usuário"),
	GRUPOS_USUARIOS(11, "Grupos de Usuários", USUARIO),
	USUARIOS(10, "Usuários", USUARIO), 
	CLIENTE(59, "Cliente"),
	CLIENTES(62, "Clientes", CLIENTE),
	TITULOS(63, "Títulos", CLIENTE),
	LOJA(12, "Loja"),
	CREDENCIADORAS_TEF(38, "Credenciadoras TEF", LOJA),
	BANDEIRAS(65, "Bandeiras", LOJA),
	FINALIZADORAS(14, "Finalizadoras", LOJA),
	LOJAS(13, "Lojas", LOJA),
	PDV(15, "PDV", LOJA),
	CONFIGURACOES_TECLADOS(22, "Configurações de Teclados", PDV),
	HISTORICOS(19, "Históricos", PDV),
	LEIAUTES_PDVS(20, "Leiautes de PDVs", PDV),
	LEIAUTES_TECLADOS(21, "Leiautes de Teclados", PDV),
	MIDIAS_SISTEMAS(17, "Mídias de Sistemas", PDV),
	PDVS(16, "PDVs", PDV),
	SATS(18, "SATs", PDV),
	PLANOS_CREDIARIO(37, "Planos de Crediário", LOJA),
	RECEBIMENTOS(23, "Recebimentos", LOJA),
	SETORES_IMPRESSOES(67, "Setores de Impressoes", LOJA),
	PEDIDO(57, "Pedido / Comanda"),	
	COMANDAS(58, "Comandas",PEDIDO),
	PEDIDOS(36, "Pedidos",PEDIDO),	
	MONITORAMENTO(50, "Monitoramento"),
	MONITOR_PDVS(52, "Monitor de PDVs", MONITORAMENTO),
	MONITOR_VENDAS(51, "Monitor de Vendas SAT/NFCe", MONITORAMENTO), 
	VASILHAME(45, "Vasilhame"), 
	VASILHAMES_MANUTENCOES_REL(49, "Manutenções / Relatórios", VASILHAME), 
	VASILHAMES_RECEPCOES(48, "Recepções", VASILHAME), 
	
	TRIBUTOS_IBPT(41, "Tributos IBPT"),
	INTEGRACAO(24, "Integração"),
	DOWNLOADS(61, "Downloads", INTEGRACAO),
	INTEGRACOES(42, "Integrações", INTEGRACAO),
	MANUTENCOES_MOVIMENTOS(54, "Manutenções de Banco de Movimentos dos PDVs", INTEGRACAO), 
	MANUTENCOES_INTEGRACOES(43, "Manutenções de Integrações", INTEGRACAO),
	MANUTENCOES_XMLS_VENDAS(47, "Manutenções de XMLs / Vendas", INTEGRACAO), 
	UPLOADS_VERSOES(100, "Uploads de Versões", INTEGRACAO),
	CONFIGURACAO(25, "Configuração"),
	CONFIGURACOES(26, "Configurações", CONFIGURACAO),
	CONFIGURACOES_SERVICOS(40, "Configurações de Serviços", CONFIGURACAO),
	MICRO_TERMINAIS(56, "Micro Terminais", CONFIGURACAO),
	ANALISE(27, "Análise"),
	RELATORIO_COMISSOES_VENDEDORES(64, "Comissões de Vendedores", ANALISE), 
	RELATORIO_CONTRA_VALES(69, "Contra Vales", ANALISE),
	RELATORIO_DESCONTOS(29, "Descontos / Acréscimos", ANALISE), 
	RELATORIO_ITENS_VENDIDOS(60, "Itens Vendidos", ANALISE), 
	RELATORIO_LIBERACOES(35, "Liberações", ANALISE), 
	RELATORIO_LOGS(33, "Logs", ANALISE),
	RELATORIO_LOGS_SATS(32, "Logs SATs", ANALISE), 
	RELATORIO_MEIOS_PAGTOS(44, "Meios de Pagamentos", ANALISE),
	RELATORIO_OPERACOES(34, "Operações", ANALISE), 
	RELATORIO_OUTRAS_OPERACOES(46, "Outras Operações", ANALISE), 
	RELATORIO_RESUMOS_DIARIOS(31, "Resumos Diários (Mapas)", ANALISE), 
	RELATORIO_RESUMOS_TRIBUTARIOS(30, "Resumos Tributários", ANALISE),
	RELATORIO_VENDAS(28, "Vendas", ANALISE), 
	RELATORIO_VENDAS_HORAS(55, "Vendas por Hora", ANALISE),
	LICENCAS(39, "Licenças"),
	LIBERA_ACOES_SERVIDOR(99, "Liberação de Operações no Servidor"),
	INTEGRACOES_IMPORTACOES(101, "Importação de Dados do ERP", INTEGRACOES),
	IMPORTACAO_MERCADORIA(103, "Importação de Mercadorias", INTEGRACOES_IMPORTACOES),
	IMPORTACAO_MERCADORIA_PARCIAL(104, "Importação Parcial de Mercadorias", INTEGRACOES_IMPORTACOES),
	IMPORTACAO_PROMOCAO(105, "Importação de Promoções", INTEGRACOES_IMPORTACOES),
	IMPORTACAO_CLIENTE(106, "Importação de Clientes", INTEGRACOES_IMPORTACOES),
	IMPORTACAO_PEDIDO(107, "Importação de Pedidos", INTEGRACOES_IMPORTACOES),
	IMPORTACAO_TITULO(108, "Importação de título ERP", INTEGRACOES_IMPORTACOES),
	INTEGRACOES_CARGAS(102, "Geração de Cargas para os PDVs", INTEGRACOES);

	/**
	 * fromCodigo and getFilhos both match on codigo. If two constants shared a code, fromCodigo
	 * would return the first declared one and getFilhos would attach the same children to both.
	 */
	private int codigo;
	private String descricao;
	private MenuAcessoServer pai;
	/**
	 * Lazily filled child cache, shared by every user of the constant; it stays null for leaf
	 * entries.
	 */
	private MenuAcessoServer[] filhos;

	/**
	 * Top-level entry: delegates with a null parent.
	 */
	MenuAcessoServer(int codigo, String descricao) {
		this(codigo, descricao, null);
	}

	MenuAcessoServer(int codigo, String descricao, MenuAcessoServer pai) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.pai = pai;
	}

	@Override
	public int getCodigo() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	/**
	 * ordinal() follows declaration order, so reordering the constants changes this value and the
	 * one from getName is unaffected.
	 */
	public int getOrdinal() {
		return ordinal();
	}

	public String getName() {
		return name();
	}

	@Override
	public MenuAcessoServer getPai() {
		return pai;
	}
	
	/**
	 * Builds a new ArrayList on each call, so a caller may add or remove items without affecting
	 * other callers. The six constants are the children of INTEGRACOES_IMPORTACOES, in declaration
	 * order.
	 */
	public static List<MenuAcessoServer> listaTipoImportacoes() {
		return new ArrayList<MenuAcessoServer>(Arrays.asList(IMPORTACAO_MERCADORIA, IMPORTACAO_MERCADORIA_PARCIAL, IMPORTACAO_PROMOCAO, IMPORTACAO_CLIENTE, IMPORTACAO_PEDIDO, IMPORTACAO_TITULO));
	}

	/**
	 * Compares the candidate's parent codigo with this one's instead of comparing references, and
	 * collects matches in declaration order. Each child's own getFilhos runs first, so one call
	 * caches the whole subtree. Example: INTEGRACAO yields DOWNLOADS, INTEGRACOES,
	 * MANUTENCOES_MOVIMENTOS, MANUTENCOES_INTEGRACOES, MANUTENCOES_XMLS_VENDAS and
	 * UPLOADS_VERSOES; INTEGRACOES_CARGAS belongs to INTEGRACOES instead.
	 */
	@Override
	public MenuAcessoServer[] getFilhos() {
		List<MenuAcessoServer> filhos = new ArrayList<MenuAcessoServer>();
		// The cached array is returned as is, so a caller writing into it changes the result for
		// all later callers.
		if (this.filhos != null)
			return this.filhos;
		for (MenuAcessoServer menuAcessoServer : MenuAcessoServer.values()) {
			if (menuAcessoServer.pai != null) {
				if (menuAcessoServer.pai.codigo == this.codigo) {
					if (menuAcessoServer.filhos == null) {
						menuAcessoServer.getFilhos();
					}
					filhos.add(menuAcessoServer);
				}
			}
		}
		// For a leaf nothing is cached and null is returned, so the full scan runs again on every
		// call.
		if (!filhos.isEmpty()) {
			this.filhos = filhos.toArray(new MenuAcessoServer[0]);
		}
		return this.filhos;
	}

	/**
	 * Linear scan over values() that returns null for an unknown code. Example: fromCodigo(9) is
	 * USUARIO and fromCodigo(999) is null.
	 */
	public static MenuAcessoServer fromCodigo(int codigo) {
		for (MenuAcessoServer e : MenuAcessoServer.values()) {
			if (e.codigo == codigo)
				return e;
		}
		return null;
	}
}
