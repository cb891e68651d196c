/*
 * Lets configuration subclasses read a field's MetadataField defaultValue by name; a missing
 * annotation or a failed reflective lookup, which is logged, yields an empty string.
 */
package daldanor.entidades.servicos;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.MetadataField;

import java.lang.reflect.Field;

public abstract class AbstractConfigServico {

   protected String getDefaultByField(String fieldName) {
      String value = "";

      try {

         // getClass() is the runtime subclass, and getDeclaredField sees only fields declared on
         // that exact class, not inherited ones.
         Field field = getClass().getDeclaredField(fieldName);

         MetadataField anotationValue = field.getAnnotation(MetadataField.class);

         if (anotationValue == null) {
            return value;
         }

         value = anotationValue.defaultValue();

      } catch (Exception e) {
         DaldanorLogger.error(e);
      }
      return value;
   }
}
