/*
 * Acts as a SAT driver that forwards each operation to a remote SAT server over a TCP socket using
 * Java object serialisation. Each public operation stores its arguments in instance fields
 * (session number, activation code, message, key, print text) together with a numeric funcao code.
 * It then calls executaComando, which copies those fields into a SATServerRequest, sends it as a
 * one-element array and stores the reply in retornoSat for the caller to return. Fields are not
 * reset between calls, so a request also carries any message, key or print text left by earlier
 * operations. A refused connection or an I/O failure throws ApplicationException, while a read
 * timeout yields a RetornoSAT flagged as timed out.
 */
package daldanor.dispositivos.sat;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;
import daldanor.dispositivos.Dispositivo;
import daldanor.pdv.sat.DaldanorSat;
import daldanor.pdv.sat.SATDaldanor;
import daldanor.pdv.sat.SATServerRequest;
import daldanor.pdv.sat.SATServerResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

public class SatRemoto extends SATDaldanor implements Dispositivo {

    private String hostName;
    private int porta;
    private String codigoAtivacao;
    private double versaoLeiaute;
    /**
     * Operation code sent to the server: 1 ConsultarSAT, 2 operational status, 3 logs, 4 session
     * lookup, 5 sale, 6 cancellation, 7 end-to-end test, 8 last fiscal session, 9 printing, 10
     * signature, 99 connected clients.
     */
    private int funcao;

    private int numeroSessao;
    private String mensagemSat;
    private String retorno;
    private DaldanorSat.RetornoSAT retornoSat;
    private String chaveCFe;

    /**
     * Once ImpressaoCupom sets this print text, every later request sends it too.
     */
    private Object impressao;

    public SatRemoto(String hostName, int porta, String codigoAtivacao, double versaoLeiaute) {
        super(false);
        this.hostName = hostName;
        this.porta = porta;
        this.codigoAtivacao = codigoAtivacao;
        this.versaoLeiaute = versaoLeiaute;
    }

    private synchronized void executaComando() {
        // Cleared so that a call ending in an exception leaves no reply from an earlier call in
        // the field.
        retornoSat = null;
        try (Socket cliente = new Socket(hostName, porta);
                ObjectOutputStream oos = new ObjectOutputStream(cliente.getOutputStream());
                ObjectInputStream ois = new ObjectInputStream(cliente.getInputStream())) {

            // Each wait for the reply is limited to 30000 ms, which is 30 seconds.
            cliente.setSoTimeout(30000);
            
            SATServerRequest request = new SATServerRequest();
            request.setNumerSessao(numeroSessao);
            request.setCodigoAtivacao(codigoAtivacao);
            request.setFuncao(funcao);
            request.setMensagem(mensagemSat);
            request.setChaveAcesso(chaveCFe);
            request.setImpressao(impressao);

            SATServerRequest[] lista = new SATServerRequest[1];
            lista[0] = request;
            oos.writeObject(lista);
            // Only the first element of the reply array is read.
            SATServerResponse[] message = (SATServerResponse[]) ois.readObject();

            // When the server sends no RetornoSAT, one is built from its error text. Either way
            // the result is marked as not timed out.
            if (message[0].getRetornoSat() != null) {
                retornoSat = message[0].getRetornoSat();
            } else {
                retornoSat = new DaldanorSat.RetornoSAT();
                retornoSat.setTextoRetorno(message[0].getMsgErro());
            }
            retornoSat.setTimeout(false);

        } catch (ConnectException e) {
            throw new ApplicationException("Falha ao se conectar no Serviço S@T");
        } catch (IOException | ClassNotFoundException e) {
            // A read timeout is the one failure that does not throw. It returns a result with
            // setTimeout(true) so callers can tell it apart from a server reply.
            if (!(e instanceof SocketTimeoutException)) {
                e.printStackTrace();
                DaldanorLogger.error("SatRemoto", e);
                throw new ApplicationException("Falha no Serviço S@T");
            } else {
                retornoSat = new DaldanorSat.RetornoSAT();
                retornoSat.setTextoRetorno("Excedido o tempo de conexão com o S@T");
                retornoSat.setTimeout(true);
            }
        }

    }

    @Override
    public DaldanorSat.RetornoSAT ConsultarSAT(int numeroSessao) {
        this.numeroSessao = numeroSessao;
        funcao = 1;
        executaComando();
        return retornoSat;
    }

    @Override
    public DaldanorSat.RetornoSAT ConsultarStatusOperacional(int numeroSessao, String codigoDeAtivacao) {
        this.numeroSessao = numeroSessao;
        this.codigoAtivacao = codigoDeAtivacao;
        funcao = 2;
        executaComando();
        return retornoSat;
    }

    @Override
    public DaldanorSat.RetornoSAT ExtrairLogs(int numeroSessao, String codigoDeAtivacao) {
        this.numeroSessao = numeroSessao;
        this.codigoAtivacao = codigoDeAtivacao;
        funcao = 3;
        executaComando();
        return retornoSat;
    }

    @Override
    public DaldanorSat.RetornoSAT ConsultarNumeroSessao(int numeroSessao, String codigoDeAtivacao, int cNumeroDeSessao) {
        this.numeroSessao = numeroSessao;
        this.codigoAtivacao = codigoDeAtivacao;
        funcao = 4;
        // The session number to look up travels as decimal text in the message, so 123 becomes
        // "123".
        mensagemSat = String.valueOf(cNumeroDeSessao);
        executaComando();
        return retornoSat;
    }

    /**
     * Returns null without contacting the server.
     */
    @Override
    public DaldanorSat.RetornoSAT TrocarCodigoDeAtivacao(int numeroSessao, String codigoDeAtivacao, int opcao, String novoCodigo, String confNovoCodigo) {
        return null;
    }

    @Override
    public DaldanorSat.RetornoSAT EnviarDadosVenda(int numeroSessao, String codigoDeAtivacao, String dadosVenda) {
        this.numeroSessao = numeroSessao;
        this.codigoAtivacao = codigoDeAtivacao;
        this.mensagemSat = dadosVenda;
        this.funcao = 5;
        executaComando();
        return retornoSat;
    }

    @Override
    public DaldanorSat.RetornoSAT CancelarUltimaVenda(int numeroSessao, String codigoDeAtivacao, String chave, String dadosCancelamento) {
        this.numeroSessao = numeroSessao;
        this.codigoAtivacao = codigoDeAtivacao;
        this.mensagemSat = dadosCancelamento;
        this.chaveCFe = chave;
        funcao = 6;
        executaComando();
        return retornoSat;
    }

    @Override
    public DaldanorSat.RetornoSAT TesteFimAFim(int numeroSessao, String codigoDeAtivacao, String dadosVenda) {
        this.numeroSessao = numeroSessao;
        this.codigoAtivacao = codigoDeAtivacao;
        this.mensagemSat = dadosVenda;
        this.funcao = 7;
        executaComando();
        return retornoSat;
    }

    @Override
    public DaldanorSat.RetornoSAT ConsultarUltimaSessaoFiscal(int numeroSessao, String codigoDeAtivacao, String arquivo) {
        this.numeroSessao = numeroSessao;
        this.codigoAtivacao = codigoDeAtivacao;
        this.funcao = 8;
        mensagemSat = arquivo;
        executaComando();
        return retornoSat;
    }

    @Override
    public String ImpressaoCupom(ByteArrayOutputStream byteArrayOutputStream) {
        // The reply text is returned, so a caller sees the server's message rather than a
        // RetornoSAT.
        this.impressao = new String(byteArrayOutputStream.toByteArray(), Charset.defaultCharset());
        this.funcao = 9;
        executaComando();
        retorno = retornoSat.getTextoRetorno();
        return retorno;
    }

    @Override
    public int getClientesConectados() {
        // Sends code 99 and discards the reply; the method returns 0 whatever the server answers.
        this.funcao = 99;
        executaComando();
        return 0;
    }

    @Override
    public String getCodigoAtivacao() {
        return codigoAtivacao;
    }

    @Override
    public Double versaoLeiaute() {
        return versaoLeiaute;
    }

    @Override
    public void close() {
    }

    @Override
    public void recarregaBiblioteca() {
    }

    @Override
    public Object getInfoSat() {
        return null;
    }

    /**
     * Delegates to the public method, so both entry points send code 8.
     */
    @Override
    protected DaldanorSat.RetornoSAT consultarUltimaSessaoFiscal(int numeroSessao, String codigoDeAtivacao, String arquivo) {
        return ConsultarUltimaSessaoFiscal(numeroSessao, codigoDeAtivacao, arquivo);
    }

	@Override
	public DaldanorSat.RetornoSAT AssociarAssinatura(int numeroSessao, String codigoDeAtivacao, String cnpjSoftwareHouseContribuinte, String novaAssinauta) {
		 this.numeroSessao = numeroSessao;
		 this.codigoAtivacao = codigoDeAtivacao;
		 // The CNPJ and the new signature are joined with a pipe, so "12" and "AB" become "12|AB".
		 mensagemSat = cnpjSoftwareHouseContribuinte+"|"+novaAssinauta;
		 this.funcao = 10;
		 executaComando();
		 return retornoSat;
	}
}
