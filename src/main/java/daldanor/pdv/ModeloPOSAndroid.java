/*
 * Lists supported Android POS device models, each with a persisted code, a display description and
 * a model identifier. getModelo maps a device model string to one of them and falls back to GERAL.
 */
package daldanor.pdv;

import daldanor.common.persistance.EnumPersistente;

/**
 * Não alterar / remover opções de configuração sem avaliação
 */
public enum ModeloPOSAndroid implements EnumPersistente {
    GERAL(1, "Geral(Dispositivos Não POS [USB/Bluetooth])", "TODOS"),
    GERTEC_GPOS700(2, "Gertec - GPOS700", "GPOS700"),
    INGENICO_APOSA(3, "Ingenico APOS A8", "APOS A8OVS"),
    SUMNI_P2(4, "Sunmi P2", "P2-B"),
    GERTEC_GPOS720(5, "Gertec - GPOS720", "GPOS720"),
    GERTEC_GPOS700X(6, "Gertec - GPOS700X", "GPOS700X");

    private String modelo;
    private int codigo;
    private String descricao;

    ModeloPOSAndroid(int codigo, String descricao, String modelo) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.modelo = modelo;
    }

    public String getModelo() {
        return modelo;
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
     * Matches when a constant's identifier contains the upper-cased input, checked in declaration
     * order. So "gpos700" returns GERTEC_GPOS700 before GPOS700X is reached, while "700x" reaches
     * GERTEC_GPOS700X.
     */
    public static ModeloPOSAndroid getModelo(String modelo) {
        for (ModeloPOSAndroid item : values()) {
            if (item.modelo.contains(modelo.toUpperCase()))
                return item;
        }
        return ModeloPOSAndroid.GERAL;
    }

}
