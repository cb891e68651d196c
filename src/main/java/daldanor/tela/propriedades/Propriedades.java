/*
 * Contract for objects that load their state from a Gson JsonObject.
 */
package daldanor.tela.propriedades;

import com.google.gson.JsonObject;

public interface Propriedades {

    void jsonToEntity(JsonObject prop);

}
