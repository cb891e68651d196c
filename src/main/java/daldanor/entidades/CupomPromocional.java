/*
 * Persistent record describing a promotional coupon campaign: a code, a description, an active
 * flag, a start and end date, scoring and customer-identification types, numeric limits and
 * multipliers, and coupon texts. Two child collections, the linked stores and the linked
 * merchandise rows, are fetched lazily by this record's id on first access. They stay cached in
 * the instance until replaced through their setters.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.CupomPromocionalLojaDao;
import daldanor.daos.CupomPromocionalMercDao;

import java.util.Date;
import java.util.List;

public class CupomPromocional extends Entity<Integer> {

      private static final long serialVersionUID = -1482817142500257787L;
      
      /**
       * An Integer rather than an int, so the code can be null until it is assigned.
       */
      private Integer codigo;
      private String descricao;
      private boolean ativo;
      /**
       * The start and end dates are passed in and out as the same mutable Date instances, with no
       * copying.
       */
      private Date dataInicial;
      private Date dataFinal;
      private TipoPontuacao tipoPontuacao;
      private TipoIdentificacaoCliente tipoIdentificacaoCliente;
      private double divisorValor;
      /**
       * Unlike the transient related objects in the sibling entities, these two lists are not
       * transient. They take part in serialization once they have been loaded or set.
       */
      private List<CupomPromocionalLoja> cupomPromocionalLojas;
      private List<CupomPromocionalMerc> cupomPromocionalMerc;
      private double valorMinimoVenda;
      private int quantidadeMaximaCupons;
      private int multiplicadorIdentificado;
      private String textoCupom;
      private int quantidadeMinimaMerc;
      private int quantidadeImpressao;
      private String mensagemPossuiCupom;


      public Integer getCodigo() {
            return codigo;
      }
      public void setCodigo(Integer codigo) {
            this.codigo = codigo;
      }
      public String getDescricao() {
            return descricao;
      }
      public void setDescricao(String descricao) {
            this.descricao = descricao;
      }
      public boolean isAtivo() {
            return ativo;
      }
      public void setAtivo(boolean ativo) {
            this.ativo = ativo;
      }
      public Date getDataInicial() {
            return dataInicial;
      }
      public void setDataInicial(Date dataInicial) {
            this.dataInicial = dataInicial;
      }
      public Date getDataFinal() {
            return dataFinal;
      }
      public void setDataFinal(Date dataFinal) {
            this.dataFinal = dataFinal;
      }
      public TipoPontuacao getTipoPontuacao() {
            return tipoPontuacao;
      }
      public void setTipoPontuacao(TipoPontuacao tipoPontuacao) {
            this.tipoPontuacao = tipoPontuacao;
      }
      public TipoIdentificacaoCliente getTipoIdentificacaoCliente() {
            return tipoIdentificacaoCliente;
      }
      public void setTipoIdentificacaoCliente(TipoIdentificacaoCliente tipoIdentificacaoCliente) {
            this.tipoIdentificacaoCliente = tipoIdentificacaoCliente;
      }
      public double getDivisorValor() {
            return divisorValor;
      }
      public void setDivisorValor(double divisorValor) {
            this.divisorValor = divisorValor;
      }
      public double getValorMinimoVenda() {
            return valorMinimoVenda;
      }
      public void setValorMinimoVenda(double valorMinimoVenda) {
            this.valorMinimoVenda = valorMinimoVenda;
      }
      public int getQuantidadeMaximaCupons() {
            return quantidadeMaximaCupons;
      }
      public void setQuantidadeMaximaCupons(int quantidadeMaximaCupons) {
            this.quantidadeMaximaCupons = quantidadeMaximaCupons;
      }
      public int getMultiplicadorIdentificado() {
            return multiplicadorIdentificado;
      }
      public void setMultiplicadorIdentificado(int multiplicadorIdentificado) {
            this.multiplicadorIdentificado = multiplicadorIdentificado;
      }
      public String getTextoCupom() {
            return textoCupom;
      }
      public void setTextoCupom(String textoCupom) {
            this.textoCupom = textoCupom;
      }
      public int getQuantidadeMinimaMerc() {
            return quantidadeMinimaMerc;
      }
      public void setQuantidadeMinimaMerc(int quantidadeMinimaMerc) {
            this.quantidadeMinimaMerc = quantidadeMinimaMerc;
      }
      public List<CupomPromocionalLoja> getCupomPromocionalLojas() {
            // Loaded once through CupomPromocionalLojaDao with a filter built by concatenating
            // this.id. Later calls return the cached list even if the rows change in the database.
            if (cupomPromocionalLojas == null) {
                  cupomPromocionalLojas = Dao.getDao(CupomPromocionalLojaDao.class).list("cupompromocionalid = " + this.id);
            }
            return cupomPromocionalLojas;
      }
      /**
       * Replaces the cached list without touching the database. Passing null makes the next getter
       * call reload it.
       */
      public void setCupomPromocionalLojas(List<CupomPromocionalLoja> cupomPromocionalLojas) {
            this.cupomPromocionalLojas = cupomPromocionalLojas;
      }
      public List<CupomPromocionalMerc> getCupomPromocionalMerc() {
            // Works the same way as the store list, but through CupomPromocionalMercDao. It is
            // queried once and then served from cache.
            if (cupomPromocionalMerc == null) {
                  cupomPromocionalMerc = Dao.getDao(CupomPromocionalMercDao.class).list("cupompromocionalid = " + this.id);
            }
            return cupomPromocionalMerc;
      }
      /**
       * Replaces the cached merchandise list. Passing null makes the next getCupomPromocionalMerc
       * call query the database again.
       */
      public void setCupomPromocionalMerc(List<CupomPromocionalMerc> cupomPromocionalMerc) {
            this.cupomPromocionalMerc = cupomPromocionalMerc;
      }
       public int getQuantidadeImpressao() {
          return quantidadeImpressao;
      }
      public void setQuantidadeImpressao(int quantidadeImpressao) {
            this.quantidadeImpressao = quantidadeImpressao;
      }
      public String getMensagemPossuiCupom() {
          return mensagemPossuiCupom;
      }
      public void setMensagemPossuiCupom(String mensagemPossuiCupom) {
          this.mensagemPossuiCupom = mensagemPossuiCupom;
      }
}
