package daldanor.common.utils;

import daldanor.common.exceptions.ApplicationException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bean properties by name, with dotted paths ("loja.nome"). A property is read through getX/isX,
 * else its field, else a no-argument method of the same name (annotation members, enum name).
 */
public final class Reflections {

	private static final Map<String, AttributeCache> CACHE = new ConcurrentHashMap<>();

	private Reflections() {
	}

	private static AttributeCache cache(Class<?> classe, String caminho) {
		return CACHE.computeIfAbsent(classe.getName() + "#" + caminho, k -> new AttributeCache(classe, caminho));
	}

	public static Object getValue(Object bean, String caminho) {
		return bean == null ? null : cache(bean.getClass(), caminho).getBeanValue(bean);
	}

	/**
	 * Type variables are resolved against the class: Entity's id of a subclass of
	 * Entity&lt;Integer&gt; is Integer.
	 */
	public static Class<?> getPropertyType(Class<?> classe, String caminho) {
		return cache(classe, caminho).getPropertyType();
	}

	/**
	 * Sets the last property of the path, converting database values to its type: numbers between
	 * number types, to boolean (non-zero), to Date (epoch millis) and to enums (by their codigo);
	 * names to enums. A null is not set on a primitive.
	 */
	public static void setValue(Object bean, String caminho, Object valor) {
		int ponto = caminho.lastIndexOf('.');
		Object alvo = ponto < 0 ? bean : getValue(bean, caminho.substring(0, ponto));
		if (alvo == null)
			return;
		Step step = getStep(alvo.getClass(), caminho.substring(ponto + 1));
		Class<?> tipo = step.getPropertyType();
		if (valor == null && tipo.isPrimitive())
			return;
		step.setBeanValue(alvo, converte(valor, tipo));
	}

	/**
	 * Fields of the class and its superclasses, superclass fields first.
	 */
	public static List<Field> getAllFields(Class<?> classe) {
		List<Field> ret = new ArrayList<>();
		for (Class<?> c = classe; c != null && c != Object.class; c = c.getSuperclass()) {
			List<Field> proprios = new ArrayList<>();
			Collections.addAll(proprios, c.getDeclaredFields());
			ret.addAll(0, proprios);
		}
		return ret;
	}

	static Step getStep(Class<?> classe, String nome) {
		String cap = nome.isEmpty() ? nome : Character.toUpperCase(nome.charAt(0)) + nome.substring(1);
		Method getter = metodo(classe, "get" + cap);
		if (getter == null)
			getter = metodo(classe, "is" + cap);
		Field field = campo(classe, nome);
		if (getter == null && field == null)
			getter = metodo(classe, nome);
		if (getter == null && field == null)
			throw new ApplicationException("Propriedade " + nome + " não encontrada em " + classe.getName());
		Class<?> tipo = resolve(getter != null ? getter.getGenericReturnType() : field.getGenericType(), classe);
		Method setter = null;
		for (Method m : classe.getMethods()) {
			if (m.getName().equals("set" + cap) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())
					&& (m.getParameterTypes()[0] == tipo || m.getParameterTypes()[0].isAssignableFrom(boxed(tipo)))) {
				setter = m;
				break;
			}
		}
		return new Step(nome, tipo, getter, setter, field);
	}

	/**
	 * A public non-static no-argument method that can be invoked, looked up on the interfaces too
	 * when the class itself is not accessible (proxies).
	 */
	private static Method metodo(Class<?> classe, String nome) {
		Method m;
		try {
			m = classe.getMethod(nome);
		} catch (NoSuchMethodException e) {
			return null;
		}
		if (Modifier.isStatic(m.getModifiers()) || m.getReturnType() == void.class)
			return null;
		if (m.trySetAccessible())
			return m;
		for (Class<?> i : classe.getInterfaces()) {
			Method mi = metodo(i, nome);
			if (mi != null)
				return mi;
		}
		return m;
	}

	private static Field campo(Class<?> classe, String nome) {
		for (Field f : getAllFields(classe)) {
			if (f.getName().equals(nome) && !Modifier.isStatic(f.getModifiers()))
				return f.trySetAccessible() ? f : null;
		}
		return null;
	}

	private static Class<?> resolve(Type tipo, Class<?> classe) {
		if (tipo instanceof Class<?> c)
			return c;
		if (tipo instanceof ParameterizedType p)
			return (Class<?>) p.getRawType();
		if (tipo instanceof TypeVariable<?> tv) {
			Map<TypeVariable<?>, Type> mapa = new HashMap<>();
			for (Class<?> c = classe; c != null; c = c.getSuperclass()) {
				if (c.getGenericSuperclass() instanceof ParameterizedType p) {
					TypeVariable<?>[] vars = ((Class<?>) p.getRawType()).getTypeParameters();
					Type[] args = p.getActualTypeArguments();
					for (int i = 0; i < vars.length; i++)
						mapa.put(vars[i], mapa.getOrDefault(args[i], args[i]));
				}
			}
			Type real = mapa.get(tv);
			return real == null || real instanceof TypeVariable ? resolve(tv.getBounds()[0], classe) : resolve(real, classe);
		}
		return Object.class;
	}

	private static Class<?> boxed(Class<?> tipo) {
		if (!tipo.isPrimitive())
			return tipo;
		if (tipo == int.class)
			return Integer.class;
		if (tipo == long.class)
			return Long.class;
		if (tipo == double.class)
			return Double.class;
		if (tipo == boolean.class)
			return Boolean.class;
		if (tipo == float.class)
			return Float.class;
		if (tipo == short.class)
			return Short.class;
		if (tipo == byte.class)
			return Byte.class;
		return Character.class;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object converte(Object valor, Class<?> tipo) {
		Class<?> t = boxed(tipo);
		if (valor == null || t.isInstance(valor))
			return valor;
		if (valor instanceof Number n) {
			if (t == Integer.class)
				return n.intValue();
			if (t == Long.class)
				return n.longValue();
			if (t == Double.class)
				return n.doubleValue();
			if (t == Float.class)
				return n.floatValue();
			if (t == Short.class)
				return n.shortValue();
			if (t == Byte.class)
				return n.byteValue();
			if (t == Boolean.class)
				return n.intValue() != 0;
			if (t == Date.class)
				return new Date(n.longValue());
			if (t.isEnum())
				return enumPorCodigo(t, n.intValue());
		}
		if (valor instanceof String s && t.isEnum())
			return Enum.valueOf((Class<Enum>) t, s);
		return valor;
	}

	/**
	 * The constant whose codigo field holds the value, as GenericDao writes enums; null when none.
	 */
	private static Object enumPorCodigo(Class<?> tipo, int codigo) {
		try {
			Field f = tipo.getDeclaredField("codigo");
			f.setAccessible(true);
			for (Object c : tipo.getEnumConstants()) {
				if (((Number) f.get(c)).intValue() == codigo)
					return c;
			}
			return null;
		} catch (NoSuchFieldException | IllegalAccessException e) {
			throw new ApplicationException("O enum " + tipo.getName() + " precisa ter atributo código como chave", e);
		}
	}
}
