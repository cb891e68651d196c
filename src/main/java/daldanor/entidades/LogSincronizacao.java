/*
 * Stores a synchronization log for a PDV: type, text, timestamp, reference id and a binary payload
 * normally kept GZIP-compressed. setConteudo compresses raw bytes, and it stores bytes that
 * already start with the two GZIP magic bytes as given. getConteudoDescompactaZip reverses this on
 * read, returning the stored bytes if decompression fails. compactaConteudo reruns setConteudo on
 * the current payload, so content that arrived uncompressed gets compressed in place. The PDV link
 * follows the id-plus-transient-object pattern, reloaded through PdvDao.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.PdvDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class LogSincronizacao extends Entity<Long> implements Serializable {

    private static final long serialVersionUID = 8761628381786162598L;
    private long idReferencia;
    private int pdvId;
    private transient Pdv pdv;
    private LogSincronizacaoTipo tipo;
    private String logTexto;
    private Date dataHora;
    /**
     * Holds GZIP data after setConteudo unless the check or the compression threw, in which case
     * the bytes are stored unchanged.
     */
    private byte[] conteudo;

    public long getIdReferencia() {
        return idReferencia;
    }

    public void setIdReferencia(long idReferencia) {
        this.idReferencia = idReferencia;
    }

    public void setPdvId(int pdvId) {
        this.pdvId = pdvId;
    }

    public void setPdv(Pdv pdv) {
        this.pdv = pdv;
        if (pdv != null) {
            pdvId = pdv.getId().intValue();
        } else {
            pdvId = 0;
        }
    }

    public Pdv getPdv() {
        if (pdv == null || pdv.getId().intValue() != pdvId) {
            setPdv(Dao.getDao(PdvDao.class).find(pdvId));
        }
        return pdv;
    }

    public LogSincronizacaoTipo getTipo() {
        return tipo;
    }

    public void setTipo(LogSincronizacaoTipo tipo) {
        this.tipo = tipo;
    }

    public String getLogTexto() {
        return logTexto;
    }

    public void setLogTexto(String logTexto) {
        this.logTexto = logTexto;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setConteudo(byte[] conteudo) {
        try {
            // For a null or one-byte array, isGzip throws; the catch swallows the exception and
            // the bytes are stored as given.
            if (!isGzip(conteudo)) {
                this.conteudo = compress(conteudo);
                return;
            }
        } catch (Exception ex) {
        }
        this.conteudo = conteudo;
    }

    public byte[] getConteudoDescompactaZip() {
        // The length check keeps isGzip from indexing past a short array, so an empty or one-byte
        // payload is returned as stored.
        if (conteudo != null && conteudo.length >= 2 && isGzip(conteudo)) {
            try {
                return decompress(conteudo);
            } catch (Exception ex) {
            }
        }
        return conteudo;
    }

    public void compactaConteudo() {
        this.setConteudo(conteudo);
    }

    private boolean isGzip(byte[] data) {
        // GZIP_MAGIC holds the two header bytes with the first in its low byte, so the cast
        // matches byte 0 and the shift by 8 matches byte 1.
        return ((data[0] == (byte) (GZIPInputStream.GZIP_MAGIC))
                && (data[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8)));
    }

    private byte[] compress(byte[] data) throws IOException {
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream)) {
                gzipOutputStream.write(data);
                // Closing the GZIP stream before toByteArray writes the remaining compressed data
                // and the trailer. Reading the buffer earlier would give incomplete output.
                gzipOutputStream.close();
                return byteArrayOutputStream.toByteArray();
            }
        }
    }

    /**
     * Public and static, so it works without an instance; an IOException from malformed data
     * propagates to the caller.
     */
    public static byte[] decompress(byte[] compressedData) throws IOException {
        try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(compressedData);) {
            try (GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputStream)) {
                try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                    byte[] buffer = new byte[1024];
                    int len;
                    // read returns -1 at end of stream, so the loop copies chunks of up to 1024
                    // bytes until the data is exhausted.
                    while ((len = gzipInputStream.read(buffer)) > 0) {
                        byteArrayOutputStream.write(buffer, 0, len);
                    }
                    return byteArrayOutputStream.toByteArray();
                }
            }

        }

    }
}
