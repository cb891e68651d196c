package daldanor.common.tuples;

import java.io.Serializable;

/**
 * 2 values kept together; callers read and write the fields directly.
 */
public class Tuple2<T0, T1> implements Serializable {

	private static final long serialVersionUID = 1L;

	public T0 a;
	public T1 b;

	public Tuple2() {
	}

	public Tuple2(T0 a, T1 b) {
		this.a = a;
		this.b = b;
	}

}
