/*
 * Empty public class in this package, with no fields or methods.
 */
package daldanor.pdv;

public class EnviaMovimentos {
}
