package daldanor.service;

import daldanor.common.utils.StringUtil;
import daldanor.entidades.Configs;

/**
 * Typed reads of the PDV settings over the raw text that asString gives. Flags are "1" (or
 * "true") for true; an empty number reads 0, or null in the Object variants.
 */
public abstract class BasePdvConfig {

	public abstract String asString(final Configs config);

	public boolean asBoolean(final Configs config) {
		String v = asString(config);
		return v != null && ("1".equals(v.trim()) || "true".equalsIgnoreCase(v.trim()));
	}

	public int asInt(final Configs config) {
		Integer v = asIntObject(config);
		return v == null ? 0 : v;
	}

	public Integer asIntObject(final Configs config) {
		Double v = asDoubleObject(config);
		return v == null ? null : v.intValue();
	}

	public double asDouble(final Configs config) {
		Double v = asDoubleObject(config);
		return v == null ? 0 : v;
	}

	public Double asDoubleObject(final Configs config) {
		String v = asString(config);
		if (StringUtil.nullOrEmpty(v) || v.isBlank()) {
			return null;
		}
		return Double.valueOf(v.trim().replace(',', '.'));
	}
}
