package daldanor.pdv.biometria;

/**
 * What a fingerprint reader gives back from one capture; each reader has its own kind.
 */
public interface DaldanorBiometriaRetorno {
}
