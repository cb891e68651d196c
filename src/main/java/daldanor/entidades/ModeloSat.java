/*
 * Lists the supported SAT device models. Each model carries a persisted numeric code, a display
 * name, a vendorId and a productId. Lookups from a stored code go through fromCodigo or
 * getModeloSat, and both return null when no constant matches.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum ModeloSat implements EnumPersistente {

    /**
     * Codes 1 to 5 carry nonzero vendorId and productId pairs; two of them share the same
     * vendorId.
     */
    TANCA(1,"Tanca",1317, 42151),
    EPSON(2,"Epson",0x1753,0xa03),
    ELGINLINKERI(3,"Elgin Linker I",0x2FE7,0x01),
    ELGINLINKERII(4,"Elgin Linker II",0x525,0xa4a6),
    GERTEC(5,"Gertec",0x1753,0xa01),
    /**
     * From here on, every entry, including code 99, has 0 for both ids, so no pair is recorded for
     * them.
     */
    BEMATECH(6,"Bematech(Elgin GO)",0,0),
    DIMEP2(7,"Dimep 2.0",0,0),
    ELGINSMART(8,"Elgin Smart",0,0),
    NITERE(9,"Nitere",0,0),
    SWEDA(10,"Sweda",0,0),
    MFECE(11,"MFE-Ce",0,0),
    CONTROLID(12,"Control ID",0,0),
    DARUMA(13,"Daruma",0,0),
    JETWAY(14,"Jetway",0,0),
    DIMEP(15,"Dimep",0,0),
    EMULADOR(99,"Emulador",0,0);

    private int codigo;
    private String modelo;
    private int vendorId;
    private int productId;

    ModeloSat(int codigo, String modelo, int vendorId, int productId) {
        this.codigo = codigo;
        this.modelo = modelo;
        this.vendorId = vendorId;
        this.productId = productId;
    }

    @Override
    public int getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return modelo;
    }

       /**
        * Linear scan over values(); an unknown code returns null, so callers must check before
        * use.
        */
       public static ModeloSat fromCodigo(int codigo) {

        for (ModeloSat e : values()) {

            if (e.getCodigo() == codigo) {
                return e;
            }
        }

        return null;

    }

    /**
     * Same match as fromCodigo, but it takes a nullable Integer: a null argument matches nothing
     * and yields null.
     */
    public static ModeloSat getModeloSat(final Integer valor) {
        for (ModeloSat modeloContrato : ModeloSat.values()) {
            if (valor != null && modeloContrato.getId().equals(valor)) {
                return modeloContrato;
            }
        }
        return null;
    }

    /**
     * Boxes the same codigo that getCodigo returns, which getModeloSat compares with equals.
     */
    public Integer getId() {
        return codigo;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getProductId() {
        return productId;
    }
    
    
    

}
