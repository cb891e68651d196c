/*
 * Settings for price-check terminals: the terminal type, five display messages with the time
 * between message changes, and the server port and FTP login used by the Elgin models named in the
 * descriptions. Fields carry MetadataField annotations, and two of them, porta and usuarioFtp,
 * declare a defaultValue. getPorta and getUsuarioFtp return the stored value when it is set, and
 * otherwise pass that field's name to the inherited getDefaultByField. The other accessors pass
 * values through unchanged.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.common.persistance.MetadataFieldDetails;
import daldanor.common.utils.StringUtil;

public class ConfigServicoTerminalConsulta extends AbstractConfigServico
{
    @MetadataField(description = "Tipo terminal consulta", dataType = DataType.ENUM, details = @MetadataFieldDetails(enumType = "ConsultaTerminalTipo"))
    private ConsultaTerminalTipo tipo;

    /**
     * Each of the five messages has metadata length 20, and the setters do not truncate longer
     * text.
     */
    @MetadataField(description = "Primeira mensagem", dataType = DataType.STRING, length = 20)
    private String mensagem1;

    @MetadataField(description = "Segunda mensagem", dataType = DataType.STRING, length = 20)
    private String mensagem2;

    @MetadataField(description = "Terceira mensagem", dataType = DataType.STRING, length = 20)
    private String mensagem3;

    @MetadataField(description = "Quarta mensagem", dataType = DataType.STRING, length = 20)
    private String mensagem4;

    /**
     * A fifth message, noted in its description for the Elgin VP231 and VP200; the other four
     * messages carry no such note.
     */
    @MetadataField(description = "Quinta mensagem (Utilizado para Elgin VP231 VP200)", dataType = DataType.STRING, length = 20)
    private String mensagem5;

    /**
     * Seconds each message stays on screen before the next one, per its description.
     */
    @MetadataField(description = "Tempo exibição troca mensagem(segundos)", dataType = DataType.INTEGER, length = 4)
    private int tempoTrocaMensagem;

    /**
     * Kept as a String, so getPorta returns text such as "6500", not an int; the metadata default
     * 6500 equals the port that every ConsultaTerminalTipo constant carries.
     */
    @MetadataField(description = "Porta do server (Utilizado para Elgin VP231 VP200)", dataType = DataType.INTEGER, length = 4, defaultValue = "6500")
    private String porta;

    @MetadataField(description = "Usuário Ftp caso exista.(Utilizado para Elgin VP231 VP200)", dataType = DataType.STRING, length = 20, defaultValue = "anonymous")
    private String usuarioFtp;

    /**
     * Has no defaultValue, so getSenhaFtp returns whatever is stored, which is null if it was
     * never set.
     */
    @MetadataField(description = "Senha Ftp (Utilizado para Elgin VP231 VP200)", dataType = DataType.STRING, length = 20)
    private String senhaFtp;

    public ConsultaTerminalTipo getTipo()
    {
        return tipo;
    }

    public void setTipo(ConsultaTerminalTipo tipo)
    {
        this.tipo = tipo;
    }

    public String getMensagem1()
    {
        return mensagem1;
    }

    public void setMensagem1(String mensagem1)
    {
        this.mensagem1 = mensagem1;
    }

    public String getMensagem2()
    {
        return mensagem2;
    }

    public void setMensagem2(String mensagem2)
    {
        this.mensagem2 = mensagem2;
    }

    public String getMensagem3()
    {
        return mensagem3;
    }

    public void setMensagem3(String mensagem3)
    {
        this.mensagem3 = mensagem3;
    }

    public String getMensagem4()
    {
        return mensagem4;
    }

    public void setMensagem4(String mensagem4)
    {
        this.mensagem4 = mensagem4;
    }

    public int getTempoTrocaMensagem()
    {
        return tempoTrocaMensagem;
    }

    public void setTempoTrocaMensagem(int tempoTrocaMensagem)
    {
        this.tempoTrocaMensagem = tempoTrocaMensagem;
    }

    public String getPorta()
    {
        // When StringUtil.nullOrEmpty accepts the stored port, for example when it was never set,
        // the value comes from getDefaultByField with the literal field name "porta", whose
        // annotation declares 6500. A stored "7000" is returned unchanged.
        if (StringUtil.nullOrEmpty(porta))
            return this.getDefaultByField("porta");
        return porta;
    }

    public void setPorta(String porta)
    {
        this.porta = porta;
    }

    public String getUsuarioFtp()
    {
        // The same fallback as getPorta, keyed by "usuarioFtp", whose annotation declares
        // "anonymous" as its default.
        if (StringUtil.nullOrEmpty(usuarioFtp))
            return this.getDefaultByField("usuarioFtp");

        return usuarioFtp;
    }

    public void setUsuarioFtp(String usuarioFtp)
    {
        this.usuarioFtp = usuarioFtp;
    }

    public String getSenhaFtp()
    {
        return senhaFtp;
    }

    public void setSenhaFtp(String senhaFtp)
    {
        this.senhaFtp = senhaFtp;
    }

    public String getMensagem5()
    {
        return mensagem5;
    }

    public void setMensagem5(String mensagem5)
    {
        this.mensagem5 = mensagem5;
    }
}
