package daldanor.service;

/**
 * Answer of the Pdv Server's compatibility check: the GUID does not belong to the store and PDV
 * given, or the PDV version is not supported by the server.
 */
public enum ErroCompatibilidade {
	NENHUM,
	ERROGUID,
	ERROPDV
}
