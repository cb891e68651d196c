/*
 * Maps a text to a monitor type by comparing it, ignoring case, with each constant's name rather
 * than its descricao.
 */
package daldanor.tela;

public enum TipoMonitor {
    
    OPERADOR("Operador"),
    CLIENTE("Cliente");
    
    private String descricao;

    TipoMonitor(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }

    public static TipoMonitor fromDescricao(String descricao) {
        for (TipoMonitor tipo : TipoMonitor.values()) {
            if (tipo.name().equalsIgnoreCase(descricao)) {
                return tipo;
            }
        }
        // Reached when nothing matches, including when the input is null, because
        // equalsIgnoreCase(null) is false.
        return null;
    }
}
