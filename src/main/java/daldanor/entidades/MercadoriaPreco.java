/*
 * Holds the sale price and the offer price of one merchandise item, for one store, under one price
 * table. Each of the three links is kept as an int id plus a transient cached object. The lazy
 * getters reload an object through its DAO when the cache is empty or its id differs from the
 * stored id. The object setters copy the id, using 0 for null. The id setters clear the cache, so
 * the id and the object stay paired. The code getters take their text from the loaded store or
 * table, and otherwise fall back on the last stored text.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.LojaDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.TabelaPrecoDao;

public class MercadoriaPreco extends Entity<Integer> {

    private static final long serialVersionUID = -2746480186752605739L;
    private int tabelaPrecoId;
    /**
     * Transient, so it is left out of serialization; after deserialization getTabelaPreco reloads
     * it from tabelaPrecoId.
     */
    private transient TabelaPreco tabelaPreco;

    private int lojaId;
    private transient Loja loja;

    private int mercadoriaId ;
    private transient Mercadoria mercadoria;

    private double precoVenda;
    private double precoOferta;
    private String nomeFantasiaLoja;
    private String lojaCodigo;
    private String tabelaPrecoCodigo;
    

    public void setTabelaPrecoId(int tabelaPrecoId) {
        this.tabelaPrecoId = tabelaPrecoId;
        // Dropping the cached table forces the next getTabelaPreco call to fetch the row for the
        // new id.
        this.tabelaPreco = null;

    }

    public TabelaPreco getTabelaPreco() {
        // The id test also catches a stale cache: with table 3 cached and tabelaPrecoId set to 5,
        // the getter fetches table 5.
        if (tabelaPreco == null || this.tabelaPrecoId != tabelaPreco.getId()) {
            // The result goes through setTabelaPreco, so if find returns null, tabelaPrecoId
            // becomes 0.
            this.setTabelaPreco(Dao.getDao(TabelaPrecoDao.class).find(tabelaPrecoId));
        }
        return tabelaPreco;
    }

    public void setTabelaPreco(TabelaPreco tabelaPreco) {

        if (tabelaPreco != null) {
            tabelaPrecoId = tabelaPreco.getId();
        } else {
            tabelaPrecoId = 0;
        }
        this.tabelaPreco = tabelaPreco;
    }

    public int getTabelaPrecoId() {
        return tabelaPrecoId;
    }

    public void setLojaId(int lojaId) {
        this.lojaId = lojaId;
        this.loja=null;
    }

    public int getLojaId() {
        return lojaId;
    }

    public int getMercadoriaId() {
        return mercadoriaId;
    }

    public void setLoja(Loja loja) {
        if (loja != null) {
            lojaId = loja.getId();
        } else {
            lojaId = 0;
        }
        this.loja = loja;
    }

    public Loja getLoja() {
        // Same reload rule as getTabelaPreco; the first call with an empty cache always queries
        // LojaDao.
        if (loja == null || (lojaId != loja.getId())) {
            this.setLoja(Dao.getDao(LojaDao.class).find(lojaId));
        }
        return loja;
    }

    public Mercadoria getMercadoria() {

        if (mercadoria == null || (mercadoriaId != mercadoria.getId())) {
            this.setMercadoria(Dao.getDao(MercadoriaDao.class).find(mercadoriaId));
        }

        return mercadoria;
    }

    public void setMercadoria(Mercadoria mercadoria) {
        if (mercadoria != null) {
            mercadoriaId = mercadoria.getId();
        } else {
            mercadoriaId = 0;
        }
        this.mercadoria = mercadoria;
    }

    public double getPrecoVenda() {
        return precoVenda;
    }

    public void setPrecoVenda(double precoVenda) {
        this.precoVenda = precoVenda;
    }

    public double getPrecoOferta() {
        return precoOferta;
    }

    public void setPrecoOferta(double precoOferta) {
        this.precoOferta = precoOferta;
    }

    public void setMercadoriaId(int mercadoriaId) {
        this.mercadoriaId = mercadoriaId;
        mercadoria = null;
    }
    
    public String getNomeFantasiaLoja(){      
        // Once the store is loaded, the stored name is overwritten from it. Otherwise the
        // previously held nomeFantasiaLoja is returned unchanged, which may be null.
        if(this.getLoja() != null){
            this.nomeFantasiaLoja = this.getLoja().getNomeFantasia();
        }      
        return this.nomeFantasiaLoja;
    }

    public double getPrecoAtual(){
        // Any positive offer price overrides the sale price. With venda 10.0 and oferta 8.5 the
        // result is 8.5; with oferta 0 or a negative value it is 10.0.
        if(this.precoOferta > 0){
            return this.precoOferta;
        }else{
            return this.precoVenda;
        }
    }

    /**
     * @return the lojaCodigo
     */
    public String getLojaCodigo() {
        if(this.getLoja() != null){
            // The numeric store code is turned into text. It is kept in lojaCodigo, so the last
            // value survives a call where no store loads.
            this.lojaCodigo = String.valueOf(this.getLoja().getCodigo());
        }      
        return lojaCodigo;
    }
    
    public String getTabelaPrecoCodigo() {
        if(this.getTabelaPreco() != null){
            // Same caching rule as getLojaCodigo, applied to the price table's code.
            this.tabelaPrecoCodigo = String.valueOf(this.getTabelaPreco().getCodigo());
        }      
        return tabelaPrecoCodigo;
    }
}
