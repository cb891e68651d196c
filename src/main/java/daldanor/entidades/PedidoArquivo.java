/*
 * Decodes one fixed-width text line describing an order item into a plain data holder. decodeLinha
 * cuts each field at fixed character positions and parses the numbers. It rebuilds decimals by
 * inserting a point between an integer part and a fraction part. The other members only store and
 * return the decoded values.
 */
package daldanor.entidades;

import daldanor.common.utils.StringUtil;

public class PedidoArquivo {
	private String comandaPedido;
	private int numItem;
	private String eanPlu;
	private double qtde;
	private double valorUnitario;
	private int vendedor;
	private int empresa;
	private long cliente;
	private int finalizadora;
	private int seqDavPedido;
	private String cancelado;
	private String tituloDavPedido;
	private String observacao;
	private long numSeqPvComanda;
	private double descontoItem;
	private double acrescimoItem;
	
	public String getComandaPedido() {
		return comandaPedido;
	}

	public void setComandaPedido(String comandaPedido) {
		this.comandaPedido = comandaPedido;
	}

	public int getNumItem() {
		return numItem;
	}

	public void setNumItem(int numItem) {
		this.numItem = numItem;
	}

	public String getEanPlu() {
		return eanPlu;
	}

	public void setEanPlu(String eanPlu) {
		this.eanPlu = eanPlu;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public double getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public int getVendedor() {
		return vendedor;
	}

	public void setVendedor(int vendedor) {
		this.vendedor = vendedor;
	}

	public int getEmpresa() {
		return empresa;
	}

	public void setEmpresa(int empresa) {
		this.empresa = empresa;
	}

	public long getCliente() {
		return cliente;
	}

	public void setCliente(long cliente) {
		this.cliente = cliente;
	}

	public int getFinalizadora() {
		return finalizadora;
	}

	public void setFinalizadora(int finalizadora) {
		this.finalizadora = finalizadora;
	}

	public int getSeqDavPedido() {
		return seqDavPedido;
	}

	public void setSeqDavPedido(int seqDavPedido) {
		this.seqDavPedido = seqDavPedido;
	}

	public String getCancelado() {
		return cancelado;
	}

	public void setCancelado(String cancelado) {
		this.cancelado = cancelado;
	}

	public String getTituloDavPedido() {
		return tituloDavPedido;
	}

	public void setTituloDavPedido(String tituloDavPedido) {
		this.tituloDavPedido = tituloDavPedido;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public long getNumSeqPvComanda() {
		return numSeqPvComanda;
	}

	public void setNumSeqPvComanda(long numSeqPvComanda) {
		this.numSeqPvComanda = numSeqPvComanda;
	}

	public double getDescontoItem() {
		return descontoItem;
	}

	public void setDescontoItem(double descontoItem) {
		this.descontoItem = descontoItem;
	}

	public double getAcrescimoItem() {
		return acrescimoItem;
	}

	public void setAcrescimoItem(double acrescimoItem) {
		this.acrescimoItem = acrescimoItem;
	}
	
	/**
	 * The line must be at least 354 characters long, or substring throws
	 * StringIndexOutOfBoundsException; a non-numeric character in a parsed column throws
	 * NumberFormatException.
	 */
	public static PedidoArquivo decodeLinha(String linha) {
		PedidoArquivo retorno = new PedidoArquivo();
		retorno.setComandaPedido(linha.substring(0, 8));
		retorno.setNumItem(Integer.parseInt(linha.substring(8, 11)));
		retorno.setEanPlu(linha.substring(11, 31));
		// Quantity is five integer digits followed by three decimal digits, so "00012" and "500"
		// give 12.5.
		retorno.setQtde(Double.parseDouble(linha.substring(31, 36) + "." + linha.substring(36, 39)));
		// Unit value uses six integer digits and three decimal digits.
		retorno.setValorUnitario(Double.parseDouble(linha.substring(39, 45) + "." + linha.substring(45, 48)));
		retorno.setVendedor(Integer.parseInt(linha.substring(48, 52)));
		// Company, payment type, sequence and order-sequence columns are parsed only when not
		// blank; otherwise they keep the default 0.
		if (!StringUtil.nullOrEmpty(linha.substring(52, 55).trim()))
			retorno.setEmpresa(Integer.parseInt(linha.substring(52, 55)));
		// The customer column is always parsed and is stored only when positive, so zero leaves
		// the default 0.
		long cliente = Long.parseLong(linha.substring(55, 71));
		if (cliente > 0)
			retorno.setCliente(cliente);
		if (!StringUtil.nullOrEmpty(linha.substring(71, 74).trim()))
			retorno.setFinalizadora(Integer.parseInt(linha.substring(71, 74)));
		if (!StringUtil.nullOrEmpty(linha.substring(74, 84).trim()))
			retorno.setSeqDavPedido(Integer.parseInt(linha.substring(74, 84)));
		// The cancellation flag and the title are one character each and are kept as raw text.
		retorno.setCancelado(linha.substring(84, 85));
		retorno.setTituloDavPedido(linha.substring(85, 86));
		// The 240-character note is stored without trimming, trailing padding included.
		retorno.setObservacao(linha.substring(86, 326));
		if (!StringUtil.nullOrEmpty(linha.substring(326, 336).trim()))
			retorno.setNumSeqPvComanda(Long.parseLong(linha.substring(326, 336)));
		// Character 336 is not read; the discount starts at 337 and has six integer digits and
		// three decimal digits.
		retorno.setDescontoItem(Double.parseDouble(linha.substring(337, 343) + "." + linha.substring(343, 346)));
		// The surcharge has six integer digits but only two decimal digits, ending at character
		// 354.
		retorno.setAcrescimoItem(Double.parseDouble(linha.substring(346, 352) + "." + linha.substring(352, 354)));
		
		return retorno;
	}
}
