/*
 * Pairs each NF-e status code, held as a string, with a Portuguese description and groups the
 * constants into outcome families. fromCodigo turns a code received as text into a constant,
 * falling back to NAO_MAPEADO, and the is* predicates let callers branch on a family instead of on
 * single codes. isSalvoSefaz is built from isAutorizado, isCancelado and isDenegado, so changing
 * any of those changes it too. The enum holds no mutable state.
 */
package daldanor.pdv.util.enuns;

public enum StatusNFe {
    AUTORIZADO("100", "Autorizado o uso da NF-e"),
    AUTORIZADO_FORA_PRAZO("150", "Autorizado o uso da NF-e, autorização concedida fora de prazo."),
    CANCELADO("101", "Cancelamento de NF-e homologado"),
    CANCELADO_FORA_PRAZO("151", "Cancelamento de NF-e homologado fora de prazo."),
    INUTILIZADO("102", "Inutilização de número homologado"),
    LOTE_RECEBIDO("103", "Lote recebido com sucesso"),
    LOTE_PROCESSADO("104", "Lote processado"),
    LOTE_EM_PROCESSAMENTO("105", "Lote em processamento"),
    LOTE_NAO_LOCALIZADO("106", "Lote não localizado"),
    SERVICO_EM_OPERACAO("107", "Serviço SVC em Operação"),
    USO_DENEGADO("110", "Uso Denegado"),
    USO_DENEGADO_A("301", "Uso Denegado: Irregularidade fiscal do emitente"),
    USO_DENEGADO_B("302", "Uso Denegado: Irregularidade fiscal do destinatário"),
    USO_DENEGADO_C("303", "Uso Denegado: Destinatário não habilitado a operar na UF"),
    CADASTRO_ENCONTRADO("111", "Consulta cadastro com uma ocorrência"),
    LOTE_EVENTO_PROCESSADO("128", "Lote de Evento Processado"),
    EVENTO_VINCULADO("135", "Evento registrado e vinculado a NF-e"),
    CANC_HOMOLOGADO_FORA_PRAZO("155", "Cancelamento de NF-e homologado fora de prazo"),
    EVENTO_REGISTRADO_NAO_VINCULADO("136", "Evento registrado, mas não vinculado a NF-e"),
    NENHUM_DOC_LOCALIZADO_PARA_DESTINATARIO("137", "Nenhum documento localizado"),
    DOC_LOCALIZADO_PARA_DESTINATARIO("138", "Documento localizado para o destinatário"),
    CONSUMO_INDEVIDO("656", "Consumo indevido"),
    DUPLICIDADE("204", "Duplicidade"),
    NF_DENEGADA_BASE_SEFAZ("205", "NF-e está denegada na base de dados da SEFAZ {nRec:999999999999999}"),
    NF_JA_INUTILIZADA("206", "NF-e já está inutilizada na Base de dados da SEFAZ"),
    DUPLICIDADE_CHAVE_DIFERENTE("539", "Duplicidade de NF-e, com diferença na Chave de Acesso"),
    FALHA_SCHEMA_XML("215", "Falha no schema XML"),
    NF_NAO_ENCONTRADA("217", "NF-e nao consta na base de dados da SEFAZ"),
    CHAVE_GRUPO_EXPORTACAO_INDIRETA_CANCELADA_DENEGADA("358", "Rejeição: Chave de Acesso do grupo de Exportação Indireta cancelada ou denegada {nRef: xxx}"),
    PRAZO_CANCELAMENTO_SUPERIOR_PREVISTRO("501", "Prazo de cancelamento superior ao previsto na Legislação"),
    INUTILIZACAO_JA_ENVIADA("563", "Ja existe pedido de Inutilizacao com a mesma faixa de inutilizacao"),
    EMISSOR_NAO_HABILITADO("781", "Emissor não habilitado para emissão da NFC-e"),
    CSC_NAO_CADASTRADO_SEFAZ("462", "Código Identificador do CSC no QR-Code não cadastrado na SEFAZ"),
    CSC_REVOGADO_EMPRESA("463", "Código Identificador do CSC no QR-Code foi revogado pela empresa"),
    CSC_DIFERE_CALCULADO("464", "Código de Hash no QR-Code difere do calculado"),
    CNPJ_EMIT_COM_SERIE_INCOMPATIVEL("503", "Rejeição: CNPJ do emitente com Série incompatível"),
    /**
     * Also the fallback of fromCodigo for any unknown code, so a caller cannot tell a received
     * "999" from a code that is not listed.
     */
    NAO_MAPEADO("999", "Não mapeado"),
    ITEM_CSOSN_INDEVIDO("383","Item com CSOSN indevido"),
    ERRO_CADEIA_CERTIFICADO("293", "Certificado Assinatura - erro Cadeia de Certificação"),
    SERV_PARALIZADO_MOMENTANEO("108", "Serviço paralisado momentaneamente"),
    CST_BENEFICIO_NAO_INFORMADO("930", "CST com beneficio fiscal e nao informado o codigo de beneficio fiscal."),
    /**
     * Its code "-1" is the only negative one in the list, and fromCodigo yields it only for that
     * exact string.
     */
    FILA_PENDENCIA("-1", "Injeta na fila de pendências para reprocessamento posterior");

    private final String codigo;
    private final String descricao;

    StatusNFe(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public boolean isAutorizado() {
        return this == AUTORIZADO || this == AUTORIZADO_FORA_PRAZO;
    }

    /**
     * Besides the four USO_DENEGADO codes, codes 205 and 358 also count as denied, and so they
     * count as saved in isSalvoSefaz.
     */
    public boolean isDenegado() {
        return this == USO_DENEGADO
                || this == USO_DENEGADO_A
                || this == USO_DENEGADO_B
                || this == USO_DENEGADO_C
                || this == NF_DENEGADA_BASE_SEFAZ
                || this == CHAVE_GRUPO_EXPORTACAO_INDIRETA_CANCELADA_DENEGADA;
    }

    /**
     * Code 206, a number already voided, is grouped here with the two duplicate codes, 204 and
     * 539.
     */
    public boolean isDuplicidade() {
        return this == DUPLICIDADE
                || this == NF_JA_INUTILIZADA
                || this == DUPLICIDADE_CHAVE_DIFERENTE;
    }

    /**
     * Code 135, a registered event linked to the NF-e, counts as cancelled here, alongside 101,
     * 151 and 155.
     */
    public boolean isCancelado(){
        return this == CANCELADO || this == CANCELADO_FORA_PRAZO || this == EVENTO_VINCULADO ||
                this == CANC_HOMOLOGADO_FORA_PRAZO;
    }

    /**
     * Code 563, a voiding request already sent for the same range, is treated the same as a
     * confirmed voiding (102).
     */
    public boolean isInutilizado(){
        return this == INUTILIZADO || this == INUTILIZACAO_JA_ENVIADA;
    }

    /**
     * True for any authorized, cancelled or denied status. Voided and duplicate statuses give
     * false, because none of them belongs to those three groups.
     */
    public boolean isSalvoSefaz(){
        return isAutorizado() || isCancelado() || isDenegado();
    }

    /**
     * Scans values() in declaration order and compares with equals, so the match is exact. "100"
     * finds AUTORIZADO, while " 100", "0100" or null fall through to NAO_MAPEADO. All codes are
     * distinct, so the first match is the only one.
     */
    public static StatusNFe fromCodigo(String codigo) {
        for (StatusNFe s : values()) {
            if (s.codigo.equals(codigo)) {
                return s;
            }
        }
        return NAO_MAPEADO;
    }
}
