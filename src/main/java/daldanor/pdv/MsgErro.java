/*
 * Carries an error as either a Mensagem constant or free text, plus an optional complement, and
 * renders it through toString.
 */
package daldanor.pdv;

public class MsgErro {
    private Mensagem mensagem;
    private String msgStr;
    private String complemento;

    public MsgErro() {
    }

    public MsgErro(Mensagem mensagem, String complemento) {
        this.mensagem = mensagem;
        this.complemento = complemento;
    }

    public MsgErro(String mensagem, String complemento) {
        this.msgStr = mensagem;
        this.complemento = complemento;
    }

    public MsgErro(Mensagem mensagem) {
        this.mensagem = mensagem;
    }

    public MsgErro(String mensagem) {
        this.msgStr = mensagem;
    }

    public Mensagem getMensagem() {
        return mensagem;
    }

    public String getComplemento() {
        return complemento;
    }

    /**
     * False only when neither the constant nor the free text was set, as after the no-argument
     * constructor.
     */
    public boolean isContemMensagem() {
        return mensagem != null || msgStr != null;
    }

    @Override
    public String toString() {
        // The constant wins over free text when both are set. A complement is appended after ": ",
        // so PESO_MAXIMO_ATINGIDO with "5 kg" prints its description, then ": 5 kg".
        if (complemento == null) {
            return mensagem != null ? mensagem.getDescricao() : msgStr;
        }
        return (mensagem != null ? mensagem.getDescricao() : msgStr) + ": " + complemento;
    }
}
