package daldanor.common.tuples;

import java.io.Serializable;

/**
 * 3 values kept together; callers read and write the fields directly.
 */
public class Tuple3<T0, T1, T2> implements Serializable {

	private static final long serialVersionUID = 1L;

	public T0 a;
	public T1 b;
	public T2 c;

	public Tuple3() {
	}

	public Tuple3(T0 a, T1 b, T2 c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}

}
