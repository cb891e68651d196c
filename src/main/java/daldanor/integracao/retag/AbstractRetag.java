/*
 * Sends customer and password queries from a point of sale to an external back-office system and
 * turns its fixed-width replies into response objects. consultaRetag dispatches by query type.
 * Each query calls the subclass's iniciaConfig, builds a record whose header comes from
 * preparaConsulta, sends it with enviaRetag, and parses the reply. preparaConsulta also advances
 * the sequence number held in config. enviaRetag uses either a TCP socket or a pair of exchange
 * directories. The static docBuilder fixes the date formats for every record built or parsed here.
 * validaConfig checks the chosen transport once and caches success in configValido.
 */
package daldanor.integracao.retag;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.FileUtil;
import daldanor.common.utils.SdfDoc;
import daldanor.common.utils.SdfDocBuilder;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public abstract class AbstractRetag {
    /**
     * Per-store state: the settings, whether validaConfig already accepted them, the store code,
     * and a running request sequence.
     */
    public static class RetagConfig {
        public ConfigServicoRetag conf;
        public boolean configValido;
        public int codigoLoja;
        /**
         * Starts at 0, so the first request goes out with sequence 1; preparaConsulta wraps it
         * from 999999 back to 1 to keep it within its six-digit slot.
         */
        public int numSeq = 0;
    }

    /**
     * Must be filled by iniciaConfig before any request is built, since preparaConsulta and
     * enviaRetag read it directly.
     */
    protected RetagConfig config; 

    /**
     * Static and shared by every instance and subclass, so the patterns set below apply to every
     * record.
     */
    protected static final SdfDocBuilder docBuilder = new SdfDocBuilder();
    static {
        // ddMMyyyy takes 8 characters, which is why the due date written at 48 is followed by the
        // next field at 56; ddMMyyHHmm takes 10, so the date-time read at 342 ends just before the
        // field at 352.
        docBuilder.setDatePattern("ddMMyyyy");
        docBuilder.setDateTimePattern("ddMMyyHHmm");
    }
    
    /**
     * Called at the start of each query with the query's store code, so that store selects the
     * configuration.
     */
    protected abstract void iniciaConfig(int codigoLoja);
    
    /**
     * Throws EnvironmentException when there is no config or the chosen transport is incomplete.
     * Socket mode needs a host and a nonzero port; file mode needs both directories set and
     * present on disk. Once the checks pass, configValido lets later calls return immediately.
     */
    protected void validaConfig(int codigoLoja) {
        if (this.config == null) {
            throw new EnvironmentException("Não existe configuração de Retag para a loja: " + codigoLoja);
        }
        if (this.config.configValido) {
            return;
        }                        
        ConfigServicoRetag cfg = this.config.conf;
        if (cfg.isSocket()) {
            if (StringUtil.nullOrEmpty(cfg.getServidor())) {
                throw new EnvironmentException("Faltando configuração do servidor do RETAG");
            }
            if (cfg.getPorta() == 0) {
                throw new EnvironmentException("Faltando configuração da porta do RETAG");
            }
        } else {
            if (StringUtil.nullOrEmpty(cfg.getDirPdvRetag())) {
                throw new EnvironmentException("Faltando configuração do diretório PDV -> RETAG");
            }
            if (StringUtil.nullOrEmpty(cfg.getDirRetagPdv())) {
                throw new EnvironmentException("Faltando configuração do diretório RETAG -> PDV");
            }            
            if (!FileUtil.exists(cfg.getDirPdvRetag())) {
                throw new EnvironmentException("Não foi possível encontrar o diretório: " + cfg.getDirPdvRetag());
            }
            if (!FileUtil.exists(cfg.getDirRetagPdv())) {
                throw new EnvironmentException("Não foi possível encontrar o diretório: " + cfg.getDirRetagPdv());
            }
        }
        // Set only after every check has passed, so a failure leaves it false and the next call
        // checks again.
        this.config.configValido = true;
    }
    
    /**
     * Returns null for any query type other than the two handled, so callers must handle a null
     * result.
     */
    public RetagResposta consultaRetag(RetagConsulta consulta) {
        if (consulta instanceof RetagConsultaCliente) {
            return consultaCliente((RetagConsultaCliente)consulta);            
        } else if (consulta instanceof RetagValidaSenha) {
            return validaSenha((RetagValidaSenha)consulta);
        }
        return null;
    }
    
    /**
     * Writes the common header into a record of the given total length. Positions run from 1:
     * marker Z at 1, six-digit sequence at 2, fixed 01 at 8, and the two-digit service type at 10.
     * Callers fill the record from position 12 on.
     */
    private SdfDoc preparaConsulta(int tipoServico, int tamanho) {
        SdfDoc sdf = docBuilder.newDoc(tamanho);
        sdf.setString("Z", 1, 1);
        // Incremented before it is written, so when numSeq is 999999 the next request gets 1
        // rather than a seven-digit number.
        config.numSeq++;
        if (config.numSeq > 999999) {
            config.numSeq = 1;
        }
        sdf.setInt(config.numSeq, 2, 6);
        sdf.setString("01", 8, 2);   
        sdf.setInt(tipoServico, 10, 2);
        return sdf;        
    }
    
    /**
     * Fills a 194-character record whose fields lie end to end: each start is the previous start
     * plus its width, e.g. 13+19=32 for the store and 32+4=36 for the PDV.
     */
    private RetagResposta consultaCliente(RetagConsultaCliente consulta) {
        this.iniciaConfig(consulta.getCodLoja());
    	final SdfDoc sdf = preparaConsulta(consulta.getTipoServico(), 194);
        sdf.setInt(consulta.getTipoCodigo(), 12, 1);
        // codigo cliente informado
        sdf.setLong(consulta.getCodCliente(), 13, 19);
        sdf.setInt(consulta.getCodLoja(), 32, 4);
        sdf.setInt(consulta.getNroPdv(), 36, 3);
        // numero cupom
        sdf.setInt(consulta.getNroCupom(), 39, 6);
        // cod finalizadora cheque
        sdf.setInt(consulta.getCodFinalizadora(), 45, 3);
        // Data do cheque: ddMMyyyy
        sdf.setDate(consulta.getDataVencimento(), 48);
        sdf.setInt(consulta.getDiasVencimento(), 56, 4);
        // valor do cheque
        sdf.setMoney(consulta.getValorCheque(), 60, 12);
        sdf.setInt(consulta.getCodBanco(), 72, 4);
        sdf.setInt(consulta.getNroAgencia(), 76, 5);
        sdf.setLong(consulta.getNroConta(), 81, 16);
        sdf.setLong(consulta.getNroCheque(), 97, 16);
        sdf.setLong(consulta.getNroCPFCheque(), 113, 15);
        sdf.setInt(consulta.getIdCaixa(), 128, 9);
        sdf.setInt(consulta.getIdFiscal(), 137, 16);
        // Positions 153 to 188 are sent as zeros except codFuncao at 184; the last field, at 189,
        // ends at 193, and the newline fills 194.
        sdf.setLong(0L, 153, 16);
        sdf.setInt(0, 169, 3);
        sdf.setInt(0, 172, 3);
        sdf.setInt(0, 175, 3);
        sdf.setInt(0, 178, 3);
        sdf.setInt(0, 181, 3);
        sdf.setInt(consulta.getCodFuncao(), 184, 5);
        sdf.setInt(0, 189, 5);
        sdf.setChar('\n', 194);
        
        // Blocks until a reply arrives or the transport throws EnvironmentException on a timeout
        // or I/O failure.
        String resp = enviaRetag(consulta.getNroPdv(), sdf.toString());
        
        return this.respostaConsultaCliente(resp);
    }

    /**
     * Reads the four-digit return code at position 10. If the code is zero and the reply is longer
     * than 20 characters, the customer data is parsed. If the code is zero and the reply is 20
     * characters or fewer, the customer is treated as not found. Any other code yields an error
     * response holding the two messages.
     */
    private RetagResposta respostaConsultaCliente(String resp) {        
    	final SdfDoc sdf = docBuilder.newDoc(resp);
        int codRetorno = sdf.getInt(10, 4);
        if (codRetorno == 0) {
            // A successful reply this short carries only the header, so there is no customer data
            // to parse.
            if (resp.length() > 20) {
            	RetagRespConsultaCliente ret = new RetagRespConsultaCliente();
                ret.setCliCodigo(sdf.getLong(18, 19));                
                String st = sdf.getString(37, 3);
                // If the three status characters are empty, status keeps 888 instead of being
                // parsed.
                int status = 888;
                if (!StringUtil.nullOrEmpty(st)) {
                    status = sdf.getInt(37, 3);
                }
                ret.setCliStatus(status);
                // Fields are read out of order. trataStatus sits at 352, right after the
                // 10-character date-time at 342, and msgCupom sits at 454, right after the
                // 72-character address reference starting at 382.
                ret.setTrataStatus(sdf.getInt(352, 5));
                ret.setDescrStatus(sdf.getString(40, 30));
                ret.setSaldoDisponivel(sdf.getMoney(70, 12));
                ret.setMsgCupom(sdf.getString(454, 38));
                ret.setCodAutorizacao(sdf.getString(82, 16));
                ret.setCliNroCPF(sdf.getLong(98, 15));
                ret.setCliNroRG(sdf.getString(113, 16));
                ret.setCliFone(sdf.getString(129, 16));
                ret.setCliNome(sdf.getString(145, 48));
                ret.setCliEndereco(sdf.getString(193, 40));
                ret.setCliNroEndereco(sdf.getString(233, 8));
                ret.setCliComplEndereco(sdf.getString(241, 20));
                ret.setCliBairro(sdf.getString(261, 20));
                ret.setCliMunicipio(sdf.getString(281, 20));
                ret.setCliUF(sdf.getString(301, 2));
                ret.setCliCEP(sdf.getString(303, 8));
                ret.setCliDataNascimento(sdf.getDate(311));
                ret.setCliDiaVencimento(sdf.getInt(319, 2));
                ret.setCliDiaCorte(sdf.getInt(321, 2));
                ret.setInibePontos(sdf.getInt(323, 1));
                ret.setCliFatorAcresc(sdf.getNum4(324, 9));
                ret.setCliPontosAtual(sdf.getMoney(333, 9));
                ret.setDataHoraPontos(sdf.getDateTime(342));
                ret.setCliComplNome(sdf.getString(357, 20));
                ret.setProibeTipo1(sdf.getInt(377, 1));
                ret.setProibeTipo2(sdf.getInt(378, 1));
                ret.setProibeTipo3(sdf.getInt(379, 1));
                ret.setProibeTipo4(sdf.getInt(380, 1));
                ret.setProibeTipo5(sdf.getInt(381, 1));
                ret.setCliRefEndereco(sdf.getString(382, 72));
                ret.setPrecoVenda1(sdf.getInt(492, 1));
                return ret;
            } else {                
                return respostaNaoCadastrado();
            }
        } else {
            RetagRespErro ret = new RetagRespErro();
            ret.setCodRetorno(codRetorno);
            ret.setMsgPdv(sdf.getString(18, 20));
            ret.setMsgErro(sdf.getString(38, 50));
            return ret;
        }
    }

    /**
     * Built locally rather than from the reply, with return code -1 and the same text in both
     * messages.
     */
    private RetagRespErro respostaNaoCadastrado() {        
        RetagRespErro ret = new RetagRespErro();
        ret.setCodRetorno(-1);
        ret.setMsgPdv("Cliente não encontrado");
        ret.setMsgErro("Cliente não encontrado");
        return ret;
    }
    
    /**
     * Builds a 51-character request: the encoded password fills positions 39 to 50 and the newline
     * fills 51.
     */
    private RetagResposta validaSenha(RetagValidaSenha consulta) {
        this.iniciaConfig(consulta.getCodLoja());
    	final SdfDoc sdf = preparaConsulta(consulta.getTipoServico(), 51);
        sdf.setInt(consulta.getIdTipoConsulta(), 12, 2);
        sdf.setLong(consulta.getCodInformado(), 14, 19);
        sdf.setInt(0, 33, 4);
        sdf.setInt(consulta.getCodificacao(), 37, 2);
        
        String senCod = codificaSenha(consulta.getSenhaDigitada());        
        sdf.setString(senCod, 39, 12);        
        sdf.setChar('\n', 51);
        
        String resp = enviaRetag(consulta.getNroPdv(), sdf.toString());
        
        return respostaValidaSenha(resp);
    }
    
    /**
     * Keeps only the four-digit return code at position 10; the rest of the reply is ignored.
     */
    private RetagResposta respostaValidaSenha(String resp) {        
    	final SdfDoc sdf = docBuilder.newDoc(resp);
    	final RetagResposta ret = new RetagResposta();
        ret.setCodRetorno(sdf.getInt(10, 4));
        return ret;
    }
    
    /**
     * The config flag picks the transport; numPdv is used only by the file exchange, where it
     * names the files.
     */
    private String enviaRetag(int numPdv, String req) {
        if (this.config.conf.isSocket()) {
            return this.consultaSocket(req);
        }
        return this.consultaArquivo(numPdv, req);
    }
                
    /**
     * When the path is null, looks for the reply file under the lowercase name, then the uppercase
     * one, and returns quietly if neither exists. Otherwise it deletes the given path directly.
     * Deletion is tried up to 10 times, 500 ms apart (about 5 seconds), and a lasting failure is
     * only logged, never thrown.
     */
    private void apagaArquivoRetagPdv(String pdv, String pathRetagPdv) {
        if (pathRetagPdv == null) {
            pathRetagPdv = config.conf.getDirRetagPdv() + "/retag." + pdv;
            boolean existe = FileUtil.exists(pathRetagPdv);
            if (!existe) {           
                pathRetagPdv = config.conf.getDirRetagPdv() + "/RETAG." + pdv;        
                if (!FileUtil.exists(pathRetagPdv)) {
                    return;
                }
            }
        }
        
        for (int i=0;i<10;i++) {
            if (FileUtil.delete(pathRetagPdv)) {
                return;
            }
            Utils.sleep(500);
        }        
        DaldanorLogger.logDebugger(TagPdv.RETAG, "Não foi possível apagar o arquivo após 10 tentativas: " + pathRetagPdv);
    }
    
    /**
     * Removes any stale reply for this PDV, writes the request to temp.NNN, and then moves it to
     * retag.NNN, so the request appears under its final name only after the write is complete. The
     * method then polls for the reply and deletes the reply once it has been read.
     */
    private String consultaArquivo(int numPdv, String req) {
        // The PDV number is padded with '0' to three characters, e.g. 7 becomes 007, giving
        // temp.007 and retag.007.
        String pdv = Utl.lpad(String.valueOf(numPdv), '0', 3);
        String pathTemp = config.conf.getDirPdvRetag() + "/temp." + pdv;
        String pathPdvRetag = config.conf.getDirPdvRetag() + "/retag." + pdv;
        String pathRetagPdv = null;
        
        // Cleared before sending so that an earlier reply for this PDV cannot be taken as the
        // answer to this request.
        apagaArquivoRetagPdv(pdv, null);

        FileUtil.write(pathTemp, req);
        FileUtil.move(pathTemp, pathPdvRetag);
        DaldanorLogger.logDebugger(TagPdv.RETAG, "envio retag: " + req);
                
        // Each loop sleeps 500 ms and then checks both name cases. The comparison sees ct at 40 on
        // the 41st failed check, so the timeout comes after about 20.5 seconds.
        int ct = 0;
        while (true) {            
            Utils.sleep(500);
            pathRetagPdv = config.conf.getDirRetagPdv() + "/retag." + pdv;            
            if (FileUtil.exists(pathRetagPdv)) {
                break;
            } 
            pathRetagPdv = config.conf.getDirRetagPdv() + "/RETAG." + pdv;
            if (FileUtil.exists(pathRetagPdv)) {
                break;
            } else if (ct++ == 40) {
                throw new EnvironmentException("Timeout ao aguardar chegada do arquivo do RETAG");
            }            
        } 
        
        // Decoded as ISO-8859-1, one byte per character, so positions in the reply match byte
        // offsets.
        String ret = FileUtil.read(pathRetagPdv, StandardCharsets.ISO_8859_1);
        DaldanorLogger.logDebugger(TagPdv.RETAG, "recebido retag: " + ret);
        
        // Deletes the exact file that was found, whichever case its name had.
        apagaArquivoRetagPdv(pdv, pathRetagPdv);
        
        return ret;
    }
            
    /**
     * readFully blocks until exactly tam bytes arrive and throws EOFException if the stream ends
     * first.
     */
    private static String leDados(DataInputStream in, int tam) throws IOException {
        byte[] dados = new byte[tam];
        in.readFully(dados, 0, tam);
        return new String(dados, StandardCharsets.ISO_8859_1);
    }
    
    /**
     * Frames the request with a five-digit length that counts the prefix itself, e.g. a
     * 51-character request is sent as 00056 followed by the request; the reply is read with the
     * same framing. A read waiting longer than 20 seconds and any other I/O error surface as
     * EnvironmentException, and the socket is closed on every path.
     */
    private String consultaSocket(String req) {
        try (Socket socket = new Socket(this.config.conf.getServidor(), this.config.conf.getPorta())) {
            socket.setSoTimeout(20 * 1000);
            OutputStream out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());

            // envia
            String tam = Utl.zeropad(5 + req.length(), 5);
            String strReq = tam + req;
            DaldanorLogger.logDebugger(TagPdv.RETAG, "envio retag: " + strReq);
            out.write(strReq.getBytes());
            out.flush();

            // recebe
            tam = leDados(in, 5);
            // Subtracts the five prefix characters already read to get the length of the body.
            int tamResp = Integer.parseInt(tam) - 5;
            String strResp = leDados(in, tamResp);

            DaldanorLogger.logDebugger(TagPdv.RETAG, "recebido retag: " + strResp);
            return strResp;
        } catch (IOException e) {
            throw new EnvironmentException(e);
        }    
    }

    /**
     * Twenty-entry table: codificaSenha picks the first output character by password length, and
     * pegaChar picks the rest.
     */
    private static final char[] MATRIX = new char[] {
        'B','P','H','I','J',    
        'R','K','Q','7','M',
        'U','C','D','F','N',
        '2','G','L','A','S',
    };

    /**
     * Returns 12 characters: MATRIX at the password length, then one character for each of
     * positions 1 to 11. A position uses the password's digit where there is one and the index i
     * otherwise. Each character is turned into a digit by subtracting '0', and only the first 11
     * are used. A length above 19, or a character whose value reaches far past '9', pushes an
     * index outside MATRIX and throws ArrayIndexOutOfBoundsException.
     */
    private static String codificaSenha(String senha) {
        int dig;
        int tam = senha.length();
        char c;
        StringBuilder sc = new StringBuilder(tam+1);
        sc.append(MATRIX[tam]);
        for (int i=0;i<11;i++) {
            if (i< tam) {
                dig = senha.charAt(i) - '0';
            } else {
                dig = i;
            }
            c = pegaChar(i+1, dig);
            sc.append(c);
        }
        return sc.toString();
    }
    
    /**
     * Starts at 3 steps per position, wraps once, adds the digit and wraps once more. For example,
     * position 8 gives 21, which wraps to 1; adding digit 9 gives 10, so MATRIX[10] is returned.
     * Position 11 with filler 10 gives 30, then 10, then 20, which wraps to 0.
     */
    private static char pegaChar(int pos, int dig) {
        int idx = (pos-1) * 3;
        if (idx >= MATRIX.length) {
            idx -= MATRIX.length;
        }
        idx += dig;
        if (idx >= MATRIX.length) {
            idx -= MATRIX.length;
        }
        return MATRIX[idx];
    }
    
}
