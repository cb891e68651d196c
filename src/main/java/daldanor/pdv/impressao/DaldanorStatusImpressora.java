/*
 * Maps the status replies of a printer or cash drawer to enum values. Each constant carries a
 * numeric code, a description and a bit mask that the Status implementations AND against the reply
 * bytes. A caller gets a Status from getImpressora (chosen by the print device configured on the
 * PdvDaldanor singleton) or from getGaveta. It sends the bytes from status(), reads totalRetorno()
 * bytes back and passes them to retorno(), which tests bits in a fixed order and returns at the
 * first match.
 */
package daldanor.pdv.impressao;

import daldanor.entidades.PdvDispositivoGaveta;
import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.pdv.PdvDaldanor;

/**
 * Enumarador que índica os possíveis status de uma impressora térmica.
 *
 */
public enum DaldanorStatusImpressora {

    OK              (1, "Impressão sem erros.", 0x00),
    GAVETAABERTA    (2, "Gaveta aberta", 0x04),
    OFFLINE         (3, "Impressora offline", 0x08),
    TAMPAABERTA     (4, "Impressora com a tampa aberta", 0x04),
    SEMPAPEL        (5, "Impressora sem papel", 0x20),
    POUCOPAPEL      (6, "Impressora com pouco papel", 0x04);
    
    private DaldanorStatusImpressora(int codigo, String descricao, int retornoEscPos) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.retornoEscPos = retornoEscPos;
    }
    
    /**
     * Key searched by fromCodigo; it is kept apart from ordinal(), so reordering the constants
     * does not change it.
     */
    private int codigo;
    private String descricao;
    /**
     * Bit mask tested against one reply byte; GAVETAABERTA, TAMPAABERTA and POUCOPAPEL all use
     * 0x04, so each retorno tells them apart only by which byte it tests and in what order.
     */
    private int retornoEscPos;

    public String getDescricao() {
        return descricao;
    }
    
    /**
     * Linear scan of values() comparing codigo; an unknown code such as 0 or 7 falls through to
     * OFFLINE, so the result is never null.
     */
    public static DaldanorStatusImpressora fromCodigo (int codigo) {
        for (DaldanorStatusImpressora item: values()) {
            if (item.codigo == codigo) return item;
        }
        return DaldanorStatusImpressora.OFFLINE;
    }
    
    /**
     * Contract for a device-specific status query: the request bytes, the expected reply length
     * and the decoding of that reply.
     */
    public interface Status {
        public byte[] status();
        
        /**
         * Interpreta o códido retornado pela térmica e retorna o status 
         * corresponde da impressora.
         * 
         * <br/> 
         * Caso o usuário altere o enum que representa os possíveis status
         * é necessário criar/modificar as classes que implementam este interface
         * para garantir que este método retorno corretamente o status da 
         * impressora.
         * 
         * @param retornoImpressora Código de retorno da impressora.
         * @return <code>DaldanorStatus</code> 
         */
        public DaldanorStatusImpressora retorno(byte[] retornoImpressora);
  
        /**
         * Quantidade de bytes que a funçao 
         * <code>retorno(byte[] retornoImpressora)</code> terá como parâmetro.
         * 
         * @return <code>int</code> - 1, 2, 4 ...
         */
        public int totalRetorno();
    }
    
    /**
     * Returns ImpressoraDaruma only when the configured device is DARUMADR800; every other device,
     * BEMATECHMP4200 included, gets Impressora. A new stateless instance is built on each call.
     */
    public static Status getImpressora() {
        return PdvDaldanor.get().getDispositivoImpressao().getPdvDispositivoImpressao() == PdvDispositivoImpressao.DARUMADR800 ? new ImpressoraDaruma() : new Impressora();
    }
    
    public static Gaveta getGaveta(PdvDispositivoGaveta tipoGaveta) {
        return new Gaveta(tipoGaveta);
    }
    
    /**
     * Reads a single reply byte, and the meaning of the drawer bit depends on tipoGaveta.
     */
    public static class Gaveta implements Status {

        private PdvDispositivoGaveta tipoGaveta;
        
        public Gaveta(PdvDispositivoGaveta tipoGaveta) {
            this.tipoGaveta = tipoGaveta;
        }
        
        @Override
        public DaldanorStatusImpressora retorno(byte[] retornoImpressora) {
            // For BEMATECHCOMSENSOR the drawer counts as open when bit 0x04 is clear; for any
            // other type it counts as open when the bit is set. Example: reply 0x00 gives
            // GAVETAABERTA for the sensor model but OK for the others.
            if(this.tipoGaveta == PdvDispositivoGaveta.BEMATECHCOMSENSOR && (retornoImpressora[0] & GAVETAABERTA.retornoEscPos) == 0x00) {
                return DaldanorStatusImpressora.GAVETAABERTA;
            } else if(this.tipoGaveta != PdvDispositivoGaveta.BEMATECHCOMSENSOR && (retornoImpressora[0] & GAVETAABERTA.retornoEscPos) > 0x00) {
                return DaldanorStatusImpressora.GAVETAABERTA;
            }
            
            // The offline bit 0x08 is checked only when the drawer was not reported open, so for a
            // drawer without the sensor type, reply 0x0C yields GAVETAABERTA rather than OFFLINE.
            if ((retornoImpressora[0] & OFFLINE.retornoEscPos) > 0x00) {
                return DaldanorStatusImpressora.OFFLINE;
            }
            
            return DaldanorStatusImpressora.OK;
        }
        
        @Override
        public int totalRetorno() {
            return 1;
        }

        @Override
        public byte[] status() {
            // Fixed three-byte request; the reply is one byte, matching totalRetorno.
            return new byte[]{0x10, 0x04, 0x01};
        }
        
    }
    
    /**
     * Decodes two reply bytes, one for each of the two three-byte requests in status(); a reply
     * shorter than two bytes makes the index 1 access throw ArrayIndexOutOfBoundsException.
     */
    public static class ImpressoraDaruma implements Status {
        @Override
        public DaldanorStatusImpressora retorno(byte[] retornoImpressora) {
            
            // Checked first, so when the cover bit is set in byte 0 any paper state is ignored.
            if ((retornoImpressora[0] & DaldanorStatusImpressora.TAMPAABERTA.retornoEscPos) > 0x00) {
                return DaldanorStatusImpressora.TAMPAABERTA;
            }
            
            // Paper counts as out when byte 1 has 0x20 set or byte 0 has 0x20 clear; reply {0x00,
            // 0x00} therefore yields SEMPAPEL here, while Impressora returns OK for it.
            if ((retornoImpressora[1] & SEMPAPEL.retornoEscPos) > 0x00 || (retornoImpressora[0] & SEMPAPEL.retornoEscPos) == 0x00) {
                return DaldanorStatusImpressora.SEMPAPEL;
                
            } else if ((retornoImpressora[1] & POUCOPAPEL.retornoEscPos) > 0x00) {
                return DaldanorStatusImpressora.POUCOPAPEL;
            }
            
            // Reached only after the paper checks passed; bit 0x40 in byte 1 means OFFLINE.
            if ((retornoImpressora[1] & 0x40) > 0x00) {
                return DaldanorStatusImpressora.OFFLINE;
            }
            
            // Final combined test over the cover, 0x40, low-paper and paper-out bits; any one of
            // them set gives OFFLINE, otherwise OK.
            if (    (retornoImpressora[0] & TAMPAABERTA.retornoEscPos) != 0x00 
                 || (retornoImpressora[0] & 0x40) != 0x00
                 || (retornoImpressora[1] & POUCOPAPEL.retornoEscPos) != 0x00
                 || (retornoImpressora[1] & SEMPAPEL.retornoEscPos) != 0x00) {
                
                return DaldanorStatusImpressora.OFFLINE;
            }
            
            return DaldanorStatusImpressora.OK;
        }

        @Override
        public int totalRetorno() {
            return 2;
        }

        @Override
        public byte[] status() {
            return new byte[]{0x10, 0x04, 0x02, 0x10, 0x04, 0x04};
        }
       
    }
    
    public static class Impressora implements Status {

        @Override
        public DaldanorStatusImpressora retorno(byte[] retornoImpressora) {
            
            if ((retornoImpressora[0] & DaldanorStatusImpressora.TAMPAABERTA.retornoEscPos) > 0x00) {
                return DaldanorStatusImpressora.TAMPAABERTA;
            }
            
            // The device is read again from the singleton on each call; for BEMATECHMP4200 only
            // the cover bit is examined, and every other reply returns OK.
            if (PdvDaldanor.get().getDispositivoImpressao().getPdvDispositivoImpressao() == PdvDispositivoImpressao.BEMATECHMP4200) {
                
                return DaldanorStatusImpressora.OK;
                
            } else {
            
                // Here a set 0x20 bit in either byte means paper out, e.g. {0x20, 0x00} yields
                // SEMPAPEL; low paper is checked only when paper is not out.
                if ((retornoImpressora[1] & SEMPAPEL.retornoEscPos) > 0x00 || (retornoImpressora[0] & SEMPAPEL.retornoEscPos) > 0x00) {
                    return DaldanorStatusImpressora.SEMPAPEL;

                } else if ((retornoImpressora[1] & POUCOPAPEL.retornoEscPos) > 0x00) {
                    return DaldanorStatusImpressora.POUCOPAPEL;
                }

                if ((retornoImpressora[1] & 0x40) > 0x00) {
                    return DaldanorStatusImpressora.OFFLINE;
                }

                if (    (retornoImpressora[0] & TAMPAABERTA.retornoEscPos) != 0x00 
                     || (retornoImpressora[0] & 0x40) != 0x00
                     || (retornoImpressora[1] & POUCOPAPEL.retornoEscPos) != 0x00
                     || (retornoImpressora[1] & SEMPAPEL.retornoEscPos) != 0x00) {

                    return DaldanorStatusImpressora.OFFLINE;
                }
            }

            return DaldanorStatusImpressora.OK;
        }

        @Override
        public int totalRetorno() {
            return 2;
        }

        @Override
        public byte[] status() {
            // Same two-request sequence as ImpressoraDaruma, so the reply also has two bytes.
            return new byte[]{0x10, 0x04, 0x02, 0x10, 0x04, 0x04};
        }
        
    }
    
}
