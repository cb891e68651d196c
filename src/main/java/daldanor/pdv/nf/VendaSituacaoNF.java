package daldanor.pdv.nf;

/**
 * Situation of a sale and of its fiscal records as exchanged with the NF-e / NFC-e service; the
 * names are those of VendaSituacao.
 */
public enum VendaSituacaoNF {
	ABERTA,
	FECHADA,
	CANCELADA,
	AGUARDANDO_ENVIO,
	AGUARDANDO_CANCELAMENTO,
	ENVIADA_CONTINGENCIA,
	CANCELADA_CONTIGENCIA,
	INUTILIZADA_CONTIGENCIA,
	INUTILIZACAO_DENEGADA,
	ENVIADA_CONTINGENCIA_CANC,
	AGUARDANDO_CANC_INUT
}
