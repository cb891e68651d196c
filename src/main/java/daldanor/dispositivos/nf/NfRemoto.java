/*
 * Sends NF-e/NFC-e requests (sale, cancellation, last-document query, service status, receipt
 * printing) to a remote service over a TCP socket using Java object serialisation. Each public
 * method stores its DaldanorNF in the shared retornoNf field and tags it with a TipoMetodo. It
 * then calls executaComando, which writes a one-element array and replaces retornoNf with the
 * object read back. Failures are reported inside the returned object rather than thrown to the
 * caller. Overlapping calls on one instance would share retornoNf.
 */
package daldanor.dispositivos.nf;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.dispositivos.Dispositivo;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.nf.NFDaldanor;
import daldanor.pdv.nf.VendaNF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

public class NfRemoto implements NFDaldanor, Dispositivo {

    private String hostName;
    private int porta;
    private DaldanorNF retornoNf;

    private Object impressao;

    public NfRemoto(String hostName, int porta) {
        this.hostName = hostName;
        this.porta = porta;
    }

    private void executaComando() {
        try (Socket cliente = new Socket(hostName, porta);
                ObjectOutputStream oos = new ObjectOutputStream(cliente.getOutputStream());
                ObjectInputStream ois = new ObjectInputStream(cliente.getInputStream())) {

            // Bounds each wait for the reply to 120000 ms, which is two minutes. The connection
            // made by the Socket constructor is not covered by it.
            cliente.setSoTimeout(120000);
            
            DaldanorNF[] lista = new DaldanorNF[1];
            lista[0] = retornoNf;
            oos.writeObject(lista);
            retornoNf = (DaldanorNF) ois.readObject();

            // Throws UserException when the server reports any error other than SEM_ERRO. The
            // generic handler at the end only logs it, so the caller still receives the server's
            // error and message.
            if (retornoNf.getErro() != DaldanorNF.TipoErro.SEM_ERRO) {
                throw new UserException(retornoNf.getMensagem());
            }

        } catch (ConnectException e) {
            e.printStackTrace();
            DaldanorLogger.error("NfRemoto", e);
            retornoNf.setErro(DaldanorNF.TipoErro.TENTAR_NOVAMENTE);
            retornoNf.setMensagem("Falha ao se conectar no Serviço NFe/NFCe");

        } catch (IOException | ClassNotFoundException e) {
            // A read timeout logs nothing and only sets TENTAR_NOVAMENTE with its own message.
            if (!(e instanceof SocketTimeoutException)) {
                e.printStackTrace();
                DaldanorLogger.error("NfRemoto", e);
                retornoNf.setErro(DaldanorNF.TipoErro.TENTAR_NOVAMENTE);
                retornoNf.setMensagem("Falha no Serviço NFe/NFCe");
            } else {
                retornoNf.setMensagem("Excedido o tempo de conexão com o NFe/NFCe");
                retornoNf.setErro(DaldanorNF.TipoErro.TENTAR_NOVAMENTE);
            }
        } catch (Exception e) {
            DaldanorLogger.error("NfRemoto", e);
        }
    }

    @Override
    public DaldanorNF enviaNfce(DaldanorNF daldanorNF) {
        retornoNf = daldanorNF;
        retornoNf.setTipoMetodo(DaldanorNF.TipoMetodo.EnviaDadosVenda);
        executaComando();
        return retornoNf;
    }

    @Override
    public DaldanorNF enviaCancelamento(DaldanorNF daldanorNF) {
        retornoNf = daldanorNF;
        retornoNf.setTipoMetodo(DaldanorNF.TipoMetodo.CancelaVenda);
        executaComando();
        return retornoNf;
    }

    @Override
    public DaldanorNF consultarUltimoFiscal(DaldanorNF daldanorNF) {
        retornoNf = daldanorNF;
        retornoNf.setTipoMetodo(DaldanorNF.TipoMetodo.ConsultaProtolo);
        executaComando();
        return retornoNf;
    }

    @Override
    public DaldanorNF consultaStatusServico(DaldanorNF daldanorNF) {
        retornoNf = daldanorNF;
        retornoNf.setTipoMetodo(DaldanorNF.TipoMetodo.ConsultaServico);
        executaComando();
        return retornoNf;
    }

    @Override
    public void close() {
    }

    /**
     * Decodes the receipt bytes with the platform default charset and sends them as an Impressao
     * request with a VendaNF whose CNPJ is empty. Returns the reply's message.
     */
    @Override
    public String ImpressaoCupom(ByteArrayOutputStream byteArrayOutputStream) {
        impressao = new String(byteArrayOutputStream.toByteArray(), Charset.defaultCharset());
        DaldanorNF ret = new DaldanorNF();
        ret.setImpressao(impressao);
        ret.setTipoMetodo(DaldanorNF.TipoMetodo.Impressao);
        VendaNF v = new VendaNF();
        v.setCnpjLoja("");
        ret.setVendaNF(v);
        retornoNf = ret;
        executaComando();
        return retornoNf.getMensagem();
    }
}
