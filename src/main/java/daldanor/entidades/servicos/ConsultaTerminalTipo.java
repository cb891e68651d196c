/*
 * Persistable enum of price-check terminal models, each with a code, a display description and a
 * default port of 6500 for all three. fromCodigo walks values() in declaration order and returns
 * the first match, or null when none matches.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.EnumPersistente;

public enum ConsultaTerminalTipo implements EnumPersistente
{
    GERTEC_TANCA(1, "Gertec / Tanca", 6500),
    SWEDA(2, "Sweda", 6500),
    ELGIN(2, "Elgin", 6500);

    private int codigo;
    private String descricao;
    private int porta;

    private ConsultaTerminalTipo (int codigo, String descricao, int porta)
    {
        this.codigo = codigo;
        this.descricao = descricao;
        this.porta = porta;
    }

    @Override
    public int getCodigo()
    {
        return codigo;
    }

    @Override
    public String getDescricao()
    {
        return descricao;
    }

    public int getPorta()
    {
        return porta;
    }

    /**
     * Returns null for an unknown code; SWEDA and ELGIN share code 2 and SWEDA is declared first,
     * so fromCodigo(2) returns SWEDA.
     */
    public static ConsultaTerminalTipo fromCodigo(int codigo)
    {
        for (ConsultaTerminalTipo item : values())
        {
            if (item.getCodigo() == codigo)
                return item;
        }
        return null;
    }
}
