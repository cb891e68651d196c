/*
 * Wraps one bean property for reflective access: reads use the getter when one is set, else the
 * field, and writes use the setter, else the field. Reflection access or invocation errors come
 * back as an ApplicationException naming the property.
 */
package daldanor.common.utils;

import daldanor.common.exceptions.ApplicationException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One property of a class: read through its getter or field, written through its setter or
 * field.
 */
final class Step {

	private final String nome;
	private final Class<?> tipo;
	private final Method getter;
	private final Method setter;
	private final Field field;

	Step(String nome, Class<?> tipo, Method getter, Method setter, Field field) {
		this.nome = nome;
		this.tipo = tipo;
		this.getter = getter;
		this.setter = setter;
		this.field = field;
	}

	public Class<?> getPropertyType() {
		return tipo;
	}

	public Object getBeanValue(Object bean) {
		try {
			// With a null getter the field is read instead, so at least one of the two must be set
			// for reads.
			return getter != null ? getter.invoke(bean) : field.get(bean);
		} catch (IllegalAccessException | InvocationTargetException e) {
			throw new ApplicationException("Não foi possível ler a propriedade " + nome, e);
		}
	}

	public void setBeanValue(Object bean, Object valor) {
		try {
			// The setter wins over the field; with neither, the property is read-only and the
			// write is refused.
			if (setter != null)
				setter.invoke(bean, valor);
			else if (field != null)
				field.set(bean, valor);
			else
				throw new ApplicationException("A propriedade " + nome + " não pode ser alterada");
		} catch (IllegalAccessException | InvocationTargetException e) {
			throw new ApplicationException("Não foi possível alterar a propriedade " + nome, e);
		}
	}
}
