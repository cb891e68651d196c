/*
 * Models a non-sale till operation, such as receiving titles, banking-agent payments, gift cards,
 * gas sales, a payment-method swap on a receipt, or a PIX withdrawal, and computes its totals for
 * the Finalizacao interface. The till and operator are kept as ids plus transient objects that are
 * reloaded through the DAOs when the two drift apart. Items and payment lines are loaded lazily by
 * this entity's id and cached. getValorLiquido decodes each item's JSON document into the class
 * its tipo names. getValorPago, getValorRestante and getValorTroco then compare that total with
 * the payment lines.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.OutrasOperacoesItemDao;
import daldanor.daos.PdvDao;
import daldanor.daos.UsuarioDao;

import java.util.Date;
import java.util.List;

public class OutrasOperacoes extends Entity<Long> implements Finalizacao {
	private static final long serialVersionUID = -6622633131478405903L;

	/**
	 * pdvId and operadorId are the values that persist; the transient objects beside them are only
	 * caches rebuilt from the ids.
	 */
	private int pdvId;
	private transient Pdv pdv;
	private int operadorId;
	private transient Usuario operador;
	private int coo;
	private Date dataHora;
	private String cpfCnpj;
	private String cliente;
	private String nome;
	private double desconto;
	private double acrescimo;
	private OutrasOperacoesSituacao situacao;
	private OutrasOperacoesTipo tipo;
	private List<OutrasOperacoesItem> itens; // Documentos
	private List<FinalizadoraValor> finalizadoras;

	public void setPdvId(int pdvId) {
		this.pdvId = pdvId;
	}

	@Override
	public Pdv getPdv() {
		// The lookup runs again when nothing is cached or when pdvId was changed through setPdvId
		// after loading, so the cached Pdv always matches the id.
		if (pdv == null || pdvId != pdv.getId()) {
			setPdv(Dao.getDao(PdvDao.class).find(pdvId));
		}
		return pdv;
	}

	/**
	 * Passing null resets the id to 0 so the id and the cached object never disagree.
	 */
	public void setPdv(Pdv pdv) {
		if (pdv != null) {
			pdvId = pdv.getId();
		} else {
			pdvId = 0;
		}
		this.pdv = pdv;
	}

	public void setOperadorId(int operadorId) {
		this.operadorId = operadorId;
	}

	@Override
	public Usuario getOperador() {
		// Same cache rule as getPdv: a missing or stale operator is looked up again by operadorId.
		if (operador == null || operadorId != operador.getId()) {
			setOperador(Dao.getDao(UsuarioDao.class).find(operadorId));
		}
		return operador;
	}

	public void setOperador(Usuario operador) {
		if (operador != null) {
			operadorId = operador.getId();
		} else {
			operadorId = 0;
		}
		this.operador = operador;
	}
	
	@Override
	public int getCoo() {
		return coo;
	}

	public void setCoo(int coo) {
		this.coo = coo;
	}

	@Override
	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getCliente() {
		return cliente;
	}

	public void setCliente(String cliente) {
		this.cliente = cliente;
	}
	
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public OutrasOperacoesSituacao getSituacao() {
		return situacao;
	}

	public void setSituacao(OutrasOperacoesSituacao situacao) {
		this.situacao = situacao;
	}

	public OutrasOperacoesTipo getTipo() {
		return tipo;
	}

	public void setTipo(OutrasOperacoesTipo tipo) {
		this.tipo = tipo;
	}

	@Override
	public double getDesconto() {
		return desconto;
	}

	public void setDesconto(double desconto) {
		this.desconto = desconto;
	}

	@Override
	public double getAcrescimo() {
		return acrescimo;
	}

	public void setAcrescimo(double acrescimo) {
		this.acrescimo = acrescimo;
	}

	public List<OutrasOperacoesItem> getItens() {
		if (itens == null) {
			OutrasOperacoesItemDao dao = Dao.getDaoMov(OutrasOperacoesItemDao.class);
			// Loaded once using this entity's id and ordered by id. Later changes in storage are
			// not seen until itens is reset to null.
			itens = dao.list("outrasOperacoesId = " + id + " order by id");
		}
		return itens;
	}

	@Override
	public List<FinalizadoraValor> getFinalizadoras() {
		if (finalizadoras == null) {
			// Same lazy, cached load as getItens, ordered by id so payment lines come back in
			// insertion order.
			finalizadoras = Dao.getDaoMov(FinalizadoraValorDao.class).list("outrasOperacoesId = " + id + " order by id");
		}
		return finalizadoras;
	}
	
	@Override
	public double getValorPago() {
		double ret = 0;
		for (FinalizadoraValor vf : getFinalizadoras()) {
			// Cancelled payment lines never count toward the amount paid.
			if (!vf.isCancelado())
				if (Utils.in(getTipo(), new Object[]{OutrasOperacoesTipo.TROCA_FINALIZADORA_CUPOM})) { // Tratamento para troca de finalizadora
					if (vf.getValorLiquido() > 0) {
						ret += vf.getValorLiquido();
					}
				} else {
					ret += vf.getValorLiquido();
				}
		}
		return MathUtil.round2(ret);
	}

	// Retorna o valor liquido
	@Override
	public double getValorLiquido() {
		double ret = 0;
		
		// The total comes from a different source per tipo. Title receipts add each title's last
		// received value. Banking-type operations add each non-cancelled document value. Swap and
		// PIX withdrawal add the absolute value of the negative payment lines.
		switch (this.getTipo()) {
			case RECEBIMENTO_TITULO:
			case RECEBIMENTO_DIVERSO:
				for (OutrasOperacoesItem item : this.getItens()) {
					// The cast holds only because carregaClazzDecode decodes with tipo's class,
					// which is Titulo for these two cases.
					final Titulo titulo = (Titulo) carregaClazzDecode(item.getDocumento());
					if(titulo != null) {
						ret += titulo.getUltimoValorRecebido();
					}
				}
				break;
			case CORRESPONDENTE_BANCARIO:
			case CARTAO_GIFT:
			case VENDA_GAS:
				for (OutrasOperacoesItem item : this.getItens()) {
					final CorrespondenteBancario correspBancario = (CorrespondenteBancario) carregaClazzDecode(item.getDocumento());
					if (correspBancario != null && correspBancario.getSituacaoTipo() != CorrespondenteBancario.CorrespondenteBancarioTipo.CANCELADO)
						ret += correspBancario.getValor();
				}
				break;
			case TROCA_FINALIZADORA_CUPOM:
			case SAQUE_PIX:
				for (FinalizadoraValor item : this.getFinalizadoras()) {
					// Negative lines are the amount being moved out, so -40 and +40 yield 40.
					if (item.getValorLiquido() < 0.00)
						ret += item.getValorLiquido() * -1.00;
				}
				break;
			default:
				ret += 0.00;
				break;
			}

		// The discount is subtracted and the surcharge added after summing. For example, titles of
		// 50 and 30, a discount of 5 and a surcharge of 2 give 77.
		return MathUtil.round2(ret - getDesconto() + getAcrescimo());
	}

	@Override
	public double getValorRestante() {
		// Overpayment is clamped to zero. For example, a total of 77 with 100 paid leaves 0
		// remaining, and the extra shows up as change.
		double ret = getValorLiquido() - getValorPago();
		if (ret < 0) {
			ret = 0;
		}
		return ret;
	}
	
	@Override
	public double getValorTroco() {
		double retorno = 0;
		for (FinalizadoraValor finalizadora : getFinalizadoras()) {
			if (!finalizadora.isCancelado()) {
				retorno += finalizadora.getValorTroco();
			}
		}
		return retorno;
	}
	
	@Override
	public boolean temContravale() {
		return false;
	}
	
	public boolean temFinalizadoraCartaoTef() {
		for (FinalizadoraValor finalizadora : getFinalizadoras()) {
			FinalizadoraTipo tipo = finalizadora.getFinalizadora().getTipo();
			// A line counts only if its method both has TEF turned on and has a type that
			// FinalizadoraTipo treats as TEF.
			if (finalizadora.getFinalizadora().isUtilizaTEF() && FinalizadoraTipo.isTipoTEF(tipo)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean temFinalizadoraAbreGaveta() {
		for (FinalizadoraValor finalizadoraValor : getFinalizadoras()) {
			if (finalizadoraValor.getFinalizadora().isAbreGaveta()) {
				return true;
			}
		}
		return false;
	}
	
	public Object carregaClazzDecode(String documento) {
		// An empty document or an unset tipo yields null, which the loops in getValorLiquido skip.
		if(StringUtil.nullOrEmpty(documento) || tipo == null) return null;
		
		return DaldanorGson.getGson().fromJson(documento, (Class<?>) tipo.getClazz());
	}
	
	public double getValorBruto() {
		// Reverses the adjustment in getValorLiquido. For example, 77 + 5 - 2 gives back the raw
		// sum of 80.
		return this.getValorLiquido() + this.getDesconto() - this.getAcrescimo();
	}

}
