/*
 * Resolves a dot-separated property path once per bean class, keeping one Step per segment, each
 * looked up on the previous step's property type. It then reads a nested value by feeding each
 * step's result into the next, returning null at the first null link.
 */
package daldanor.common.utils;

import daldanor.common.exceptions.ApplicationException;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;

final class AttributeCache {

	private final List<Step>	steps	= new ArrayList<Step>();

	public AttributeCache(final Class<?> beanClass, final String propertyPath) {
		final String[] names = propertyPath.split("\\.");

		Class<?> baseClass = beanClass;
		for (final String property : names) {
			final Step step = Reflections.getStep(baseClass, property);
			steps.add(step);
			baseClass = step.getPropertyType();
		}
	}

	public Class<?> getPropertyType() {
		final Step step = Iterables.getLast(steps);

		return step.getPropertyType();
	}

	public Object getBeanValue(final Object bean) throws ApplicationException {
		if (bean == null) {
			return null;
		}

		Object result = bean;
		for (final Step step : steps) {
			result = step.getBeanValue(result);

			if (result == null) {
				return null;
			}
		}
		return result;
	}
}
