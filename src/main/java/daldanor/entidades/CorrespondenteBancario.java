/*
 * Plain data holder that does not extend Entity. It carries a status code, three NSU strings, a
 * network code, a BIN, a barcode, an amount and two text fields. The status is stored as an int
 * and read or written only through the nested enum, via getSituacaoTipo and setSituacaoTipo.
 */
package daldanor.entidades;

public class CorrespondenteBancario {
      /**
       * Raw status code with no direct accessor. 0 is its default and is also what
       * setSituacaoTipo(null) stores. Neither matches an enum constant.
       */
      private int situacao;
      private String nsuHost;
      private String nsu;
      private String nsuOrigem;
      private int codigoRede;
      private String bin;
      private String codigoBarras;
      private double valor;
      private String via1;
      private String via2;
      
      /**
       * Maps status codes to labels: 1 is RECEBIDO and 2 is CANCELADO.
       */
      public enum CorrespondenteBancarioTipo {
            RECEBIDO(1, "Recebido"),
            CANCELADO(2, "Cancelado");
            
            private int codigo;
            private String descricao;
            private CorrespondenteBancarioTipo(int codigo, String descricao) {
                  this.codigo = codigo;
                  this.descricao = descricao;
            }
            public int getCodigo() {
                  return codigo;
            }
            public String getDescricao() {
                  return descricao;
            }       
            /**
             * Scans the constants in order and returns the first whose code matches. Unknown codes
             * such as 0 or 3 return null.
             */
            public static CorrespondenteBancarioTipo fromCodigo(int codigo) {
                  for (CorrespondenteBancarioTipo item : CorrespondenteBancarioTipo.values()) {
                        if (item.getCodigo() == codigo) {
                              return item;
                        }
                  }
                  return null;
            }
      }
      
      /**
       * Returns null while situacao is 0 or any code not listed in the enum, so callers must
       * handle null.
       */
      public CorrespondenteBancarioTipo getSituacaoTipo() {
            return CorrespondenteBancarioTipo.fromCodigo(this.situacao);
      }
      /**
       * null stores 0, which getSituacaoTipo maps back to null, so a null round-trips as null.
       */
      public void setSituacaoTipo(CorrespondenteBancarioTipo situacaoTipo) {
            if (situacaoTipo != null) {
                  this.situacao = situacaoTipo.getCodigo();
            } else {
                  this.situacao = 0;
            }
      }
      public String getNsuHost() {
            return nsuHost;
      }
      public void setNsuHost(String nsuHost) {
            this.nsuHost = nsuHost;
      }
      public String getNsu() {
            return nsu;
      }
      public void setNsu(String nsu) {
            this.nsu = nsu;
      }
      public String getNsuOrigem() {
            return nsuOrigem;
      }
      public void setNsuOrigem(String nsuOrigem) {
            this.nsuOrigem = nsuOrigem;
      }
      public int getCodigoRede() {
            return codigoRede;
      }
      public void setCodigoRede(int codigoRede) {
            this.codigoRede = codigoRede;
      }
      public String getBin() {
            return bin;
      }
      public void setBin(String bin) {
            this.bin = bin;
      }
      public String getCodigoBarras() {
            return codigoBarras;
      }
      public void setCodigoBarras(String codigoBarras) {
            this.codigoBarras = codigoBarras;
      }
      public double getValor() {
            return valor;
      }
      public void setValor(double valor) {
            this.valor = valor;
      }
      public String getVia1() {
            return via1;
      }
      public void setVia1(String via1) {
            this.via1 = via1;
      }
      public String getVia2() {
            return via2;
      }
      public void setVia2(String via2) {
            this.via2 = via2;
      }

}
