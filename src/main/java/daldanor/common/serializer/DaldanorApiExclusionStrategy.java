package daldanor.common.serializer;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import io.swagger.v3.oas.annotations.Hidden;

/**
 * Leaves out of the JSON the fields that the API documentation hides (@Hidden).
 */
public class DaldanorApiExclusionStrategy implements ExclusionStrategy {

	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		return f.getAnnotation(Hidden.class) != null;
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}
}
