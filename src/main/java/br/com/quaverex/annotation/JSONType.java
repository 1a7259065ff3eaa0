package br.com.quaverex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>This interface represents a class annotation for JSON mapped classes. It
 * marks every class that is mapped to/from JSON.</p>
 *
 * @see br.com.quaverex.annotation.JSONAttribute
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( value = { ElementType.TYPE } )
public @interface JSONType {
}
