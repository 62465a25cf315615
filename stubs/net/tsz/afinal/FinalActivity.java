// Stand-in for afinal (net.tsz.afinal): the library is not served by any registry.
// initInjectedView fills each @ViewInject field (declared in the object's class or its app
// superclasses) that is still null with sourceView.findViewById(id); a missing view or one of the
// wrong type leaves the field null. When the field is filled and click is set, the view's clicks go
// to the object's method of that name taking a View (any visibility).
package net.tsz.afinal;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FinalActivity extends Activity {
	private static final String TAG = "FinalActivity";

	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	public static void initInjectedView(Object injectedSource, View sourceView) {
		if (injectedSource == null || sourceView == null) return;
		for (Class<?> c = injectedSource.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) continue;
				try {
					f.setAccessible(true);
					if (f.get(injectedSource) != null) continue;
					View v = sourceView.findViewById(vi.id());
					if (v == null || !f.getType().isInstance(v)) continue;
					f.set(injectedSource, v);
					if (vi.click().length() > 0) bindClick(injectedSource, v, vi.click());
				} catch (Exception e) {
					Log.w(TAG, "cannot inject " + f, e);
				}
			}
		}
	}

	private static boolean isFramework(Class<?> c) {
		String n = c.getName();
		return n.startsWith("android.") || n.startsWith("java.") || n.startsWith("androidx.");
	}

	private static void bindClick(final Object target, View v, String name) {
		Method m = null;
		for (Class<?> c = target.getClass(); c != null && m == null; c = c.getSuperclass()) {
			try {
				m = c.getDeclaredMethod(name, View.class);
			} catch (NoSuchMethodException e) {
			}
		}
		if (m == null) {
			Log.w(TAG, "no method " + name + "(View) in " + target.getClass().getName());
			return;
		}
		m.setAccessible(true);
		final Method method = m;
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					method.invoke(target, view);
				} catch (InvocationTargetException e) {
					Throwable t = e.getCause();
					if (t instanceof RuntimeException) throw (RuntimeException) t;
					if (t instanceof Error) throw (Error) t;
					throw new RuntimeException(t);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
