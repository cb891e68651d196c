/*
 * Contract for component types that expose a description and an associated Class.
 */
package daldanor.tela;

public interface TipoPdvComponente {
    public String getDescricao();
    public Class<?> getClazz();
}
