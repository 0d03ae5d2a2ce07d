// Stand-in for kotlinx-coroutines' ClassValueCtorCache$cache$1, which javac cannot name from Java
// source: a ClassValue that computes one value a class and keeps it.
package kotlinx.coroutines.internal;

import java.util.function.Function;

public class ClassValueCtorCache$cache$1 extends ClassValue<Object> {
	private final Function<Class<?>, Object> compute;

	public ClassValueCtorCache$cache$1(Function<Class<?>, Object> compute) {
		this.compute = compute;
	}

	@Override
	protected Object computeValue(Class<?> type) {
		return compute.apply(type);
	}
}
