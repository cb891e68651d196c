/*
 * Looks up customers by CPF/CNPJ and applies discount vouchers to a sale, with every database
 * access going through OperacaoBancoPetCamp. consultaVenda first undoes any voucher usages already
 * recorded for the sale. It then validates each typed code with voucherValido, works out subtotal
 * or per-item discounts, and inserts one usage record per applied voucher. The usage ids are kept
 * as a comma list under the context tag "cuponsVouchersUtilizadosId". Afterwards, enviaVenda
 * confirms those ids and estornaVenda deletes them.
 */
package daldanor.integracao.crm.petcamp;

import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.CrmCashback;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmMercadoria;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmValeGas;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.CrmVendaItem;
import daldanor.integracao.crm.configs.ConfigCrmCampoCadastroAtualiza;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.configs.ConfigServicoCrmPetCamp;
import daldanor.integracao.vos.ClienteInt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class DaldanorIntegracaoCRMPetCamp extends DaldanorIntegracaoCRM {

	private ConfigServicoCrmPetCamp config;
	private OperacaoBancoPetCamp operacaoBancoPetCamp;

	public DaldanorIntegracaoCRMPetCamp(ConfigServicoCrm config) {
		super(config);
		// The cast throws ClassCastException unless the config passed in is a
		// ConfigServicoCrmPetCamp, and the database helper is built from that same config.
		this.config = (ConfigServicoCrmPetCamp) config;		
		this.operacaoBancoPetCamp = new OperacaoBancoPetCamp(this.config);
	}

	@Override
	public CrmConsultaClienteResposta consultaCliente(String codigoDigitado) {
		
		// The typed code is used directly as the CPF/CNPJ, and a null lookup result becomes a
		// generic error response instead of an exception.
		ClienteInt cliente = operacaoBancoPetCamp.consultarClientePorCpfCnpj(codigoDigitado);

		if (cliente == null) {
			CrmConsultaClienteResposta retorno = new CrmConsultaClienteResposta();
			retorno.setMensagemErro("Erro na consulta de cliente.");
			return retorno;
		}

		CrmConsultaClienteResposta retorno = clienteIntToCrmConsultaClienteResposta(cliente);
		return retorno;
	}
	
	/**
	 * A client without a CPF/CNPJ counts as not found. The e-mail list always holds exactly one
	 * element, the stored value as returned.
	 */
	public CrmConsultaClienteResposta clienteIntToCrmConsultaClienteResposta(ClienteInt cli) {
		CrmConsultaClienteResposta cliente = new CrmConsultaClienteResposta();

		if (StringUtil.nullOrEmpty(cli.getCpfCnpj())) {
			cliente.setMensagemErro("Cliente não encontrado!");
			return cliente;
		}

		cliente.setCpfCnpj(cli.getCpfCnpj());
		cliente.setNome(cli.getNome());
		cliente.setTabelaPrecoCodigo(cli.getCodigoTabelaPreco());
		cliente.setCadastrado(CrmTipoCadastro.CADASTRADO);
		
		cliente.setLogradouro(cli.getLogradouro());
		cliente.setNumero(cli.getNumero());
		cliente.setBairro(cli.getBairro());
		cliente.setMunicipio(cli.getMunicipio());
		cliente.setTelefone(cli.getTelefone());
		
		List<String> emails = new ArrayList<String>();
		emails.add(cli.getEmail());
		cliente.setEmails(emails);
		
		return cliente;
	}

	@Override
	public CrmConsultaClienteResposta cadastraCliente(CrmCliente cliente) {
		return null;
	}

	@Override
	public String atualizaCliente(List<ConfigCrmCampoCadastroAtualiza> campo, CrmConsultaCliente cliente) {
		return null;
	}

	@Override
	public String confirmaCrm(CrmConsultaCliente cliente) {
		return null;
	}

	@Override
	public String enviaResumoDiario(String jsonResumo) {
		return null;
	}

	@Override
	public CrmVenda consultaVenda(CrmVenda venda) {
		String context = StringUtil.nullOrEmpty(venda.getContext()) ? "" : venda.getContext();
		
		// estornaVenda returns venda.getErro(), so an error already set on the sale ends the query
		// here, as does a failed deletion. Otherwise, a repeated query starts with no usages
		// recorded.
		if(!StringUtil.nullOrEmpty(estornaVenda(venda)))
				return venda;
		
		// The tag is cleared only in the local copy, so the ids inserted below replace the old
		// list instead of extending it.
		context = CrmUtil.removeTagDadosComplementar(context, "cuponsVouchersUtilizadosId");
		
		List<CuponVoucher> cuponVouchers = null;
		List<String> erroVouchers = null;
		String binsInformados = venda.getBinsInformados();
		
		if (!StringUtil.nullOrEmpty(binsInformados)) {
			cuponVouchers = new ArrayList<CuponVoucher>();
			erroVouchers = new ArrayList<String>();
			String[] codigosVoucher = binsInformados.split(",");
			Set<String> set = new HashSet<String>(Arrays.asList(codigosVoucher));
			// Codes are compared exactly as split, e.g. "A,B,A" gives a set of 2 against 3 codes
			// and is rejected.
			if(set.size() < codigosVoucher.length) {
				venda.setErro("Alguns vouchers foram digitados repetidamente. Por favor, verifique e remova os duplicados.");
				return venda;
			}
			for (String codVoucher : codigosVoucher) {
				// Empty entries, such as the middle one in "A,,B", are not looked up.
				if (!StringUtil.nullOrEmpty(codVoucher)) {
					CuponVoucher cuponVoucher = operacaoBancoPetCamp.consultaVouncher(codVoucher);
					// voucherValido leaves its message in the sale's error, which is collected
					// here so every invalid code is reported at once before anything is applied.
					boolean naoTemErro = voucherValido(venda, cuponVoucher, codVoucher);
					if (naoTemErro)
						cuponVouchers.add(cuponVoucher);
					else
						erroVouchers.add(venda.getErro());
				}
			}
		}
		
		String erroMsg = retornaMsgErro(erroVouchers);
		if(!StringUtil.nullOrEmpty(erroMsg)) {
			venda.setErro(erroMsg);
			return venda;
		}
		double descontoSubTotal = 0D;
		List<String> vouchersDescontoSubtotal = null;
		List<String> vouchersDescontoItem = null;
		// The list is non-empty here only when every code passed validation, because any failure
		// returned above.
		if (!Utils.nullOrEmpty(cuponVouchers)) {
			// The error list is restarted for the discount phase, which checks it after each
			// voucher.
			erroVouchers = new ArrayList<String>();
			vouchersDescontoSubtotal = new ArrayList<>();
			vouchersDescontoItem = new ArrayList<>();
			for (CuponVoucher cupVoucher : cuponVouchers) {
				long codigoVoucher = cupVoucher.getCodigoVoucher();
				if (cupVoucher.getTipoDesconto() == CuponVoucher.TipoDesconto.DESCONTO_VOUCHER_COMPRA) {
					double valorDesconto = 0D;
					boolean tipoAplicacaoPercentual = cupVoucher.getTipoAplicacao() == TipoAplicacao.PERCENTUAL;
					if (tipoAplicacaoPercentual) {
						// Percentages apply to the sale's full net value, not to what remains
						// after earlier vouchers, e.g. 10 on 200.00 gives 20.00.
						valorDesconto = MathUtil.round2(venda.getValorLiquido() * (cupVoucher.getValorAplicacao() / 100));
					} else if (cupVoucher.getTipoAplicacao() == TipoAplicacao.VALOR) {
						valorDesconto = cupVoucher.getValorAplicacao();
					}
					// The check is cumulative: with a net value of 100, a first voucher of 60
					// passes and a second of 50 fails because 110 > 100.
					if (descontoSubTotal + valorDesconto > venda.getValorLiquido()) {
						erroVouchers.add("Valor do desconto do Voucher " + codigoVoucher + " é maior que valor da compra.");
					} else {
						descontoSubTotal += valorDesconto;
						// Only the first subtotal entry carries "code;text". gerarMsgMostrarTela
						// shows that text only when a single subtotal voucher exists, otherwise it
						// shows the total.
						if(vouchersDescontoSubtotal.isEmpty()) {
							String formateada = String.format("-Desconto de %s%s%s em subtotal", 
									tipoAplicacaoPercentual ? "" : "R$", 
									tipoAplicacaoPercentual ? cupVoucher.getValorAplicacao() : MathUtil.formataValorMonetario(cupVoucher.getValorAplicacao()),
									tipoAplicacaoPercentual ? "%" : "");
							String msgMostrarTela = String.valueOf(codigoVoucher) + ";" + formateada;
							vouchersDescontoSubtotal.add(msgMostrarTela);
						}else {
							vouchersDescontoSubtotal.add(String.valueOf(codigoVoucher));
						}
					}
				}
				if (cupVoucher.getTipoDesconto() == CuponVoucher.TipoDesconto.DESCONTO_VOUCHER_ITEM) {
					double descontototalItens = 0D;
					for (CrmVendaItem item : venda.getItens()) {
						// Tem o produto no combo
						Optional<CuponVoucherDetalhe> detalheOpt = cupVoucher.getDetalhes().stream().filter(det -> item.getEan().equals(det.getCodigoProduto())).findFirst();
						if (detalheOpt.isPresent()) {
							CuponVoucherDetalhe detalhe = detalheOpt.get();
							int limiteClienteEspecifico = detalhe.getLimiteClienteEspecifico();
							// The per-CPF limit is counted against the CPF stored on the detail,
							// and an exceeded limit records an error and skips this item only.
							if (limiteClienteEspecifico > 0) {
								int qtde = operacaoBancoPetCamp.retornaQtdeCuponVoucherUtilizados(codigoVoucher, true, detalhe.getCpfCliente());
								if (qtde >= limiteClienteEspecifico) {
									erroVouchers.add("Voucher " + codigoVoucher + " atingiu limite de utilização para o CPF.");
									continue;
								}
							}
							double qtdeDesconto = item.getQtde() <= detalhe.getQtdMaxima() ? item.getQtde() : detalhe.getQtdMaxima();
							if (qtdeDesconto <= 0)
								continue;
							double descontoItem = 0D;
							if (detalhe.getTipoAplicacao() == TipoAplicacao.PERCENTUAL) {
								if (qtdeDesconto >= item.getQtde()) { // todo item recebe desconto
									descontoItem = MathUtil.round2(item.getValorLiquido() * (detalhe.getValorAplicacao() / 100));
								} else {
									// Only part of the item is discounted, e.g. qty 5, max 2, net
									// 100, 10% gives a factor of 0.4 and a discount of 4.00.
									double fator = qtdeDesconto / item.getQtde();
									descontoItem = MathUtil.round2(fator * item.getValorLiquido() * (detalhe.getValorAplicacao() / 100));
								}
							} else if (detalhe.getTipoAplicacao() == TipoAplicacao.VALOR) {
								// A fixed value is per unit and multiplied by the quantity,
								// without rounding.
								descontoItem = detalhe.getValorAplicacao() * qtdeDesconto;
							}
							if (descontoItem > item.getValorLiquido()) {
								erroVouchers.add("Valor do desconto do item do Voucher " + codigoVoucher + " é maior que valor do item.");
								continue;
							}
							// The discount is added to any discount the item already has, so
							// several item vouchers stack on one line.
							item.setValorDesconto(item.getValorDesconto() + descontoItem);
							detalhe.setQtdMaxima(detalhe.getQtdMaxima() - qtdeDesconto);
							descontototalItens += descontoItem;
						}
					}
					String formateada = String.format("-Desconto de %s em mercadorias", MathUtil.formataValorMonetario(descontototalItens));
					// One line is added per item voucher, even when no item matched and the total
					// is zero.
					vouchersDescontoItem.add("Voucher(" + String.valueOf(codigoVoucher) + ")" + formateada);
				}
				
				// Errors are checked after each voucher and before its usage is inserted, so a
				// voucher with an error is never recorded, and the usages already recorded for
				// the earlier vouchers are undone.
				erroMsg = retornaMsgErro(erroVouchers);
				if(!StringUtil.nullOrEmpty(erroMsg)) {
					venda.setContext(context);
					estornaVenda(venda);
					venda.setContext(CrmUtil.removeTagDadosComplementar(context, "cuponsVouchersUtilizadosId"));
					venda.setErro(erroMsg);
					return venda;
				}
				
				CuponVoucherUtilizado cuponVoucherUtilizado = preencheCuponVoucherUtilizado(venda, cupVoucher);
				
				int idVoucherUtilizado = operacaoBancoPetCamp.inserirCupomVoucherUtilizado(cuponVoucherUtilizado);
				// Only a positive id is kept, and it is put before the earlier ids, e.g. earlier
				// "7" and new 9 give "9,7".
				if (idVoucherUtilizado > 0) {
					String IdsVoucher = String.valueOf(idVoucherUtilizado);
					String valoresAnteriores = CrmUtil.trataValorDadosComplementares(context, "cuponsVouchersUtilizadosId");
		            if(!StringUtil.nullOrEmpty(valoresAnteriores))
		            	IdsVoucher = IdsVoucher + "," + valoresAnteriores;
		            context = CrmUtil.trataDadosComplementares(context, "cuponsVouchersUtilizadosId", IdsVoucher);
				}	
			}
		}
		// The stored id list is what enviaVenda and estornaVenda later read from the sale's
		// context.
		venda.setContext(context);
		venda.setDescontoSubTotal(descontoSubTotal);
		venda.setMsgTela(gerarMsgMostrarTela(vouchersDescontoSubtotal, vouchersDescontoItem, descontoSubTotal));
		return venda;
	}

	/**
	 * Builds the text shown at the till. It is one "Voucher(code)-Desconto..." line for a single
	 * subtotal voucher, or the summed subtotal discount for several, followed by one line per item
	 * voucher, each ending in a line separator.
	 */
	private String gerarMsgMostrarTela(List<String> vouchersDescontoSubtotal, List<String> vouchersDescontoItem, double descontoSubTotal) {
		String msgTela = "";
		if(!Utils.nullOrEmpty(vouchersDescontoSubtotal)) {
			if(vouchersDescontoSubtotal.size() == 1) {
				String[] infoExtracao = vouchersDescontoSubtotal.get(0).split(";");
				msgTela = "Voucher(" + infoExtracao[0] + ")" + infoExtracao[1];
			}else {
				msgTela += "Desconto de " + MathUtil.formataValorMonetario(descontoSubTotal) + " nos vouchers informados";
			}			
		}
	
		if(!Utils.nullOrEmpty(vouchersDescontoItem)) {
			if(!StringUtil.nullOrEmpty(msgTela)) 
				msgTela += System.lineSeparator();
			for(String info : vouchersDescontoItem) {
				msgTela += info + System.lineSeparator();
			}
		}
		return msgTela;
	}

	/**
	 * Joins the messages, each followed by a line separator, and returns null for a null or empty
	 * list so callers can test with nullOrEmpty.
	 */
	private String retornaMsgErro(List<String> erroVouchers) {
		if(!Utils.nullOrEmpty(erroVouchers)) {
			String msg = "";
			for(String erro : erroVouchers) {
				msg += erro + System.lineSeparator();
			}
			return msg;
		}
		return null;
	}

	private CuponVoucherUtilizado preencheCuponVoucherUtilizado(CrmVenda venda, CuponVoucher cupVoucher) {
		CuponVoucherUtilizado cuponVoucherUtilizado = new CuponVoucherUtilizado();
		cuponVoucherUtilizado.setCodigoVoucher(cupVoucher.getCodigoVoucher());
		cuponVoucherUtilizado.setNroCupom(venda.getCoo());
		cuponVoucherUtilizado.setNroLoja(venda.getCodigoLoja());
		cuponVoucherUtilizado.setPdv(venda.getCodigoPdv());
		cuponVoucherUtilizado.setVoucher(cupVoucher.getCodVoucherAlternativo());
		// The stored value is the voucher's configured percentage or amount, not the discount
		// computed for this sale.
		cuponVoucherUtilizado.setValor(cupVoucher.getValorAplicacao());
		cuponVoucherUtilizado.setCpf(venda.getCpfCnpj());
		cuponVoucherUtilizado.setIdCampanha(cupVoucher.getIdCampanha());
		cuponVoucherUtilizado.setDataInclusao(cupVoucher.getDataInclusao());
		cuponVoucherUtilizado.setIntegrado(null);
		return cuponVoucherUtilizado;
	}

	/**
	 * Checks run in a fixed order, and the first failure writes its message to the sale's error
	 * and returns false. On success, item vouchers get their product details attached for
	 * consultaVenda.
	 */
	private boolean voucherValido(CrmVenda venda, CuponVoucher cuponVoucher, String codVoucher) {
		String inicioMsg = "Voucher " + codVoucher;
		if (cuponVoucher == null || cuponVoucher.getCodigoVoucher() == 0) {
			venda.setErro(inicioMsg + " não encontrado.");
			return false;
		}
		
		String codigoLoja = cuponVoucher.getLoja();
		if(!StringUtil.nullOrEmpty(codigoLoja)){
			// Integer.parseInt throws on a non-numeric store code, and a store of zero or less
			// means the voucher is valid in any store.
			int codLoja = Integer.parseInt(codigoLoja);
			if (codLoja > 0 && codLoja != venda.getCodigoLoja()) {
				venda.setErro(inicioMsg + " pode ser utilizado somente na loja: " + codLoja);
				return false;
			}
		}
		long codigoVoucher = cuponVoucher.getCodigoVoucher();
		int qtdeVoucherUtilizado = operacaoBancoPetCamp.retornaQtdeCuponVoucherUtilizados(codigoVoucher);
		if(cuponVoucher.getTipoUtilizacao() == CuponVoucher.TipoUtilizacao.REUTILIZAVEL) {
			// A reusable voucher fails once the recorded uses reach the limit, e.g. limit 3 with 3
			// uses. A single-use voucher fails after any recorded use, and other types skip the
			// count check.
			if (qtdeVoucherUtilizado >= cuponVoucher.getLimiteUtilizacao()) {
				venda.setErro(inicioMsg + " atingiu limite de utilização.");
				return false;
			}
		}else if(cuponVoucher.getTipoUtilizacao() == CuponVoucher.TipoUtilizacao.UTILIZACAO_UNICA) {
			if(qtdeVoucherUtilizado > 0) {
				venda.setErro(inicioMsg + " já utilizado.");
				return false;
			}
		}
		// Both bounds are compared with today's date, and a voucher is rejected if today is before
		// the start date or after the end date.
		if(DateUtils.today().before(cuponVoucher.getValidadeInicial())) {
			venda.setErro(inicioMsg + " ainda não pode ser utilizado, aguarde data: " + DateUtils.dateToStr(cuponVoucher.getValidadeInicial()));
			return false;
		}
		if(DateUtils.today().after(cuponVoucher.getValidadeFinal())) {
			venda.setErro(inicioMsg + " já está expirado.");
			return false;
		}

		CuponVoucher.TipoComportamento tipo = cuponVoucher.getTipoComportamento();

		if (tipo == CuponVoucher.TipoComportamento.COM_CLIENTE_PRE_CADASTRADO || tipo == CuponVoucher.TipoComportamento.QUALQUER_CLIENTE_CADASTRADO) { 
			if (StringUtil.nullOrEmpty(venda.getCpfCnpj())) {
				venda.setErro(inicioMsg + " exige identificação de cliente.");
				return false;
			}
		} 
		// getCpfCnpj cannot be empty here, because the check above already rejected an empty CPF
		// for this type.
		if(tipo == CuponVoucher.TipoComportamento.COM_CLIENTE_PRE_CADASTRADO &&  !venda.getCpfCnpj().equals(cuponVoucher.getCpfCliente())) {
				venda.setErro(inicioMsg + " não permitido para o CPF informado.");
				return false;
		}
		
		double valorMinimo = cuponVoucher.getMinimoVenda();
		// A minimum of zero or less disables the check, e.g. a minimum of 50 rejects a sale of 40.
		if(valorMinimo > 0 && venda.getValorLiquido() < valorMinimo) {
			venda.setErro(inicioMsg + " tem valor mínimo " + MathUtil.formataValorMonetario(valorMinimo) + " maior que o valor da compra.");
			return false;
		}
		List<CuponVoucherDetalhe> detalhes = null;
		if(cuponVoucher.getTipoDesconto() == CuponVoucher.TipoDesconto.DESCONTO_VOUCHER_ITEM) {
			detalhes = operacaoBancoPetCamp.retornaCuponVoucherDetalhes(codigoVoucher);
			if(Utils.nullOrEmpty(detalhes)) {
				venda.setErro(inicioMsg + " Precisa detalhes dos produtos cadastrados.");
				return false;
			}
		}		
		if(!Utils.nullOrEmpty(detalhes))
			cuponVoucher.setDetalhes(detalhes);
		
		return true;
	}

	@Override
	public String enviaVenda(CrmVenda venda) {
		// Each stored usage id is confirmed in turn. A failure sets the sale's error but the
		// remaining ids are still processed, and the returned value is the sale's error, which may
		// have been set earlier.
		String idVoucherUsados = CrmUtil.trataValorDadosComplementares(venda.getContext(), "cuponsVouchersUtilizadosId");
		if(!StringUtil.nullOrEmpty(idVoucherUsados)) {
			String[] idsVoucherUtilizados = idVoucherUsados.split(",");
			for(String id : idsVoucherUtilizados) {
				try {
					operacaoBancoPetCamp.atualizarCupomVoucherUtilizado(Integer.parseInt(id));					
				}catch (Exception e) {
					venda.setErro("Erro na confirmação do voucher.");
				}
			}
		}
		return venda.getErro();
	}

	@Override
	public String estornaVenda(CrmVenda venda) {
		// Deletes each stored usage id with the same continue-on-failure pattern, but leaves the
		// context tag in place, so callers that need it gone remove it themselves.
		String idVoucherUsados = CrmUtil.trataValorDadosComplementares(venda.getContext(), "cuponsVouchersUtilizadosId");
		if(!StringUtil.nullOrEmpty(idVoucherUsados)) {
			String[] idsVoucherUtilizados = idVoucherUsados.split(",");
			for(String id : idsVoucherUtilizados) {
				try {
					operacaoBancoPetCamp.apagaCupomVoucherUtilizado(Integer.parseInt(id));					
				}catch (Exception e) {
					venda.setErro("Erro no estorno do voucher.");
				}
			}
		}
		return venda.getErro();
	}

	@Override
	public CrmCashback resgateCashback(CrmVenda venda) {
		return null;
	}

	@Override
	public void estornaCashback(String cpfCnpj, String complemento) {
		
	}
	
	@Override
	public String enviaValeGas(CrmValeGas valeGas) {
		return null;
	}

	@Override
	public String enviaCadastroMercadorias(List<CrmMercadoria> mercadorias) {
		return null;
	}

}
