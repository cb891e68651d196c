/*
 * Enumerates three authorizer modules, each with a persisted code and a description. fromCodigo
 * maps a stored code back to its constant.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum ModuloAutorizador implements EnumPersistente{
    RETAG(1,"Retaguarda"),
    CRM(2,"CRM"),
    CADASTRO(3,"Cadastro de Clientes");
    private int codigo;
    private String descricao;

    ModuloAutorizador(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }
    
    /**
     * Linear scan over the constants: 2 gives CRM, and any code outside 1 to 3 gives null.
     */
    public static ModuloAutorizador fromCodigo(int codigo) {

        for (ModuloAutorizador e : ModuloAutorizador.values()) {

            if (e.getCodigo() == codigo) {
                return e;
            }
        }

        return null;
    }

    @Override
    public int getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
