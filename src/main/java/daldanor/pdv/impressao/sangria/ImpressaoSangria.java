/*
 * Prints the sangria slips for the active operator. imprimir first groups the incoming amounts by
 * payment-method code into valoresAux. It then prints an optional detail slip that lists each
 * sale's COO and net value since the previous sangria, for methods flagged for detailed sangria;
 * that pass also fills the per-method record counts. The grouped summary is then printed twice,
 * titled Tesouraria and Operador, each followed by the footer and a cut. Everything is sent with
 * one final imprimir call, and the cut-off time comes from a query over PdvValor rows of type
 * SANGRIA.
 */
package daldanor.pdv.impressao.sangria;

import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.tuples.Tuple3;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.PdvValorDao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvValor;
import daldanor.entidades.PdvValorTipo;
import daldanor.entidades.Usuario;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.DaldanorImpressao;
import daldanor.pdv.impressao.Impressao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImpressaoSangria extends Impressao {
    /**
     * Amounts as passed to imprimir; several entries may share the same payment method.
     */
    protected List<Tuple2<Finalizadora, Double>> valores;
    /**
     * Per-method totals built by agrupaValores: a is the method, b the summed amount, and c the
     * number of sale records counted by preencheQtdeValores, which is 0 until that runs.
     */
    protected List<Tuple3<Finalizadora, Double, Integer>> valoresAux;
    /**
     * Incremented by every grouped amount each time imprimeCorpo prints its rows.
     */
    protected double valorTotalSangria;
    /**
     * Set as a side effect of imprimeCabecalhoExtraCorpo, formatted as dd/MM/yyyy HH:mm:ss.
     */
    protected String dataAbertura;
    /**
     * First entry returned by listarAberturas for the active operator; only the date of its
     * PdvValor is used, and the field is not assigned when that list is empty.
     */
    private Tuple3<Usuario, PdvValor, Date> aberturaOperador;
    private PdvLocal pdvLocal;
    private PdvDaldanor pdvDaldanor = PdvDaldanor.get();

    public ImpressaoSangria() {
        dispositivoImpressao = pdvDaldanor.getDispositivoImpressao();
        daldanorImpressao = dispositivoImpressao.getDaldanorImpressao();
        qtdeCaracterFonte1 = daldanorImpressao.getCaracterFonte1();
        qtdeCaracterFonte2 = daldanorImpressao.getCaracterFonte2();
    }

    public void imprimir(List<Tuple2<Finalizadora, Double>> valores) {
        pdvLocal = PdvDaldanor.get().getPdvLocal();
        if(pdvDaldanor.listarAberturas(pdvLocal.getOperadorAtivo(), true).size() > 0) {
            aberturaOperador = pdvDaldanor.listarAberturas(pdvLocal.getOperadorAtivo(), true).get(0);
        }
        this.valores = valores;
        valoresAux = new ArrayList<>();
        // Order matters: valoresAux must exist before imprimeDetalhe, whose preencheQtdeValores
        // adds the counts, and both must run before imprimeCorpo prints those counts.
        agrupaValores();

        daldanorImpressao.iniciaImpressora();

        imprimeCabecalho(pdvLocal.getPdv().getLoja());
        // The detail slip ends with its own cut when it prints anything, so it comes off
        // separately from the two summary copies.
        imprimeDetalhe();
        imprimeCorpo("Tesouraria");
        imprimeRodaPe(pdvLocal);

        daldanorImpressao.avancaLinha();
        daldanorImpressao.avancaLinha();
        daldanorImpressao.ativaCorte();

        // Second copy of the summary; no store header precedes it, only the footer follows.
        imprimeCorpo("Operador");

        imprimeRodaPe(pdvLocal);

        daldanorImpressao.avancaLinha();
        daldanorImpressao.avancaLinha();
        daldanorImpressao.ativaCorte();
        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimir();

    }

    /**
     * Keeps first-appearance order and matches on getCodigo. Example: [(A,10), (B,5), (A,2.5)]
     * becomes [(A,12.5,0), (B,5,0)].
     */
    private void agrupaValores() {
        for (Tuple2<Finalizadora, Double> finalizadora : valores) {
            // A method not yet present gets a zero entry first, so the loop below always finds an
            // entry to add into.
            if (valoresAux.isEmpty() || (!temFinalizadora(finalizadora))) {
                valoresAux.add(new Tuple3<>(finalizadora.a, 0D, 0));
            }
            for (Tuple3<Finalizadora, Double, Integer> finalizadoraAux : valoresAux) {
                if (finalizadora.a.getCodigo() == (finalizadoraAux.a.getCodigo())) {
                    finalizadoraAux.b += finalizadora.b;
                    break;
                }
            }
        }
    }

    private boolean temFinalizadora(Tuple2<Finalizadora, Double> finalizadora) {
        for (Tuple3<Finalizadora, Double, Integer> finalizadoraAux : valoresAux) {
            if (finalizadora.a.getCodigo() == (finalizadoraAux.a.getCodigo())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each row reads as description, record count in parentheses, padding, then the amount; for
     * example, "A (3) " is followed by spaces and the formatted sum.
     */
    protected void imprimeCorpo(String titulo) {
        titulo(titulo);

        imprimeCabecalhoExtraCorpo();

        //Descrição Valor
        separadorPadrao();
        //Cabecalho
        String vAux;
        vAux = StringUtil.concatenaEspacoString("DESCRI\u00c7\u00c3O", qtdeCaracterFonte1 - ("DESCRI\u00c7\u00c3O".length() + "VALOR".length()), true);
        daldanorImpressao.imprimeTexto(vAux + "VALOR", DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
        separadorPadrao();

        String descricao;
        for (Tuple3<Finalizadora, Double, Integer> valor : valoresAux) {
            final String valorString = Utl.formataMoeda(valor.b);
            descricao = valor.a.getDescricao() + " (" + valor.c + ") ";
            vAux = StringUtil.concatenaEspacoString(descricao, (qtdeCaracterFonte1 - (descricao.length() + valorString.length())), true);
            valorTotalSangria += valor.b;
            daldanorImpressao.imprimeTexto(vAux + valorString, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
        }
        separadorPadrao();
    }

    private void titulo(String titulo) {
        separadorPadrao();
        daldanorImpressao.imprimeTexto(titulo, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
        separadorPadrao();
    }

    private void separadorPadrao(){
        daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
    }

    protected void imprimeCabecalhoExtraCorpo() {
        // The store code is zero-padded to three digits, so 7 prints as 007.
        String vAux = "ECF: " + pdvLocal.getPdv().getCodigo() + " LJ: " + String.format("%03d", pdvLocal.getPdv().getLoja().getCodigo());
        daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);

        // Without an opening record only the ECF/LJ line is printed and dataAbertura keeps its
        // previous value.
        if (this.aberturaOperador == null)
            return;
        // Integer.valueOf drops leading zeros of the HHmmss text, so 08:05:09 prints as 80509.
        vAux = "Abertura: " + Integer.valueOf(new SimpleDateFormat("HHmmss").format(this.aberturaOperador.b.getDataHora()));
        dataAbertura = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(aberturaOperador.b.getDataHora());
        vAux = vAux + "   " + dataAbertura;
        daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
    }

    private void imprimeDetalhe() {
        //Detalhar as finalizadoras sangria em coo

        List<FinalizadoraValor> valorDetalhes = listaVendasFinalizadora(pdvDaldanor.getPdvLocal().getOperadorAtivo());
        // With no records since the cut-off there is no detail slip, and the counts in valoresAux
        // stay at 0.
        if (valorDetalhes == null || valorDetalhes.size() == 0)
            return;
        // Counts are taken from every fetched record, including methods not flagged for detailed
        // printing.
        preencheQtdeValores(valorDetalhes);
        String vAux;
        Finalizadora finalizadora = null;
        Finalizadora finalizadoraAux = null;
        double totalizador = 0;
        String valor;
        for (FinalizadoraValor finalizadoraValor : valorDetalhes) {
            finalizadora = finalizadoraValor.getFinalizadora();
            if (finalizadora.isSangriaDetalhada()) {
                // Group changes are detected by comparing ids between consecutive records, which
                // works because listaVendasFinalizadora orders them by finalizadoraId. On a
                // change, the previous group's TOTAL is printed before the new header, title and
                // COO heading.
                if (finalizadoraAux != null && finalizadoraAux.getId() != finalizadora.getId()) {
                    finalizadoraAux = finalizadora;
                    imprimeTotalizadorMeioPagamento(totalizador);
                    totalizador = 0;
                    separadorPadrao();
                    imprimeCabecalhoExtraCorpo();
                    titulo(finalizadoraAux.getDescricao());
                    vAux = StringUtil.concatenaEspacoString("COO", qtdeCaracterFonte1 - ("COO".length() + "VALOR".length()), true);
                    daldanorImpressao.imprimeTexto(vAux + "VALOR", DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
                    separadorPadrao();
                } else if (finalizadoraAux == null) {
                    finalizadoraAux = finalizadora;
                    imprimeCabecalhoExtraCorpo();
                    titulo(finalizadoraAux.getDescricao());
                    vAux = StringUtil.concatenaEspacoString("COO", qtdeCaracterFonte1 - ("COO".length() + "VALOR".length()), true);
                    daldanorImpressao.imprimeTexto(vAux + "VALOR", DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
                    separadorPadrao();
                }
                // The COO is zero-padded to six digits, so 1234 becomes 001234.
                vAux = Utl.lpad(String.valueOf(finalizadoraValor.getVenda().getCoo()), '0', 6);
                valor = Utl.formataMoeda(finalizadoraValor.getValorLiquido());
                totalizador += finalizadoraValor.getValorLiquido();
                vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (vAux.length() + valor.length()), true);
                daldanorImpressao.imprimeTexto(vAux + valor, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
            }
        }
        // The last group's TOTAL prints only when its sum is positive; a group summing to zero or
        // less gets none.
        if (totalizador > 0) {
            imprimeTotalizadorMeioPagamento(totalizador);
            totalizador = 0;
        }
        // The cut happens only if at least one detailed method was printed.
        if(finalizadoraAux != null) {
            daldanorImpressao.avancaLinha();
            daldanorImpressao.avancaLinha();
            daldanorImpressao.ativaCorte();
        }
    }

    /**
     * For each fetched record, increments c of every valoresAux entry with the same code; three
     * records of method A give A a count of 3. Returns at once when valores is empty.
     */
    private void preencheQtdeValores(List<FinalizadoraValor> valorFinalizadoras) {
        if (valores == null || valores.size() == 0)
            return;
        for (int i = 0; i < valorFinalizadoras.size(); i++) {
            if (valoresAux.size() > 0) {
                for (int j = 0; j < valoresAux.size(); j++) {
                    if (valoresAux.get(j).a.getCodigo() == (valorFinalizadoras.get(i).getFinalizadora().getCodigo())) {
                        valoresAux.get(j).c++;
                    }
                }
            }
        }
    }

    private void imprimeTotalizadorMeioPagamento(double totalizador) {

        separadorPadrao();
        String totalizadorString = Utl.formataMoeda(totalizador);
        String vAux = StringUtil.concatenaEspacoString("TOTAL", qtdeCaracterFonte1 - ("TOTAL".length() + totalizadorString.length()), true);
        daldanorImpressao.imprimeTexto(vAux + totalizadorString, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);

    }

    private Date ultimaDataHoraSangria(Usuario operador) {
        PdvValorDao valorDao = Dao.getDaoMov(PdvValorDao.class);
        // Finds the newest SANGRIA row whose COO is below the highest COO among SANGRIA rows at
        // the most recent sangria moment, so that latest sangria is skipped and the one before it
        // is returned. The inner time lookup groups by whole seconds of the millisecond dataHora
        // and has no operator filter; the other parts filter by operator when one is given.
        PdvValor ultimaSangria = valorDao.firstResult(" tipo = " + PdvValorTipo.SANGRIA.getCodigo() +
                (operador == null ? "" : " and operadorId = " + operador.getId()) +
                " and coo < " +
                "(Select max(coo) from pdvvalor where " +
                " datahora = (select datahora from pdvvalor where tipo = " + PdvValorTipo.SANGRIA.getCodigo() +" GROUP by datetime(dataHora/1000,'unixepoch') " +
                " order by datahora desc  limit 1 ) and " +
                "" + " tipo = " + PdvValorTipo.SANGRIA.getCodigo() +
                (operador == null ? "" : " and operadorId = " + operador.getId()) + ")" +
                " order by dataHora desc limit 1");

        // Falls back to the PDV's fiscal date when no earlier sangria exists.
        return ultimaSangria != null ? ultimaSangria.getDataHora() : pdvDaldanor.getPdvLocal().getDataFiscal();
    }

    private List<FinalizadoraValor> listaVendasFinalizadora(Usuario operador) {
        // Vai listar as vendas com dataHora >= ultima sangria efetuada

        String finalizadorasIn = "";
        // Builds the list for the IN clause; ids 3 and 5 give "3, 5".
        for (int i = 0; i < valores.size(); i++) {
            if (finalizadorasIn.isEmpty()) {
                finalizadorasIn += valores.get(i).a.getId();
            } else {
                finalizadorasIn += ", ";
                finalizadorasIn += valores.get(i).a.getId();
            }

        }

        // Sales are matched from the cut-off in milliseconds onward. With empty valores the method
        // filter is dropped.
        String filtro = "exists (select 0 from venda v where v.datahora >= " + ultimaDataHoraSangria(operador).getTime() +
                        " and v.id = vendaid " + (operador == null ? "" : " and operadorId = " + operador.getId()) + ")" +
                        (valores.size() > 0 ? " and finalizadoraId in (" + finalizadorasIn + ")" : "") +
                        " order by finalizadoraId ";

        List<FinalizadoraValor> listaFinalizadoraValor = Dao.getDaoMov(FinalizadoraValorDao.class).list(filtro);
        return listaFinalizadoraValor;
    }

}
