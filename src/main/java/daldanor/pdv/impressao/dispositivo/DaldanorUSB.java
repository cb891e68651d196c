/*
 * Declares setting up a USB link by vendor, product and description, plus closing it.
 */
package daldanor.pdv.impressao.dispositivo;

public interface DaldanorUSB {
	void initDaldanorUSB(short idVendor, short idProduct, String descricao);

	void close();
}
