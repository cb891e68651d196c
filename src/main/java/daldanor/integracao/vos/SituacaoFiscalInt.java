/*
 * States a fiscal record can take, each documented for the API schema. In JSON each travels by its
 * constant name, so renaming a constant changes what clients read.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "SituacaoFiscal")
public enum SituacaoFiscalInt {
	@Schema(description = "Documento fiscal enviado") ENVIADA,
	@Schema(description = "Documento fiscal enviado em contingência") ENVIADA_CONTINGENCIA,
	@Schema(description = "Documento fiscal cancelado") CANCELADA,
	@Schema(description = "Documento fiscal cancelado em contingência") CANCELADA_CONTIGENCIA,
	@Schema(description = "Numeração inutilizada em contingência") INUTILIZADA_CONTIGENCIA
}
