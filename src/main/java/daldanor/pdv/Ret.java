/*
 * Pairs a result value with a MsgErro. The error-only constructor leaves the result null.
 */
package daldanor.pdv;

public class Ret<T> {

    private MsgErro erro;
    private T retorno;

    public Ret(T retorno, MsgErro erro) {
        this.erro = erro;
        this.retorno = retorno;
    }

    public Ret(MsgErro erro) {
        this.erro = erro;
    }

    public MsgErro getErro() {
        return erro;
    }

    public T getRetorno() {
        return retorno;
    }
}
