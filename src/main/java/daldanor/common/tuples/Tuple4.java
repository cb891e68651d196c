package daldanor.common.tuples;

import java.io.Serializable;

/**
 * 4 values kept together; callers read and write the fields directly.
 */
public class Tuple4<T0, T1, T2, T3> implements Serializable {

	private static final long serialVersionUID = 1L;

	public T0 a;
	public T1 b;
	public T2 c;
	public T3 d;

	public Tuple4() {
	}

	public Tuple4(T0 a, T1 b, T2 c, T3 d) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
	}

}
