/*
 * Base for the product lookup dialog. It turns a Mercadoria into a description and formatted price
 * pair, and turns its buttons into ENTRA or ESC keyboard events posted to the PDV input queue.
 */
package daldanor.tela;

import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.Utl;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaPreco;
import daldanor.entidades.Operacao;
import daldanor.pdv.EntradaDado.Dado;
import daldanor.pdv.PdvDaldanor;

public abstract class DlgConsultaMercadoria extends DlgBase {
	
    protected Mercadoria mercadoria;
    protected String codigoInformado;

    public abstract void setMercadoria(Mercadoria mercadoria);
    public abstract void criaDialogoCliente(Mercadoria mercadoria);
	
	public Mercadoria getMercadoria() {
		return mercadoria;
	}

	public void setCodigoInformado(String codigoInformado) {
		this.codigoInformado = codigoInformado;
	}

	public String getCodigoInformado() {
		return codigoInformado;
	}

    protected Tuple2<String, String> retornaDescPrecoMercadoria(Mercadoria m) {
    	// Stored before the null checks, so getMercadoria reflects the last lookup even when
    	// nothing was found.
    	this.mercadoria = m;
        String desc = "";
        String preco = "";
        Tuple2<String, String> ret = new Tuple2<>();
        if (m != null) {
            // Only price entry 1 is read; without it the price stays empty and the description
            // holds the warning.
            MercadoriaPreco mp = m.getMercadoriaPreco(1);
            if (mp != null) {
                if (m.isBalanca()) {
                    desc = m.getDescricaoReduzida().trim();
                    // Scale items show price times weight, e.g. 10.0 × 0.5 gives
                    // formataMoeda(5.0).
                    preco = Utl.formataMoeda(mp.getPrecoAtual() * m.getPeso());
                } else {
                    desc = m.getDescricaoReduzida().trim();
                    preco = Utl.formataMoeda(mp.getPrecoAtual());
                }
            } else {
                desc = "Preço não definido para a mercadoria.";
            }
        } else {
            desc = "Mercadoria não encontrada";
        }
        ret.a = desc;
        ret.b = preco;
        return ret;
    }
    
    protected void botaoEntra() {
		// The inherited flag is cleared after every call, so only the first press while it is true
		// posts an event.
		if (liberaAcaoBotao) {
			Dado dado = new Dado();
			dado.dispositivo = DispositivoEntrada.TECLADO;
			dado.operacao = Operacao.ENTRA;
			PdvDaldanor.get().getEntradaDado().insereDado(dado);
		}
		liberaAcaoBotao = false;
    }
    
    protected void botaoCancelar() {
		if (liberaAcaoBotao) {
			Dado dado = new Dado();
			dado.dispositivo = DispositivoEntrada.TECLADO;
			dado.operacao = Operacao.ESC;
			dado.valor = "";
			PdvDaldanor.get().getEntradaDado().insereDado(dado);
		}
		liberaAcaoBotao = false;
    }
}
