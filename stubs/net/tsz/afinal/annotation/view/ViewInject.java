// Stand-in for afinal (net.tsz.afinal): the library is not served by any registry.
// Marks a field that FinalActivity.initInjectedView fills with the view of this id.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();

	/** Name of a method(View) of the injected object that receives the view's clicks; "" for none. */
	String click() default "";
}
